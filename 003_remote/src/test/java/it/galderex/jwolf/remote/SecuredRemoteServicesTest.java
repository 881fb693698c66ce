/*
 * Repeats the REST and SOAP exposure with a RamLoginService configured for authentication.
 * JWApplication then hands out proxies instead of the plain service objects, and the servlets call
 * those proxies. One permission restricts the instance method of CalcService.Other to the admin
 * group. With no login the caller is anonymous, so only unrestricted methods answer. The server is
 * stopped after the tests, but JWApplication is not destroyed.
 */
package it.galderex.jwolf.remote;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWConfiguration;
import it.galderex.jwolf.authorization.Authorization;
import it.galderex.jwolf.authorization.Group;
import it.galderex.jwolf.authorization.ServicePermission;
import it.galderex.jwolf.connection.NullManager;
import it.galderex.jwolf.exception.ConfigurationException;
import it.galderex.jwolf.extensions.ram.connection.RamManager;
import it.galderex.jwolf.extensions.ram.service.RamLoginService;
import it.galderex.jwolf.service.ManagedServiceType;
import it.galderex.jwolf.service.ServiceType;

import javax.xml.namespace.QName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With a login service configured JWApplication hands out proxies, and those are what the servlets
 * serve.
 */
public class SecuredRemoteServicesTest {

	/**
	 * Shared by the configuration and the test, so getService(singleton) returns the object the
	 * servlets serve.
	 */
	private static final ManagedServiceType<CalcService, NullManager> singleton = ManagedServiceType.defineSingleton(CalcService.class,
			NullManager.getInstance());

	/**
	 * Authentication on, one permission naming a method of CalcService.Other, services exposed.
	 */
	public static class SecuredConfiguration extends JWConfiguration {
		@Override
		public void onInit() throws ConfigurationException {
			Authorization authorization = new Authorization();
			// The permission names a class and a method. Only CalcService.Other's instance is
			// restricted, and sum and the plain CalcService stay open.
			ServicePermission permission = new ServicePermission();
			permission.setServiceClassName(CalcService.Other.class.getName());
			permission.setMethodName("instance");
			Group admin = new Group();
			admin.setId("admin");
			permission.addAuthorizedGroup(admin);
			authorization.serviceList.add(permission);
			// RamManager holds the authorization, so the login service checks calls against this
			// one permission.
			configureAuthentication(JWApplication.getService(ManagedServiceType.defineSingleton(RamLoginService.class, new RamManager(authorization))));
			RestServiceExposer.expose(singleton, "calc");
			RestServiceExposer.expose(ManagedServiceType.defineLocal(CalcService.Other.class, NullManager.getInstance()), "other");
			// SOAP is exposed here by plain name rather than by QName, and is then reached under
			// the CalcApi namespace.
			SoapServiceExposer.expose(singleton, "Calc");
		}

		@Override
		public void onDestroy() {
		}
	}

	private static RemoteTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		JWApplication.init(new SecuredConfiguration());
		server = new RemoteTestServer();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void proxiesWithoutPermissionAnswerOverRestAndSoap() throws Exception {
		CalcService served = JWApplication.getService(singleton);
		// With authentication on, the served object is a proxy class, not CalcService itself.
		assertNotSame(CalcService.class, served.getClass());
		String json = server.get("/rest/calc/sum/1/2", "application/json");
		assertTrue(json, json.startsWith("200 ") && json.contains("\"value\":3"));

		CalcApi calc = JWApplication.getService(ServiceType.defineRemote(new SoapServiceConnector<CalcApi>(CalcApi.class,
				new QName(CalcApi.NS, "Calc"), server.base + "/soap/Calc?wsdl")));
		CalcApi.Result result = calc.sum(3, 4);
		assertEquals(7, result.value);
		// The SOAP call was answered by the same instance the proxy wraps.
		assertEquals(served.instance(), result.instance);
	}

	@Test
	public void aPermissionNamingTheMethodRefusesTheAnonymousCaller() throws Exception {
		assertTrue(server.get("/rest/other/sum/1/2", "application/xml").contains("<value>3</value>"));
		// The anonymous caller lacks the admin group, so the restricted method fails with 500
		// while sum above still answers.
		assertTrue(server.get("/rest/other/instance", "text/plain").startsWith("500"));
	}
}
