package it.galderex.jwolf.web.service.authentication;

import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.service.authentication.Credentials;

import javax.servlet.http.HttpServletRequest;

/**
 * Try to get the credentials from userToken and pwdToken parameters. If
 * pwdToken is set to null only the server authentication is used.
 *
 * If the request contains a user parameter userToken, it will be used as
 * user name.
 * Other wise if the current request contains the header variable userToken, it
 * will extract the user name from there.
 */
public class SSOPreAuthenticatedService extends AbstractHttpRequestPreAuthenticatedService {

	protected String userToken = "userId" ;
	protected String pwdToken = "pwd" ;

	public SSOPreAuthenticatedService() {
	}

	public SSOPreAuthenticatedService(String userToken) {
		this.userToken = userToken ;
		this.pwdToken = null ;
	}

	public SSOPreAuthenticatedService(String userToken,String pwdToken) {
		this.userToken = userToken ;
		this.pwdToken = pwdToken ;
	}

	@Override
	public <S> Credentials getAuthenticatedCredentials(S source) throws AuthenticationException {
		if(support(source.getClass())) {
			HttpServletRequest request = (HttpServletRequest) source;

			String user = request.getParameter(userToken);
			String pwd = request.getParameter(pwdToken);

			//Se non ho un parametro cerco nell'header
			if(user==null) {
				user = request.getHeader(userToken) ;
				pwd = request.getHeader(pwdToken) ;
			}
			Credentials cr = null ;
			//Se ho un utente
			if(user!=null) {
				cr = createCredentials() ;
				cr.setUser(user) ;
				cr.setPwd(pwd) ;
			}
			return cr ;
		} else {
			throw new AuthenticationException("Default SSO implementation needs HttpServletRequest as source parameter") ;
		}
	}

	public void setUserToken(String userToken) {
	    this.userToken = userToken;
	}

	public void setPwdToken(String pwdToken) {
	    this.pwdToken = pwdToken;
	}

}
