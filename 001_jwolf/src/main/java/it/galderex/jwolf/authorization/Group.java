package it.galderex.jwolf.authorization;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * A group of users; permissions name the groups they authorize.
 */
public class Group implements Serializable {

	protected String id;

	@XmlID
	@XmlAttribute(required=true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "Group: " + id;
	}
}
