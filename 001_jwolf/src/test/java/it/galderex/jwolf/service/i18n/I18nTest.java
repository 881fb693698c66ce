/*
 * Checks message formatting through the application's i18n service. Class setup fixes the default
 * locale to English and starts the application with a configuration that registers a singleton
 * resource bundle service over the messages bundle. Each case then formats a keyed message in the
 * thread session's locale or in an explicit one. Framework keys fall back to the default bundle,
 * and an unknown key is either returned as text or raises an error.
 */
package it.galderex.jwolf.service.i18n;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWConfiguration;
import it.galderex.jwolf.exception.ConfigurationException;
import it.galderex.jwolf.service.ManagedServiceType;

import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Messages from a configured bundle, in the session's locale, with the default bundle behind it.
 */
public class I18nTest {

	static final I18nConstants GREETING = I18nConstants.getCode("greeting");

	@BeforeClass
	public static void init() {
		// Set before init so that a call with no session formats in English whatever the machine's
		// locale is.
		Locale.setDefault(Locale.ENGLISH);
		JWApplication.init(new JWConfiguration() {
			@Override
			public void onInit() throws ConfigurationException {
				configureI18n(JWApplication.getService(ManagedServiceType.defineSingleton(ResourceBundleService.class,
						new ResourceBundleManager(Locale.ENGLISH, "messages"))));
			}

			@Override
			public void onDestroy() {
			}
		});
	}

	@Test
	public void messageWithArgumentsInTheSessionLocale() {
		I18nService i18n = JWApplication.getI18nService();
		assertEquals("Hello Anna, you have 3 messages", i18n.format(GREETING, "Anna", 3));
		// Binding a session with the Italian locale to the thread switches the same call to
		// Italian; clearing it afterwards keeps later cases from inheriting it.
		JWApplication.setThreadSessionID("it", Locale.ITALIAN);
		assertEquals("Ciao Anna, hai 3 messaggi", i18n.format(GREETING, "Anna", 3));
		JWApplication.setThreadSessionID(null);
		assertEquals("Ciao Anna, hai 3 messaggi", i18n.format(Locale.ITALIAN, GREETING, "Anna", 3));
	}

	@Test
	public void defaultBundleAndKeyFallback() {
		I18nService i18n = JWApplication.getI18nService();
		assertEquals("Unable to load the file data.xml.", i18n.format(I18nConstants.MANAGER_LOAD_FILE, "data.xml"));
		I18nConstants unknown = I18nConstants.getCode("no.such.key");
		assertEquals("no.such.key", i18n.format(true, unknown));
		try {
			i18n.format(unknown);
			fail();
		} catch (MissingResourceException e) {
			// without the key fallback a missing message is an error
		}
	}
}
