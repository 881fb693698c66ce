/*
 * Handles POST only: reads the credentials through SSOPreAuthenticatedService, logs them in and
 * answers in plain text.
 */
package it.galderex.jwolf.example;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.authorization.User;
import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.web.service.authentication.SSOPreAuthenticatedService;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logs in the user named by the request parameters (or headers) user and password: 200 with the
 * user's id, 401 with the reason.
 */
public class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads the user from user and the password from password, as parameters or headers; one
	 * instance serves all requests.
	 */
	private final SSOPreAuthenticatedService credentialsReader = new SSOPreAuthenticatedService("user", "password");

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain");
		try {
			// A refused login throws AuthenticationException, which the catch turns into 401 with
			// its message.
			User user = JWApplication.getLoginService().login(credentialsReader.getAuthenticatedCredentials(request));
			response.getWriter().println(user.getId());
		} catch (AuthenticationException e) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			response.getWriter().println(e.getMessage());
		}
	}
}
