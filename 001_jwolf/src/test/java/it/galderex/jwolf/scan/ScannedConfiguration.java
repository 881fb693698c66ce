package it.galderex.jwolf.scan;

import it.galderex.jwolf.scan.base.AbstractScannedConfiguration;

/** Found by the package scan of JWApplicationTest. */
public class ScannedConfiguration extends AbstractScannedConfiguration {

	public static int inits;

	@Override
	public void onInit() {
		inits++;
	}

	@Override
	public void onDestroy() {
	}
}
