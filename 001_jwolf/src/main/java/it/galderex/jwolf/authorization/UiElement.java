package it.galderex.jwolf.authorization;

import it.galderex.jwolf.model.IdentifiableEntity;

import java.util.Collections;
import java.util.LinkedList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

/**
 * A UI element (field, panel, window) subject to the authorization mechanisms.
 * It lists the groups authorized to access it and the visibility applied when the user is not authorized.
 * When the property auditable is set to true, access to the element has to be audited.
 */
@XmlType( propOrder={"id","authorizedGroups"})
public class UiElement implements IdentifiableEntity<String>{
	
	protected String id;
	protected boolean auditable = false;
	
	protected LinkedList<Group> authorizedGroups = new LinkedList<Group>();	
	// Unauthorized users get HIDDEN unless the configuration sets another visibility.
	protected UiVisibility notAuthVisibility = UiVisibility.HIDDEN;

	public UiElement() {}
	
	// The given groups are added to the default list, so passing none leaves the element with no
	// authorized groups.
	public UiElement(String elementId, Group ...authorizedGroups) {
		super();
		this.id = elementId;
		Collections.addAll(this.authorizedGroups, authorizedGroups);
	}

	@Override
	public String toString() {
		return "UiElement: id=" + id + ", groups=" + authorizedGroups.toString();
	}
		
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

	@XmlAttribute(required=false)
	public Boolean isAuditable() {
		return auditable;
	}

	public void setAuditable(Boolean auditable) {
		// A null value is stored as false, so an absent attribute means not audited.
		this.auditable = auditable!=null?auditable:false;
	}

	// The XML holds group IDs that JAXB resolves to Group objects. Unlike services, this list may
	// be empty.
	@XmlIDREF
	@XmlElement(name = "authorizedGroup", required=false)
	public LinkedList<Group> getAuthorizedGroups() {
		return authorizedGroups;
	}

	public void setAuthorizedGroups(LinkedList<Group> authorizedGroups) {
		this.authorizedGroups = authorizedGroups;
	}

	@XmlAttribute(required=false)
	public UiVisibility getNotAuthVisibility() {
		return notAuthVisibility;
	}

	public void setNotAuthVisibility(UiVisibility notAuthVisibility) {
		this.notAuthVisibility = notAuthVisibility;
	}
	
}
