/*
 * Checks that JWApplication.init runs every configuration it is given, including ones found by
 * scanning packages. Logger, authentication, i18n and audit are taken from the first configuration
 * registered. destroy calls each configuration's onDestroy and each destroy listener once, even
 * when destroy is called twice. The configure methods refuse a null service by throwing
 * ConfigurationException.
 */
package it.galderex.jwolf;

import static org.junit.Assert.*;

import it.galderex.jwolf.authorization.Authorization;
import it.galderex.jwolf.exception.ConfigurationException;
import it.galderex.jwolf.extensions.ram.service.RamLoginService;
import it.galderex.jwolf.extensions.xml.connection.XMLManager;
import it.galderex.jwolf.scan.ScannedConfiguration;
import it.galderex.jwolf.service.ManagedServiceType;
import it.galderex.jwolf.service.audit.EmptyAuditService;
import it.galderex.jwolf.service.audit.IAuditService;
import it.galderex.jwolf.service.authentication.ILoginService;
import it.galderex.jwolf.service.i18n.I18nService;
import it.galderex.jwolf.service.i18n.ResourceBundleManager;
import it.galderex.jwolf.service.i18n.ResourceBundleService;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Bootstrap: configurations registered by instance and by package scan, the services they
 * configure, and destroy.
 */
public class JWApplicationTest {

	/**
	 * Creates a singleton RAM login service read from authorization.xml and an English resource
	 * bundle service, registers them with an empty audit service, and counts onDestroy calls.
	 */
	static class Conf extends JWConfiguration {
		ILoginService login;
		I18nService i18n;
		/**
		 * Each Conf gets its own audit object, so assertSame can tell whose audit service became
		 * the application's.
		 */
		IAuditService audit = new EmptyAuditService();
		int destroyed;

		@Override
		public void onInit() throws ConfigurationException {
			configureLogger("log4j2-test-config.xml", 0);
			login = JWApplication.getService(ManagedServiceType.defineSingleton(RamLoginService.class,
					new XMLManager("authorization.xml", Authorization.class)));
			configureAuthentication(login);
			i18n = JWApplication.getService(ManagedServiceType.defineSingleton(ResourceBundleService.class,
					new ResourceBundleManager(Locale.ENGLISH, "messages")));
			configureI18n(i18n);
			configureAudit(audit);
		}

		@Override
		public void onDestroy() {
			destroyed++;
		}
	}

	@Test
	public void initConfiguresServicesAndDestroyRunsOnce() {
		// Before init there is no login service, but a default i18n service already exists; it is
		// kept so the test can check that init replaces it.
		assertNull(JWApplication.getLoginService());
		I18nService defaultI18n = JWApplication.getI18nService();
		assertNotNull(defaultI18n);

		Conf first = new Conf();
		Conf second = new Conf();
		// Both configurations run onInit, but only the first one's services are expected to become
		// the application's.
		JWApplication.init(first, second);

		assertTrue(first.isLoggerConfigured());
		// only one configuration may configure the logger; the first registered one serves
		assertFalse(second.isLoggerConfigured());
		// nor authentication: the second registered configuration is skipped
		assertFalse(second.isAuthenticationConfigured());
		assertSame(first.login, JWApplication.getLoginService());
		assertSame(first.i18n, JWApplication.getI18nService());
		assertSame(first.audit, JWApplication.getAuditService());
		assertNotSame(defaultI18n, JWApplication.getI18nService());

		final AtomicInteger listened = new AtomicInteger();
		JWApplication.addDestroyListener(() -> listened.incrementAndGet());
		// destroy is called twice, yet every counter ends at 1, so the second call is expected to
		// do nothing.
		JWApplication.destroy();
		JWApplication.destroy();
		assertEquals(1, first.destroyed);
		assertEquals(1, second.destroyed);
		assertEquals(1, listened.get());
	}

	@Test
	public void initByPackageScan() {
		// a package holding only an abstract configuration is skipped, and the scan goes on
		JWApplication.init("it.galderex.jwolf.scan.base", "it.galderex.jwolf.scan");
		// inits is static and only incremented by ScannedConfiguration.onInit, so 1 means the
		// concrete class in the second package was found and initialized exactly once.
		assertEquals(1, ScannedConfiguration.inits);
	}

	@Test
	public void configureRefusesNullServices() {
		JWConfiguration conf = new JWConfiguration() {
			@Override
			public void onInit() throws ConfigurationException {
				configureAuthentication(null);
			}

			@Override
			public void onDestroy() {
			}
		};
		try {
			// onInit is called directly, without init, so only configureAuthentication's own check
			// is tested: it throws and leaves the flag unset.
			conf.onInit();
			fail();
		} catch (ConfigurationException e) {
			assertFalse(conf.isAuthenticationConfigured());
		}
	}
}
