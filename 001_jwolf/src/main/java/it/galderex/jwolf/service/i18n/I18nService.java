/*
 * Formats localized messages by key with arguments. The overloads differ in whether the locale is
 * given and whether a missing message falls back to its key.
 */
package it.galderex.jwolf.service.i18n;

import java.util.Locale;

/**
 * Service per la gestione della lingua
 */
public interface I18nService {

	public String format(I18nConstants key, Object... arguments);
	
	public String format(boolean useKeyIfnoBundleMessage, I18nConstants key, Object... arguments);

	public String format(Locale locale, I18nConstants key, Object... arguments);	
	
	public String format(Locale locale, boolean useKeyIfnoBundleMessage, I18nConstants key, Object... arguments);
}
