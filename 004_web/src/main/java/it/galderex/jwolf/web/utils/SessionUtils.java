/*
 * Keeps the current thread's HttpServletRequest reachable through the application work session and
 * aligns that work session with the one stored in the HTTP session. setServletRequest must run on
 * a thread before getServletRequest or applyExternalSession can find the request there. Both reach
 * it through getThreadRequestInstance, which lazily puts one ThreadLocal into the work session.
 */
package it.galderex.jwolf.web.utils;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWWorkSession;
import it.galderex.jwolf.web.exception.RequestNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionUtils {
	 private static final Object HTTP_SERVLET_REQUEST = "HTTP_SERVLET_REQUEST";

	 public static HttpServletRequest getServletRequest() throws RequestNotFoundException {
		 ThreadLocal<HttpServletRequest> threadRequest = getThreadRequestInstance();
		 if (threadRequest != null) {
			 // Returns null, not an exception, when this thread never set a request.
			 return threadRequest.get();
		 }
		 throw new RequestNotFoundException();
	 }

	 public static void setServletRequest(HttpServletRequest request) {
		 ThreadLocal<HttpServletRequest> threadRequest = getThreadRequestInstance();
		 if (threadRequest != null) {
			 // Does nothing when there is no work session, so a later getServletRequest throws.
			 threadRequest.set(request);
		 }
	 }

	 public static void applyExternalSession() throws RequestNotFoundException {
		 HttpServletRequest request = getServletRequest();
		 if (request == null) {
			 throw new RequestNotFoundException();
		 }
		 // Creates an HTTP session when none exists.
		 HttpSession httpSession = request.getSession();

		 JWWorkSession httpWorkSession = (JWWorkSession) httpSession.getAttribute(JWWorkSession.EXTERNAL_SESSION);
		 JWWorkSession jwWorksession = JWApplication.getWorkSession();

		 // Compared by identity: when the HTTP session already holds this very work session,
		 // nothing is copied or rewritten.
		 if (jwWorksession != httpWorkSession) {
			 if (httpWorkSession != null) {
				 // Copy values from httpWorkSession into jwWorksession
				 jwWorksession.copyFrom(httpWorkSession);
			 }
			 // Replace the session jwworksession attribute with the current work session
			 httpSession.setAttribute(JWWorkSession.EXTERNAL_SESSION, jwWorksession);
		 }
	 }

	@SuppressWarnings("unchecked")
	private static ThreadLocal<HttpServletRequest> getThreadRequestInstance() {
		JWWorkSession workSession = JWApplication.getWorkSession();
		if (workSession == null) {
			return null;
		}

		ThreadLocal<HttpServletRequest> threadRequest = (ThreadLocal<HttpServletRequest>) workSession.get(HTTP_SERVLET_REQUEST);
		if (threadRequest == null) {
			// Double-checked under the work session's lock so threads racing here store a single
			// ThreadLocal, each thread then keeping its own request in it.
			synchronized (workSession) {
				threadRequest = (ThreadLocal<HttpServletRequest>) workSession.get(HTTP_SERVLET_REQUEST);
				if (threadRequest == null) {
					threadRequest = new ThreadLocal<HttpServletRequest>();
					workSession.put(HTTP_SERVLET_REQUEST, threadRequest);
				}
			}
		}
		return threadRequest;
	}
}
