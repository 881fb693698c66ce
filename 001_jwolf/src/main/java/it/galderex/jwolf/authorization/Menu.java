/*
 * Holds a menu's items, which JAXB fills from repeated item elements under a menu root.
 * getClassList exposes them to generic RamDataRoot code.
 */
package it.galderex.jwolf.authorization;

import it.galderex.jwolf.utils.RamDataRoot;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="menu")
public class Menu implements RamDataRoot, Serializable {

	@XmlElement(name="item")
	public final LinkedList<MenuItem> itemList = new LinkedList<MenuItem>();

	public LinkedList<MenuItem> getItemList() {
		return itemList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <C> List<C> getClassList(Class<C> classe) {
		// Only MenuItem.class itself yields the live item list; any other class yields null.
		if(classe == MenuItem.class) {
			return (List<C>) itemList;
		}
		return null;
	}

}
