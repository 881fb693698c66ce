package it.galderex.jwolf.remote;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.service.ServiceMode;
import it.galderex.jwolf.service.ServiceType;

import org.apache.cxf.jaxrs.lifecycle.ResourceProvider;
import org.apache.cxf.message.Message;

/**
 * <em>CXF</em> specific {@code ResourceProvider} implementation to provide
 * JWolf services
 * 
 * @see ResourceProvider
 * 
 */
public class JWServiceResourceProvider implements ResourceProvider {

	// internal ServiceType used to get a certain instance
	private ServiceType<?> serviceType;

	/**
	 * Creates a resource provider to get the JWolf service implementation
	 * 
	 * @param serviceType
	 *            it specifies the service to use in order to get a valid
	 *            service instance
	 */
	public JWServiceResourceProvider(ServiceType<?> serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * Every request asks JWApplication for the instance. Its lifetime is left to JWApplication,
	 * since releaseInstance does nothing.
	 */
	public Object getInstance(Message m) {
		return JWApplication.getService(serviceType);
	}

	public void releaseInstance(Message m, Object o) {
	}

	public Class<?> getResourceClass() {
		return serviceType.getServiceClass();
	}

	/**
	 * Only LOCAL_SINGLETON is reported to CXF as a singleton. Every other mode counts as
	 * per-request.
	 */
	public boolean isSingleton() {
		// setting the singleton value according to the servicetype mode
		return serviceType.getServiceMode() == ServiceMode.LOCAL_SINGLETON;
	}

}
