package it.galderex.jwolf.remote;

import it.galderex.jwolf.service.ServiceType;
import it.galderex.jwolf.service.remote.AbstractBaseRemoteExposer;
import it.galderex.jwolf.service.remote.RemoteExposerRegister;

import javax.xml.namespace.QName;

import org.apache.cxf.jaxws.support.JaxWsImplementorInfo;

/**
 * <em>JaxWS</em> specific implementation of a remote exposer.
 * 
 * This class is used to register web services to be exposed as SOAP WS using
 * <em>JaxWS</em> during JWolf bootstrap
 * 
 * @see it.galderex.jwolf.service.remote.AbstractBaseRemoteExposer
 * 
 */
public class SoapServiceExposer extends AbstractBaseRemoteExposer<QName> {

	/**
	 * Registers a request for exposing a SOAP WS during JWolf initialization
	 * using <em>JAXWS</em>. It will be deployed by {@code CXFSoapServlet}
	 * when its bus is loaded.
	 * 
	 * 
	 * @param serviceType
	 *            JWolf service type to expose
	 * @param serviceName
	 *            name to assign to the web service
	 */
	public static void expose(ServiceType<?> serviceType, String serviceName) {
		// The name takes the namespace CXF gives the service class: with no namespace the WSDL
		// cannot be written. Only its local part is used later for the endpoint address.
		expose(serviceType, new QName(new JaxWsImplementorInfo(serviceType.getServiceClass()).getServiceName().getNamespaceURI(), serviceName));
	}

	/**
	 * Registers a request for exposing a SOAP WS during JWolf initialization
	 * using <em>JAXWS</em>. It will be deployed by {@code CXFSoapServlet}
	 * when its bus is loaded.
	 * 
	 * 
	 * @param serviceType
	 *            JWolf service type to expose
	 * @param serviceName
	 *            qualified name to assign to the web service
	 */
	public static void expose(ServiceType<?> serviceType, QName serviceName) {
		// This only records the request. CXFSoapServlet publishes it when it loads its bus, so
		// expose must be called before then. Late registrations are never published.
		SoapServiceExposer serviceExposer = new SoapServiceExposer();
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
