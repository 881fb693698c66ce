/*
 * Sets up, once per class through JWApplication.init, a RamLoginService loaded from
 * authorization.xml and an audit service that records its calls. Tests then log users in on
 * separate thread sessions to check login and logout, permissions on service proxies, the policy
 * for unconfigured services, UI profile visibility and the audit trail. The tests expect alice
 * with password secret to reach adminOnly and see adminPanel, while bob with pwd may call everyone
 * but not adminOnly. tearDown restores the accept policy and unbinds the session, because both are
 * static state shared by the tests.
 */
package it.galderex.jwolf.service.authentication;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWConfiguration;
import it.galderex.jwolf.authorization.Authorization;
import it.galderex.jwolf.authorization.UiProfile;
import it.galderex.jwolf.authorization.UiVisibility;
import it.galderex.jwolf.connection.NullManager;
import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.exception.ConfigurationException;
import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.extensions.ram.connection.RamManager;
import it.galderex.jwolf.extensions.ram.service.RamCrudService;
import it.galderex.jwolf.extensions.ram.service.RamLoginService;
import it.galderex.jwolf.extensions.xml.connection.XMLManager;
import it.galderex.jwolf.fixture.People;
import it.galderex.jwolf.fixture.Person;
import it.galderex.jwolf.service.AbstractManagedService;
import it.galderex.jwolf.service.ManagedServiceType;
import it.galderex.jwolf.service.ServiceAuthorizationPolicy;
import it.galderex.jwolf.service.audit.IAuditService;
import it.galderex.jwolf.service.crud.ICrudService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login from an Authorization XML file and the authorization of service proxies.
 */
public class LoginTest {

	/**
	 * adminOnly and everyone get different permissions; Open, below, has none configured.
	 */
	public static class Secret extends AbstractManagedService<NullManager> {
		public String adminOnly() {
			return "admin";
		}

		public String everyone() {
			return "everyone";
		}
	}

	public static class Open extends AbstractManagedService<NullManager> {
		public String hello() {
			return "hello";
		}
	}

	/** Records the audited operations; ids count from 1. */
	static final List<String> audits = new ArrayList<String>();

	/**
	 * Static so tearDown can reset its policy after a test changes it.
	 */
	static RamLoginService loginService;

	@BeforeClass
	public static void init() {
		JWApplication.init(new JWConfiguration() {
			@Override
			public void onInit() throws ConfigurationException {
				loginService = JWApplication.getService(ManagedServiceType.defineSingleton(RamLoginService.class,
						new XMLManager("authorization.xml", Authorization.class)));
				configureAuthentication(loginService);
				configureAudit(new IAuditService() {
					public long audit(String operation, String elementName, String elementId, String parameters, long parentAuditId) {
						audits.add(operation + " " + elementName + " parent " + parentAuditId);
						// The list size becomes the new audit id, so the first record gets id 1
						// and a later record with parent 1 belongs to it.
						return audits.size();
					}
				});
			}

			@Override
			public void onDestroy() {
			}
		});
	}

	@After
	public void tearDown() {
		loginService.setAuthorizationPolicy(ServiceAuthorizationPolicy.ACCEPT_UNCONFIGURED_SERVICES);
		JWApplication.setThreadSessionID(null);
	}

	static Credentials credentials(String user, String pwd) {
		Credentials credentials = new Credentials();
		credentials.setUser(user);
		credentials.setPwd(pwd);
		return credentials;
	}

	static void login(String user, String pwd) throws AuthenticationException {
		// Each user gets its own session ID, so logging in as another user switches the thread's
		// session instead of changing the user in one session.
		JWApplication.setThreadSessionID(user + "-session");
		JWApplication.getLoginService().login(credentials(user, pwd));
	}

	/**
	 * Expects the call to throw ServiceException with exactly the given message.
	 */
	static void assertRefused(Runnable call, String message) {
		try {
			call.run();
			fail();
		} catch (ServiceException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void loginAndLogout() throws Exception {
		JWApplication.setThreadSessionID("s");
		// the user id is matched ignoring case, the password exactly
		assertEquals("alice", JWApplication.getLoginService().login(credentials("ALICE", "secret")).getId());
		assertEquals("alice", JWApplication.getLoggedUser().getId());
		JWApplication.getLoginService().logout();
		assertNull(JWApplication.getLoggedUser());

		// A wrong-case password, a null user and null credentials each throw
		// AuthenticationException and leave no user logged in.
		for (Credentials wrong : new Credentials[] { credentials("alice", "Secret"), credentials(null, "x"), null }) {
			try {
				JWApplication.getLoginService().login(wrong);
				fail();
			} catch (AuthenticationException e) {
				assertNull(JWApplication.getLoggedUser());
			}
		}
		// Without a session on the thread, login fails with the same message that assertLoggedUser
		// uses.
		JWApplication.setThreadSessionID(null);
		try {
			JWApplication.getLoginService().login(credentials("alice", "secret"));
			fail();
		} catch (AuthenticationException e) {
			assertEquals("The session is not valid or has no logged user.", e.getMessage());
		}
	}

	@Test
	public void proxiesCheckThePermissions() throws Exception {
		// getService returns a proxy that is still a Secret, and its calls are checked against the
		// logged user's permissions.
		final Secret secret = JWApplication.getService(ManagedServiceType.defineLocal(Secret.class, NullManager.getInstance()));
		assertTrue(secret instanceof Secret);
		// No user is logged in, so even everyone() is refused.
		assertRefused(() -> secret.everyone(), "Authentication is required to use the service " + Secret.class.getName() + ".");

		login("bob", "pwd");
		assertEquals("everyone", secret.everyone());
		assertRefused(() -> secret.adminOnly(),
				"The user is not authorized to call the method adminOnly of the service " + Secret.class.getName() + ".");

		login("alice", "secret");
		assertEquals("admin", secret.adminOnly());
	}

	@Test
	public void unconfiguredServicesFollowThePolicy() {
		final Open open = JWApplication.getService(ManagedServiceType.defineLocal(Open.class, NullManager.getInstance()));
		assertEquals("hello", open.hello());
		// Open has no permissions configured: the accept policy lets hello through, and the refuse
		// policy blocks it.
		loginService.setAuthorizationPolicy(ServiceAuthorizationPolicy.REFUSE_UNCONFIGURED_SERVICES);
		assertRefused(() -> open.hello(), "The user is not authorized to use the service " + Open.class.getName() + ".");
	}

	@Test
	public void uiProfileMapFollowsTheGroups() throws Exception {
		login("bob", "pwd");
		Map<String, UiProfile> profiles = JWApplication.getLoginService().getUiProfileMap();
		// For bob, adminPanel is hidden and help is disabled; after alice logs in, adminPanel
		// becomes visible.
		assertEquals(UiVisibility.HIDDEN, profiles.get("adminPanel").getVisibility());
		assertEquals(UiVisibility.DISABLED, profiles.get("help").getVisibility());
		login("alice", "secret");
		assertEquals(UiVisibility.VISIBLE, JWApplication.getLoginService().getUiProfileMap().get("adminPanel").getVisibility());
	}

	@Test
	public void auditablePermissionIsAuditedWithItsParentId() throws Exception {
		ManagedServiceType<RamCrudService, RamManager> type = ManagedServiceType.defineLocal(RamCrudService.class, new RamManager(new People()));
		ICrudService<Person> crud = JWApplication.getCrudService(type, Person.class);
		login("alice", "secret");
		audits.clear();
		// The proxy audits "create" with parent 0 and gets id 1; the crud service's CREATE and
		// CREATE SUCCESS records then carry parent 1.
		crud.create(new Person("p9", "Ivo", 9), null);
		String service = RamCrudService.class.getName();
		assertEquals(List.of("create " + service + " parent 0", "CREATE " + Person.class.getName() + " parent 1",
				"CREATE SUCCESS " + Person.class.getName() + " parent 1"), audits);
		// readOne's permission is not auditable: its record has no parent
		audits.clear();
		crud.readOne("p9");
		// audits was cleared first, so this single record is the whole trail of the read.
		assertEquals(List.of("READ SUCCESS " + Person.class.getName() + " parent 0"), audits);
	}
}
