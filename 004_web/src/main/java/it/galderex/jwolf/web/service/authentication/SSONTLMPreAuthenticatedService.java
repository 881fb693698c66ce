package it.galderex.jwolf.web.service.authentication;

import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.service.authentication.Credentials;

import javax.servlet.http.HttpServletRequest;

/**
 * This pre authentification service is used together with the SSONTLMFilter
 * that handles the NTLM handshake and stores the resulting credentials in
 * a specific session object.
 */
public class SSONTLMPreAuthenticatedService extends AbstractHttpRequestPreAuthenticatedService {

    @Override
    public <S> Credentials getAuthenticatedCredentials(S source) throws AuthenticationException {
        if(support(source.getClass())) {
            HttpServletRequest request = (HttpServletRequest) source;
            return (Credentials) request.getSession().getAttribute(SSONTLMFilter.NTLM_KEY);
        } else {
            throw new AuthenticationException("Default NTLM implementation needs HttpServletRequest as source parameter") ;
        }
    }

}
