/*
 * Describes which groups may call a service class, or one method of it, and whether those calls
 * are audited. The XML id is derived from the class and method names. authorizedGroups are JAXB ID
 * references resolved to Group objects declared in the same document.
 */
package it.galderex.jwolf.authorization;

import java.util.LinkedList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

/**
 * It describes the permission to access a service.
 */
@XmlType( propOrder={"methodName", "serviceClassName", "authorizedGroups"})
public class ServicePermission {

	private String serviceClassName;
	private String methodName;
	protected boolean auditable = false;
	
	private LinkedList<Group> authorizedGroups = new LinkedList<Group>();	
	
	public ServicePermission() {}

	@XmlID
	@XmlAttribute
	public String getId(){
		// Class OrderService with method save gives OrderService_save; without a method the id is
		// just OrderService.
		String ret = serviceClassName; 
		if (methodName != null)
			ret += "_" + methodName;
		return ret;
	}
	
	// The id is always derived, so any value passed here is dropped; the method only pairs a
	// setter with the id getter.
	public void setId(String id){
		//DO NOTHING
	}

	@XmlAttribute(required=true)
	public String getServiceClassName() {
		return serviceClassName;
	}

	public void setServiceClassName(String serviceClassName) {
		this.serviceClassName = serviceClassName;
	}

	@XmlAttribute
	public String getMethodName() {
		return this.methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	@XmlAttribute(required=false)
	public Boolean isAuditable() {
		return auditable;
	}

	public void setAuditable(Boolean auditable) {
		// A null value maps to false, so isAuditable never returns null.
		this.auditable = auditable!=null?auditable:false;
	}

	@XmlIDREF
	@XmlElement(name = "authorizedGroup", required=true)
	public LinkedList<Group> getAuthorizedGroups() {
		return authorizedGroups;
	}

	public void setAuthorizedGroups(LinkedList<Group> authorizedGroups) {
		this.authorizedGroups = authorizedGroups;
	}

	// No duplicate check is made: the same group added twice is stored twice.
	public void addAuthorizedGroup(Group authorizedGroup) {
		this.authorizedGroups.add(authorizedGroup);
	}

	@Override
	public String toString() {
		return "ServicePermission: " + getId();
	}
}
