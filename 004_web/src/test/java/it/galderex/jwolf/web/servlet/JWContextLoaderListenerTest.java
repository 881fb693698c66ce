/*
 * Starts a server of its own with an extra jwPackagesToScan parameter and reads the order in which
 * the configurations record their init and destroy in the shared EVENTS list.
 */
package it.galderex.jwolf.web.servlet;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.web.WebTestConfiguration;
import it.galderex.jwolf.web.WebTestSupport;

import java.util.Arrays;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/**
 * The listener registers the configurations of the context parameters and destroys JWApplication
 * when the server stops.
 */
public class JWContextLoaderListenerTest extends WebTestSupport {

	@Test
	public void registersNamedAndScannedConfigurationsAndDestroysOnStop() throws Exception {
		ServletContextHandler context = context();
		context.setInitParameter("jwPackagesToScan", "it.galderex.jwolf.web.scan");
		start(context);
		// The configuration named by jwConfigurations starts before the scanned one; since EVENTS
		// is static, the equality holds only if nothing was added before this test.
		assertEquals(Arrays.asList("init WebTestConfiguration", "init ScannedWebConfiguration"), WebTestConfiguration.EVENTS);
		assertNotNull(JWApplication.getLoginService());
		assertEquals(200, get(browser(), "/any").statusCode());

		// Stopping the server makes the listener destroy JWApplication; destroy follows the same
		// order as init.
		server.stop();
		assertEquals(Arrays.asList("init WebTestConfiguration", "init ScannedWebConfiguration",
				"destroy WebTestConfiguration", "destroy ScannedWebConfiguration"), WebTestConfiguration.EVENTS);
	}
}
