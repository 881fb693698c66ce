/*
 * Checks three ways of reading pre-authenticated credentials against one server: request
 * parameters or headers, a configurable user parameter name, and the Principal left by Jetty's own
 * BASIC login. Each test sets the shared probe before its requests, so the probe that runs is the
 * one of the current test. Every request uses a new browser, so no session carries a login over.
 * Credentials read from the request are checked by the login service of WebTestConfiguration, and
 * a refusal reaches the client as 403 through ProbeServlet.
 */
package it.galderex.jwolf.web.service.authentication;

import static org.junit.Assert.*;

import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.web.WebTestSupport;

import java.net.http.HttpResponse;
import java.util.Base64;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Credentials from request parameters, headers and the container's Principal, logged in through
 * the login service. Jetty asks a BASIC login on /principal/*.
 */
public class SSOPreAuthenticatedServiceTest extends WebTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		ServletContextHandler context = context();
		UserStore users = new UserStore();
		// The container's own user store, apart from the application's users: bob with password
		// jetty and role user.
		users.addUser("bob", Credential.getCredential("jetty"), new String[] {"user"});
		HashLoginService loginService = new HashLoginService("test");
		loginService.setUserStore(users);
		Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
		constraint.setAuthenticate(true);
		ConstraintMapping mapping = new ConstraintMapping();
		mapping.setPathSpec("/principal/*");
		mapping.setConstraint(constraint);
		ConstraintSecurityHandler security = new ConstraintSecurityHandler();
		security.setAuthenticator(new BasicAuthenticator());
		security.setLoginService(loginService);
		security.addConstraintMapping(mapping);
		context.setSecurityHandler(security);
		start(context);
	}

	/**
	 * A new browser per call, so no cookie links the requests.
	 */
	private static HttpResponse<String> get(String path, String... headers) throws Exception {
		return get(browser(), path, headers);
	}

	@Test
	public void byParameterOrHeaderWithAndWithoutPasswordToken() throws Exception {
		probe = request -> login(new SSOPreAuthenticatedService().getAuthenticatedCredentials(request));
		// Query parameters userId and pwd give user and password; domain and host stay null.
		assertEquals("alice/secret@null:null -> alice", get("/sso?userId=alice&pwd=secret").body());
		// The same names are read from headers too.
		assertEquals("alice/secret@null:null -> alice", get("/sso", "userId", "alice", "pwd", "secret").body());
		// Without a user id there are no credentials, even when a password is given.
		assertEquals("none", get("/sso?pwd=secret").body());
		// The login service refuses the wrong password, and ProbeServlet maps the
		// AuthenticationException to 403.
		assertEquals(403, get("/sso", "userId", "alice", "pwd", "bad").statusCode());

		// With a custom user name and no password name given, pwd is ignored, as the next line
		// shows with pwd=ignored.
		probe = request -> login(new SSOPreAuthenticatedService("sso-user").getAuthenticatedCredentials(request));
		assertEquals("bob/null@null:null -> bob", get("/sso?sso-user=bob&pwd=ignored").body());
		assertEquals("bob/null@null:null -> bob", get("/sso", "sso-user", "bob").body());
	}

	@Test
	public void byPrincipalOfTheContainerLogin() throws Exception {
		probe = request -> login(new SSOPrincipalPreAuthenticatedService().getAuthenticatedCredentials(request));
		// Jetty checks bob:jetty against its own store; the service reads only the Principal's
		// name, so the password stays null.
		String basic = "Basic " + Base64.getEncoder().encodeToString("bob:jetty".getBytes("UTF-8"));
		assertEquals("bob/null@null:null -> bob", get("/principal/x", "Authorization", basic).body());
		HttpResponse<String> anonymous = get("/public/x");
		// No container login happened, so the service throws with that message and the servlet
		// answers 403.
		assertEquals(403, anonymous.statusCode());
		assertEquals("Principal not available", anonymous.body());
	}

	@Test
	public void servicesNeedAnHttpRequest() {
		for (AbstractHttpRequestPreAuthenticatedService service : new AbstractHttpRequestPreAuthenticatedService[] {
				new SSOPreAuthenticatedService(), new SSOPrincipalPreAuthenticatedService(), new SSONTLMPreAuthenticatedService() }) {
			// A String in place of an HttpServletRequest makes each of the three services throw
			// AuthenticationException.
			assertThrows(AuthenticationException.class, () -> service.getAuthenticatedCredentials("not a request"));
		}
	}
}
