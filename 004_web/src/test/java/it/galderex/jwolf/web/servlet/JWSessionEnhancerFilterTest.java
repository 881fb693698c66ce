/*
 * The probe runs inside every request and checks that the filter has bound the request and the
 * session's work session before the servlet runs. It answers with the work session's identity
 * hash, its locale and the value under k. The tests compare these across requests and browsers.
 */
package it.galderex.jwolf.web.servlet;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWWorkSession;
import it.galderex.jwolf.web.WebTestSupport;
import it.galderex.jwolf.web.utils.SessionUtils;

import java.net.http.HttpClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each request runs in the work session of its HTTP session, which the session's jwworksession
 * attribute holds.
 */
public class JWSessionEnhancerFilterTest extends WebTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		start(context());
	}

	@Before
	public void probeWorkSession() {
		// The timeout is static on JWApplication and the expiry test lowers it to 0, so each test
		// starts again from -1.
		JWApplication.setSessionTimeout(-1);
		probe = request -> {
			JWWorkSession workSession = JWApplication.getWorkSession();
			assertSame(workSession, request.getSession().getAttribute("jwworksession"));
			assertSame(request, SessionUtils.getServletRequest());
			if (request.getParameter("put") != null) {
				workSession.put("k", request.getParameter("put"));
			}
			// identityHashCode tells instances apart, so equal numbers mean the same work session
			// object.
			return System.identityHashCode(workSession) + " " + workSession.get(JWWorkSession.LOCALE) + " " + workSession.get("k");
		};
	}

	@Test
	public void sameCookieSameWorkSessionWithTheRequestLocale() throws Exception {
		HttpClient browser = browser();
		String[] first = get(browser, "/a?put=v", "Accept-Language", "it-IT").body().split(" ");
		// The locale comes from Accept-Language, with it-IT read as it_IT.
		assertEquals("it_IT", first[1]);
		String[] second = get(browser, "/b", "Accept-Language", "en-US").body().split(" ");
		assertEquals(first[0], second[0]);
		// The second request's language replaces the locale on the same work session, while the
		// value put by the first request stays.
		assertEquals("en_US v", second[1] + " " + second[2]);

		String[] other = get(browser(), "/a").body().split(" ");
		// A new browser has no cookie, so it gets a separate work session without k.
		assertNotEquals(first[0], other[0]);
		assertEquals("null", other[2]);
	}

	@Test
	public void expiredWorkSessionGetsTheValuesTheHttpSessionKept() throws Exception {
		HttpClient browser = browser();
		String[] first = get(browser, "/a?put=kept").body().split(" ");
		// Timeout 0 plus a short sleep makes the next request find its work session expired and
		// get a new one, which still sees kept.
		JWApplication.setSessionTimeout(0);
		Thread.sleep(20);
		String second = get(browser, "/b").body();
		assertNotEquals(first[0], second.split(" ")[0]);
		assertTrue(second, second.endsWith(" kept"));
	}
}
