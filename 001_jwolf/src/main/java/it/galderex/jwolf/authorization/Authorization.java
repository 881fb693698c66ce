/*
 * Holds the authorization configuration that JAXB fills from the root XML element, with one list
 * each for groups, users, service permissions and UI elements. getClassList gives generic
 * RamDataRoot code the list for a given element class.
 */
package it.galderex.jwolf.authorization;

import it.galderex.jwolf.utils.RamDataRoot;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Detailed authorization configuration.
 * This class represents the root element of the authorization XML configuration.
 * It contains the groups, users, services and ui elements subject to authorization.
 */
@XmlRootElement(name = "root")
public class Authorization implements RamDataRoot {

	@XmlElement(name="group")
	public final LinkedList<Group> groupList = new LinkedList<Group>();

	@XmlElement(name="user")	
	public final LinkedList<User> userList = new LinkedList<User>();

	@XmlElement(name="service")
	public final LinkedList<ServicePermission> serviceList = new LinkedList<ServicePermission>();

	@XmlElement(name="uiElement")
	public final LinkedList<UiElement> uiElementList = new LinkedList<UiElement>();

	@Override
	public String toString() {
		return "Gruppi: " + groupList.toString() + "\n\nUtenti: " + userList.toString();
	}

	@Override
	public <C> List<C> getClassList(Class<C> classe) {
		// Matches by exact class identity, so a subclass or any other class gets null. The list
		// returned is the field itself, so changes made through it alter this configuration.
		if(classe == Group.class) {
			return (List<C>) groupList;
		}
		else if(classe == User.class) {
			return (List<C>) userList;
		}
		else if(classe == ServicePermission.class) {
			return (List<C>) serviceList;
		}
		else if(classe == UiElement.class) {
			return (List<C>) uiElementList;
		}
		else {
			return null;
		}
	}
	
}
