/*
 * Root of the example's XML data file; it hands its book list to the RAM store by class.
 */
package it.galderex.jwolf.example;

import it.galderex.jwolf.utils.RamDataRoot;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the example's data file.
 */
@XmlRootElement(name = "books")
public class Books implements RamDataRoot {

	@XmlElement(name = "book")
	public final LinkedList<Book> bookList = new LinkedList<Book>();

	@SuppressWarnings("unchecked")
	@Override
	public <C> List<C> getClassList(Class<C> type) {
		// Returns the field itself, not a copy; any class other than Book gets null.
		return type == Book.class ? (List<C>) bookList : null;
	}
}
