package it.galderex.jwolf.web.service.authentication;

import it.galderex.jwolf.service.AbstractService;
import it.galderex.jwolf.service.authentication.Credentials;
import it.galderex.jwolf.service.authentication.IPreAuthenticationService;

import javax.servlet.http.HttpServletRequest;

/**
 * Template class for all pre authentication service that reads user info from
 * a http request
 */
abstract public class AbstractHttpRequestPreAuthenticatedService extends AbstractService implements IPreAuthenticationService {

	@Override
	public boolean support(Class<?> clazz) {
		return HttpServletRequest.class.isAssignableFrom(clazz);
	}

	@Override
	public Credentials createCredentials() {
		return new Credentials();
	}
}
