/*
 * Formats a message by taking a bundle session from the manager, setting its fallback mode and
 * locale, and applying MessageFormat with the same locale to the pattern found.
 */
package it.galderex.jwolf.service.i18n;

import java.text.MessageFormat;
import java.util.Locale;

public class ResourceBundleService extends AbstractI18nService<ResourceBundleManager> {
	@Override
	public String format(Locale locale, I18nConstants key, Object... arguments) {
		return format(locale, false, key, arguments);
	}
	
	public String format(Locale locale, boolean useKeyIfnoBundleMessage, I18nConstants key, Object... arguments) {
		MultipleResourceBundle bundle = manager.getSession();
		
		// Modalita' caricamento messaggio e set locale
		bundle.setUseKeyIfnoBundleMessage(useKeyIfnoBundleMessage);		
		// These setters change the session object itself, so they must run before each lookup.
		bundle.setLocale(locale);
		
		// getString throws MissingResourceException when no bundle has the key and fallback is
		// off. With fallback on, the key itself becomes the pattern.
		MessageFormat mf = new MessageFormat(bundle.getString(key.getKey()), locale);
		return mf.format(arguments);
	}
}
