/*
 * Tests the session ID bound to the current thread through JWApplication. setThreadSessionID
 * creates or reuses a JWWorkSession, stores the locale in it, and replaces a session that has been
 * idle longer than the timeout. tearDown resets the timeout and unbinds the session because both
 * live in JWApplication's static state.
 */
package it.galderex.jwolf;

import static org.junit.Assert.*;

import it.galderex.jwolf.authorization.User;
import it.galderex.jwolf.exception.JWException;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

/**
 * Work sessions bound to the thread: binding, locale, expiry and the logged user check.
 */
public class JWWorkSessionTest {

	@After
	public void tearDown() {
		// Turns expiry off and clears the binding so the next test starts with no session on the
		// thread.
		JWApplication.setSessionTimeout(-1);
		JWApplication.setThreadSessionID(null);
	}

	@Test
	public void bindingAndLocale() throws Exception {
		assertNull(JWApplication.getWorkSession());
		JWApplication.setThreadSessionID("s1", Locale.ITALIAN);
		final JWWorkSession session = JWApplication.getWorkSession();
		assertEquals(Locale.ITALIAN, session.get(JWWorkSession.LOCALE));

		// Binding the same ID with another locale reuses the session object and overwrites its
		// LOCALE entry.
		JWApplication.setThreadSessionID("s1", Locale.GERMAN);
		assertSame(session, JWApplication.getWorkSession());
		assertEquals(Locale.GERMAN, session.get(JWWorkSession.LOCALE));

		// threads started afterwards see the same session
		final AtomicReference<JWWorkSession> seen = new AtomicReference<JWWorkSession>();
		// A thread created after the binding is expected to inherit it and see the same session.
		Thread thread = new Thread(() -> seen.set(JWApplication.getWorkSession()));
		thread.start();
		thread.join();
		assertSame(session, seen.get());

		JWApplication.setThreadSessionID("s2");
		assertNotSame(session, JWApplication.getWorkSession());
		JWApplication.setThreadSessionID(null);
		assertNull(JWApplication.getWorkSession());
	}

	@Test
	public void expiredSessionIsReplaced() {
		JWApplication.setThreadSessionID("old");
		JWWorkSession session = JWApplication.getWorkSession();
		// Marks the session as last used 5000 ms ago, so only the timeout decides whether it has
		// expired.
		session.setLastUsed(System.currentTimeMillis() - 5000);
		// no timeout: sessions never expire
		JWApplication.setThreadSessionID("old");
		assertSame(session, JWApplication.getWorkSession());

		// With a timeout of 2 and a last use 5000 ms ago, the session is expected to count as
		// expired, so rebinding "old" yields a new session object.
		JWApplication.setSessionTimeout(2);
		session.setLastUsed(System.currentTimeMillis() - 5000);
		JWApplication.setThreadSessionID("old");
		assertNotSame(session, JWApplication.getWorkSession());
	}

	@Test
	public void assertLoggedUser() {
		try {
			// With no session bound, assertLoggedUser throws JWException with the message below.
			JWApplication.assertLoggedUser();
			fail();
		} catch (JWException e) {
			assertEquals("The session is not valid or has no logged user.", e.getMessage());
		}
		JWApplication.setThreadSessionID("logged");
		User user = new User();
		user.setId("u");
		// Setting a user on the bound session is enough for assertLoggedUser to pass and for
		// getLoggedUser to return that same object.
		JWApplication.getWorkSession().setUser(user);
		JWApplication.assertLoggedUser();
		assertSame(user, JWApplication.getLoggedUser());
	}
}
