package it.galderex.jwolf.service.authentication;

import it.galderex.jwolf.exception.AuthenticationException;

/**
 * Reads the credentials of a user already authenticated by someone else (e.g. a single sign-on)
 * from a source such as a request.
 */
public interface IPreAuthenticationService {

	/**
	 * @return true if the service reads credentials from sources of the given class
	 */
	public boolean support(Class<?> clazz);

	public Credentials createCredentials();

	/**
	 * @return the credentials found in the source, or null
	 */
	public <S> Credentials getAuthenticatedCredentials(S source) throws AuthenticationException;

}
