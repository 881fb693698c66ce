package it.galderex.jwolf.web.scan;

import it.galderex.jwolf.JWConfiguration;
import it.galderex.jwolf.web.WebTestConfiguration;

/** Found by the package scan that jwPackagesToScan asks for. */
public class ScannedWebConfiguration extends JWConfiguration {

	@Override
	public void onInit() {
		WebTestConfiguration.EVENTS.add("init " + getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		WebTestConfiguration.EVENTS.add("destroy " + getClass().getSimpleName());
	}
}
