package it.galderex.jwolf.remote;

import it.galderex.jwolf.service.ServiceType;
import it.galderex.jwolf.service.remote.AbstractBaseRemoteExposer;
import it.galderex.jwolf.service.remote.RemoteExposerRegister;

/**
 * <em>JAXRS</em> specific implementation of a remote exposer.
 * 
 * This class is used to register web services to be exposed as REST services
 * during JWolf bootstrap
 * 
 * @see it.galderex.jwolf.service.remote.AbstractBaseRemoteExposer
 * 
 */
public class RestServiceExposer extends AbstractBaseRemoteExposer<String> {

	/**
	 * Registers a request for exposing a REST WS during JWolf initialization.
	 * It will be deployed by {@code CXFRestServlet}. The request
	 * will trigger the creation of an instance of the class declared in
	 * {@code serviceType} and the deployment under {@code serviceName} URL.
	 * 
	 * @param serviceType
	 *            JWolf service type to expose
	 * @param serviceName
	 *            name to assign to the REST WS
	 */
	public static void expose(ServiceType<?> serviceType,
			String serviceName) {
		// This only records the request. CXFRestServlet deploys it at init, so expose must be
		// called before that servlet starts, and serviceName becomes the resource's root path.
		RestServiceExposer serviceExposer = new RestServiceExposer();
		serviceExposer.setServiceType(serviceType);
		serviceExposer.setServiceName(serviceName);
		RemoteExposerRegister.registerExposedService(serviceExposer);
	}

	/**
	 * Nothing is allocated here, so there is nothing to release.
	 */
	public void onDestroy() {
		// no code needed in this case
	}

}
