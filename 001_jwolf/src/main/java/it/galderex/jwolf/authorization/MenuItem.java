/*
 * Holds one menu entry that JAXB binds to XML, with an optional label attribute.
 */
package it.galderex.jwolf.authorization;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * An entry of a {@link Menu}.
 */
public class MenuItem implements Serializable {

	protected String id;
	protected String label;

	/**
	 * Required and declared as an XML ID, so IDREFs in the same document resolve to this entry.
	 */
	@XmlID
	@XmlAttribute(required=true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlAttribute
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
