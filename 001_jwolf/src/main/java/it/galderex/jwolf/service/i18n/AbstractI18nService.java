/*
 * Chooses the locale for formatting and hands off to the locale-taking format that concrete
 * services implement.
 */
package it.galderex.jwolf.service.i18n;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWWorkSession;
import it.galderex.jwolf.connection.AbstractManager;
import it.galderex.jwolf.service.AbstractManagedService;

import java.util.Locale;

public abstract class AbstractI18nService<M extends AbstractManager<?, ?>> extends AbstractManagedService<M> implements I18nService {
	public AbstractI18nService() {
	}

	@Override
	public String format(I18nConstants key, Object... arguments) {
		// Defaults to no fallback to the key when the message is missing.
		return format(false, key, arguments);
	}

	@Override
	public String format(boolean useKeyIfnoBundleMessage, I18nConstants key, Object... arguments) {
		// A LOCALE entry in the current work session overrides the JVM default. The default is
		// used when there is no session or no entry.
		Locale locale = Locale.getDefault();
		if (JWApplication.getWorkSession() != null) {
			Locale workSessionLocale = (Locale)JWApplication.getWorkSession().get(JWWorkSession.LOCALE);
			if (workSessionLocale != null) {
				locale = workSessionLocale;
			}
		}
		return format(locale, useKeyIfnoBundleMessage, key, arguments);
	}
}
