/*
 * Starts JWolf with services exposed on REST and SOAP, then serves them from an embedded Jetty.
 * The tests call them with plain HTTP and through the REST and SOAP connectors. JWApplication.init
 * registers the exposures before RemoteTestServer starts the servlets. Instance numbers show which
 * object answered: the singleton keeps one number on every call and transport, while the local
 * type gives a new number per request.
 */
package it.galderex.jwolf.remote;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWConfiguration;
import it.galderex.jwolf.connection.NullManager;
import it.galderex.jwolf.exception.JWException;
import it.galderex.jwolf.service.ManagedServiceType;
import it.galderex.jwolf.service.ServiceType;
import it.galderex.jwolf.service.remote.RemoteExposerRegister;

import javax.jws.WebService;
import javax.xml.namespace.QName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JWolf services exposed over REST and SOAP in a servlet container and reached through connectors.
 */
public class RemoteServicesTest {

	/**
	 * A contract the published WSDL does not hold.
	 */
	@WebService(targetNamespace = CalcApi.NS)
	public interface Unknown {
		/**
		 * The published WSDL has no ping operation, so a SOAP connector built on this interface is
		 * refused.
		 */
		int ping();
	}

	/**
	 * Exposes the services at bootstrap, as an application does.
	 */
	public static class RemoteConfiguration extends JWConfiguration {
		@Override
		public void onInit() {
			// One singleton type is exposed on REST and SOAP, so both transports should reach the
			// same instance.
			ManagedServiceType<CalcService, NullManager> singleton = ManagedServiceType.defineSingleton(CalcService.class, NullManager.getInstance());
			RestServiceExposer.expose(singleton, "calc");
			// A local type, so each request to "calc-local" gets a fresh instance with a new
			// number.
			RestServiceExposer.expose(ManagedServiceType.defineLocal(CalcService.Other.class, NullManager.getInstance()), "calc-local");
			SoapServiceExposer.expose(singleton, new QName(CalcApi.NS, "Calc"));
		}

		@Override
		public void onDestroy() {
		}
	}

	private static RemoteTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Runs onInit, which registers the exposures before the server starts the servlets that
		// serve them.
		JWApplication.init(new RemoteConfiguration());
		server = new RemoteTestServer();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// After the server stops, the SOAP exposure is still registered; only
		// JWApplication.destroy clears it and the REST ones.
		assertEquals(1, RemoteExposerRegister.getRegisteredExposedServices(SoapServiceExposer.class).size());
		JWApplication.destroy();
		assertTrue(RemoteExposerRegister.getRegisteredExposedServices(RestServiceExposer.class).isEmpty());
		assertTrue(RemoteExposerRegister.getRegisteredExposedServices(SoapServiceExposer.class).isEmpty());
	}

	@Test
	public void restAnswersInJsonOrXmlWithInstancesFromJWApplication() throws Exception {
		String json = server.get("/rest/calc/sum/2/3", "application/json");
		// The JSON body has a "result" root wrapping the fields.
		assertTrue(json, json.startsWith("200 {\"result\":{") && json.contains("\"value\":5"));
		String xml = server.get("/rest/calc/sum/2/3", "application/xml");
		assertTrue(xml, xml.startsWith("200 <?xml") && xml.contains("<value>5</value>"));

		String first = server.get("/rest/calc/instance", "text/plain");
		// "200 0" would mean the instance was never set up by JWolf.
		assertNotEquals("200 0", first);
		assertEquals(first, server.get("/rest/calc/instance", "text/plain"));
		String local = server.get("/rest/calc-local/instance", "text/plain");
		assertNotEquals("200 0", local);
		// Two requests to the local exposure are served by different instances.
		assertNotEquals(local, server.get("/rest/calc-local/instance", "text/plain"));
		// A name that was never exposed answers 404.
		assertTrue(server.get("/rest/nothing/instance", "text/plain").startsWith("404"));
	}

	@Test
	public void restConnectorReturnsTheSameValues() throws Exception {
		CalcApi calc = JWApplication.getService(ServiceType.defineRemote(new RestServiceConnector<CalcApi>(CalcApi.class, server.base + "/rest/calc")));
		assertEquals(9, calc.sum(4, 5).value);
		// The REST connector reaches the same singleton that plain HTTP reports.
		assertEquals(server.get("/rest/calc/instance", "text/plain"), "200 " + calc.instance());
	}

	@Test
	public void soapPublishesWsdlAndAnswersTheConnector() throws Exception {
		String wsdl = server.get("/soap/Calc?wsdl", "*/*");
		assertTrue(wsdl, wsdl.startsWith("200 ") && wsdl.contains("wsdl:service name=\"Calc\"") && wsdl.contains("name=\"sum\""));

		CalcApi calc = JWApplication.getService(ServiceType.defineRemote(new SoapServiceConnector<CalcApi>(CalcApi.class,
				new QName(CalcApi.NS, "Calc"), server.base + "/soap/Calc?wsdl")));
		CalcApi.Result result = calc.sum(20, 22);
		assertEquals(42, result.value);
		// The SOAP answer comes from the same singleton instance as REST.
		assertEquals(server.get("/rest/calc/instance", "text/plain"), "200 " + result.instance);
	}

	@Test
	public void soapConnectorFailures() throws Exception {
		QName name = new QName(CalcApi.NS, "Calc");
		// The WSDL address does not exist, so creating the proxy fails with a cause, and
		// getService returns null instead of throwing.
		SoapServiceConnector<CalcApi> wrongAddress = new SoapServiceConnector<CalcApi>(CalcApi.class, name, server.base + "/soap/Missing?wsdl");
		try {
			wrongAddress.createProxyInstance();
			fail();
		} catch (JWException e) {
			assertEquals("Unable to connect to remote services", e.getMessage());
			assertNotNull(e.getCause());
		}
		assertNull(JWApplication.getService(ServiceType.defineRemote(wrongAddress)));

		// The address is valid, but the interface does not match the published contract.
		SoapServiceConnector<Unknown> wrongInterface = new SoapServiceConnector<Unknown>(Unknown.class, name, server.base + "/soap/Calc?wsdl");
		try {
			wrongInterface.createProxyInstance();
			fail();
		} catch (JWException e) {
			assertEquals("Incompatible remote service", e.getMessage());
		}
		assertNull(JWApplication.getService(ServiceType.defineRemote(wrongInterface)));
	}
}
