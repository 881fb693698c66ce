package it.galderex.jwolf.service.authentication;

import it.galderex.jwolf.authorization.ServicePermission;
import it.galderex.jwolf.authorization.UiProfile;
import it.galderex.jwolf.authorization.User;
import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.exception.AuthorizationException;

import java.util.Map;

/**
 * Logs users in and out of the current work session and tells what they may use.
 */
public interface ILoginService {

	/**
	 * Logs the user of the credentials into the current work session.
	 */
	public User login(Credentials credentials) throws AuthenticationException;

	public void logout();

	/**
	 * @return the permission of the method, null when none is configured and the policy accepts it
	 * @throws AuthorizationException when the logged user may not call the method
	 */
	public ServicePermission checkAuthorization(String serviceClassName, String methodName) throws AuthorizationException;

	public ServicePermission getServicePermission(String serviceClassName, String serviceMethodName);

	/**
	 * @return the visibility of each UI element for the logged user, by element id
	 */
	public Map<String, UiProfile> getUiProfileMap() throws AuthenticationException;

}
