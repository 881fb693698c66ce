package it.galderex.jwolf.authorization;

import it.galderex.jwolf.model.IdentifiableEntity;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A user who can log in, with the groups it belongs to.
 */
public class User implements IdentifiableEntity<String> {

	protected String id;
	protected String password;
	protected LinkedList<Group> groups = new LinkedList<Group>();

	@Override
	@XmlID
	@XmlAttribute(required=true)
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@XmlAttribute
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	// The XML holds group IDs that JAXB resolves to the Group objects of the same file.
	@XmlIDREF
	@XmlElement(name = "group")
	public LinkedList<Group> getGroups() {
		return groups;
	}

	public void setGroups(LinkedList<Group> groups) {
		this.groups = groups;
	}

	/**
	 * @return true if the user belongs to at least one of the groups
	 */
	public boolean isAuthorized(List<Group> authorizedGroups) {
		if (authorizedGroups != null) {
			for (Group group : groups) {
				for (Group authorizedGroup : authorizedGroups) {
					if (authorizedGroup != null && group.getId().equals(authorizedGroup.getId())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "User: " + id + ", groups=" + groups;
	}
}
