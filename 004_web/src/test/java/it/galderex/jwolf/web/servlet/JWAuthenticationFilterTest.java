/*
 * Maps the authentication filter twice with different init-params and checks its answers over
 * HTTP. The login happens inside the probe on /app/login, and the logged user then stays in the
 * HTTP session. Later requests of the same browser therefore pass the filter, while a new browser
 * gets 401.
 */
package it.galderex.jwolf.web.servlet;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.web.WebTestSupport;
import it.galderex.jwolf.web.service.authentication.SSOPreAuthenticatedService;

import java.net.http.HttpClient;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * /app/* needs a logged user but for its public paths; /open/* has the check turned off.
 */
public class JWAuthenticationFilterTest extends WebTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		ServletContextHandler context = context();
		// Comma-separated regular expressions matched against the path, the space after the comma
		// allowed.
		filter(context, JWAuthenticationFilter.class, "/app/*", "notAuthenticatedPaths", "/app/public/.*, /app/login");
		filter(context, JWAuthenticationFilter.class, "/open/*", "authenticationChecked", "false");
		start(context);
		probe = request -> {
			if (request.getPathInfo().equals("/app/login")) {
				login(new SSOPreAuthenticatedService().getAuthenticatedCredentials(request));
			}
			// Reports the logged user, or null when the filter let an anonymous request through.
			return "user " + (JWApplication.getLoggedUser() == null ? null : JWApplication.getLoggedUser().getId());
		};
	}

	@Test
	public void unauthorizedUntilLoggedInTheSession() throws Exception {
		HttpClient browser = browser();
		assertEquals(401, get(browser, "/app/data").statusCode());
		assertEquals("user null", get(browser, "/app/public/help").body());
		// the patterns match the whole path
		assertEquals(401, get(browser, "/app/login/more").statusCode());
		// /app/login is public, so the filter passes it and the wrong password fails inside the
		// probe with 403.
		assertEquals(403, get(browser, "/app/login?userId=alice&pwd=wrong").statusCode());
		assertEquals("user alice", get(browser, "/app/login?userId=alice&pwd=secret").body());
		assertEquals("user alice", get(browser, "/app/data").body());
		// A new browser has no session cookie, so the earlier login does not reach it.
		assertEquals(401, get(browser(), "/app/data").statusCode());
	}

	@Test
	public void uncheckedFilterPassesAll() throws Exception {
		assertEquals("user null", get(browser(), "/open/data").body());
	}
}
