/*
 * Adapts AbstractManager to message bundles: each session is a new MultipleResourceBundle built
 * from the configured locale and names. Commit, rollback, close and begin do nothing, and
 * isTransactional reports false.
 */
package it.galderex.jwolf.service.i18n;

import it.galderex.jwolf.connection.AbstractManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ResourceBundleManager extends AbstractManager<MultipleResourceBundle, Void> {

	private Locale locale;	
	private List<String> bundleNames;
	
	public ResourceBundleManager(Locale locale, String... bundleNames) {
		this.locale = locale;
		// A fixed-size list backed by the varargs array, shared by every session created.
		this.bundleNames = Arrays.asList(bundleNames);
	}
	
	public ResourceBundleManager(Locale locale, List<String> bundleNames) {
		this.locale = locale;
		// Kept by reference and passed to each session, so later changes to the caller's list
		// reach those sessions.
		this.bundleNames = bundleNames;
	}	
	
	@Override
	protected MultipleResourceBundle createSession() {
		return new MultipleResourceBundle(locale,bundleNames);
	}

	@Override
	protected void commit(Void transaction) {
	}

	@Override
	protected void rollback(Void transaction) {
	}

	@Override
	protected void closeSession(MultipleResourceBundle session) {
	}

	@Override
	protected Void _beginTransaction() {
		return null;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}
}
