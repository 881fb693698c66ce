package it.galderex.jwolf.web.service.authentication;

import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.service.authentication.Credentials;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

/**
 * This pre authentification service uses the java security Principal passed on
 * the HttpServletRequest if a valid security authentication application server
 * already exists.
 */
public class SSOPrincipalPreAuthenticatedService extends AbstractHttpRequestPreAuthenticatedService {

	@Override
	public <S> Credentials getAuthenticatedCredentials(S source) throws AuthenticationException {
		if(support(source.getClass())) {
			HttpServletRequest request = (HttpServletRequest) source;
			Principal pr = null ;
			try {
				pr = request.getUserPrincipal();
				Credentials cr = createCredentials() ;
				cr.setUser(pr.getName()) ;
				return cr ;
			} catch (Exception e) {
				throw new AuthenticationException("Principal not available") ;
			}
		} else {
			throw new AuthenticationException("Default Java SSO implementation needs HttpServletRequest as source parameter") ;
		}
	}

}
