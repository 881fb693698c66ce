package it.galderex.jwolf.scan;

import it.galderex.jwolf.JWConfiguration;

/** Found by the package scan of JWApplicationTest. */
public class ScannedConfiguration extends JWConfiguration {

	public static int inits;

	@Override
	public void onInit() {
		inits++;
	}

	@Override
	public void onDestroy() {
	}
}
