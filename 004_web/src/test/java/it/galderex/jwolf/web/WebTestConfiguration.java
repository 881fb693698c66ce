package it.galderex.jwolf.web;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWConfiguration;
import it.galderex.jwolf.authorization.Authorization;
import it.galderex.jwolf.exception.ConfigurationException;
import it.galderex.jwolf.extensions.ram.service.RamLoginService;
import it.galderex.jwolf.extensions.xml.connection.XMLManager;
import it.galderex.jwolf.service.ManagedServiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration the test web applications name in jwConfigurations: users of
 * web-authorization.xml.
 */
public class WebTestConfiguration extends JWConfiguration {

	/** What onInit and onDestroy of the test configurations did, in order. */
	public static final List<String> EVENTS = new ArrayList<String>();

	@Override
	public void onInit() throws ConfigurationException {
		EVENTS.add("init " + getClass().getSimpleName());
		configureAuthentication(JWApplication.getService(ManagedServiceType.defineSingleton(RamLoginService.class,
				new XMLManager("web-authorization.xml", Authorization.class))));
	}

	@Override
	public void onDestroy() {
		EVENTS.add("destroy " + getClass().getSimpleName());
	}
}
