package it.galderex.jwolf.service.i18n;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MultipleResourceBundle extends ResourceBundle {

	private Locale locale;	
	private List<String> bundleNames;	
	// settaggio modalita' di risposta in caso di bundle mancanti non settati
	private boolean useKeyIfnoBundleMessage = false;
	
	/**
	 * Searched only after all configured bundles fail to give a value.
	 */
	public static final String DEFAULT_BUNDLE_NAME = "it.galderex.jwolf.service.i18n.jwolf";
	
	public MultipleResourceBundle(String... bundleNames) {
		this(Locale.getDefault(), Arrays.asList(bundleNames));
	}
	
	public MultipleResourceBundle(List<String> bundleNames) {
		this(Locale.getDefault(), bundleNames);
	}

	public MultipleResourceBundle(Locale locale, String... bundleNames) {
		this(locale, Arrays.asList(bundleNames));
	}	
	
	public MultipleResourceBundle(Locale locale, List<String> bundleNames) {
		super();
		this.locale = locale;	
		this.bundleNames = bundleNames;
	}

	/**
	 * The locale is mutable and applies to every later lookup on this instance.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;	
	}
		
	public Enumeration<String> getKeys() {
		return null;
	}

	/**
	 * Bundles are tried in list order and the first non-null value wins. Null names are skipped,
	 * then the default bundle is tried, then the key itself if the flag is on. A null result makes
	 * ResourceBundle.getObject throw MissingResourceException.
	 */
	protected Object handleGetObject(String key) {
		//  Cerca in sequenza il valore della chiave specificata dal primo bundle e cosi' via in tutti le liste di bundles
		Object result = null;
		if (bundleNames != null) {
			for (String bundleName : bundleNames) {
				if (bundleName != null) {
					result = getFromBundle(bundleName, key);
					if (result != null) {
						break;
					}
				} 
			}
		} 
		
		//Se il risultato e' nullo si cerca nel bundle di default
		if (result == null) {
			result = getFromBundle(DEFAULT_BUNDLE_NAME, key);
		} 		
		
		// Se abilitato, si ritorna la chiave nel caso in cui non si riesca ad ottenere un messaggio dai bundle
		if (result == null && useKeyIfnoBundleMessage){
			result = key;
		}		
				
		return result;
	}
	
	private String getFromBundle(String bundleName, String key){
		String result = null;
		try {
			// A missing bundle or key throws MissingResourceException. The catch below turns
			// that into null, so the next bundle is tried.
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale);
			result = bundle.getString(key);
		} catch (MissingResourceException mre) {
		}
		return result;
	}
	
	public void setUseKeyIfnoBundleMessage(boolean useKeyIfnoBundleMessage) {
		this.useKeyIfnoBundleMessage = useKeyIfnoBundleMessage;
	}	
		
	
}
