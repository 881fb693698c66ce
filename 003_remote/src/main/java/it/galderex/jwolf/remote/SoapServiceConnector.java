package it.galderex.jwolf.remote;

import it.galderex.jwolf.exception.JWException;
import it.galderex.jwolf.service.remote.IRemoteConnector;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;

/**
 * <em>JaxWS</em> implementation (using <em>CXF</em>) of the JWolf remote
 * connector used to reach SOAP based JWolf services {@code S} is the
 * user-defined interface which declares remote service contract
 * 
 * @param <S>
 */
public class SoapServiceConnector<S> implements IRemoteConnector<S> {

	/**
	 * JWolf service name as registered in the WSDL
	 */
	private QName serviceName;

	/**
	 * WSDL URL where service description is available
	 */
	private URL serviceUrl;

	/**
	 * user-defined interface declaring remote service contract (methods and
	 * exposed functionalities)
	 */
	private Class<S> remoteInterface;

	/**
	 * All fields stay null until set. Set the interface, service name and WSDL URL before creating
	 * a proxy.
	 */
	public SoapServiceConnector() {
		super();
	}
	
	/**
	 * Creates a configured instance of <em>JaxWS</em> connector
	 * 
	 * @param remoteInterface
	 *            user-defined interface declaring remote service contract
	 *            (methods and exposed functionalities)
	 * @param serviceName
	 *            JWolf service name as registered in the WSDL
	 * @param serviceUrl
	 *            WSDL URL where service description is available
	 * @throws MalformedURLException
	 *             if provided WSDL URL is not in a valid format
	 */
	public SoapServiceConnector(Class<S> remoteInterface, QName serviceName,
			String serviceUrl) throws MalformedURLException {
		// A malformed string throws MalformedURLException before any field is set.
		this(remoteInterface, serviceName, new URL(serviceUrl));
	}

	/**
	 * Creates a configured instance of <em>JaxWS</em> connector
	 * 
	 * @param remoteInterface
	 *            user-defined interface declaring remote service contract
	 *            (methods and exposed functionalities)
	 * @param serviceName
	 *            JWolf service name as registered in the WSDL
	 * @param serviceUrl
	 *            WSDL URL where service description is available
	 */
	public SoapServiceConnector(Class<S> remoteInterface, QName serviceName,
			URL serviceUrl) {
		this.remoteInterface = remoteInterface;
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Gets the user-defined interface declaring remote service contract
	 * (methods and exposed functionalities)
	 * 
	 * @return a Class representing the remoteInterface
	 */
	public Class<S> getRemoteInterface() {
		return remoteInterface;
	}

	/**
	 * Sets the user-defined interface declaring remote service contract
	 * (methods and exposed functionalities)
	 * 
	 * @param remoteInterface
	 *            a Class representing the remoteInterface
	 */
	public void setRemoteInterface(Class<S> remoteInterface) {
		this.remoteInterface = remoteInterface;
	}

	/**
	 * Gets the JWolf service name as registered in the WSDL
	 * 
	 * @return the serviceName
	 */
	public QName getServiceName() {
		return serviceName;
	}

	/**
	 * Sets the JWolf service name as registered in the WSDL
	 * 
	 * @param serviceName
	 *            the serviceName to set
	 */
	public void setServiceName(QName serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Gets the WSDL URL where service description is available
	 * 
	 * @return the serviceUrl
	 */
	public URL getServiceUrl() {
		return serviceUrl;
	}

	/**
	 * Sets the WSDL URL where service description is available
	 * 
	 * @param serviceUrl
	 *            the serviceUrl to set
	 */
	public void setServiceUrl(String serviceUrl) throws MalformedURLException {
		this.serviceUrl = new URL(serviceUrl);
	}

	/**
	 * Sets the WSDL URL where service description is available
	 * 
	 * @param serviceUrl
	 *            the serviceUrl to set
	 */
	public void setServiceUrl(URL serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Creates a javax.xml.ws.Service instance
	 * 
	 * @return JAX-WS Service representing remote service definition ( the WSDL
	 *         document )
	 */
	protected Service createService() {
		// This reads the WSDL at serviceUrl and looks up serviceName in it. Failures surface as
		// WebServiceException. Subclasses may override how the Service is built.
		return Service.create(serviceUrl, serviceName);
	}

	/**
	 * Each call creates a new Service and so reads the WSDL again. Connection failures and
	 * incompatible ports are reported as two distinct JWException messages.
	 */
	public S createProxyInstance() throws JWException {
		try {
			Service service;
			try {
				// connecting to remote service to create a Service instance
				// representing remote WSDL
				service = createService();
			} catch (WebServiceException e) {
				// Only failures from createService() land here, and they keep their cause.
				throw new JWException("Unable to connect to remote services", e);
			}
			// obtain remote WS port to use (corresponding to service definition
			// port, it's the endpoint)
			return service.getPort(remoteInterface);
		} catch (JWException e) {
			// This rethrows our own exception so the generic catch below does not relabel a
			// connection failure as an incompatible service.
			throw e;
		} catch (Exception e) {
			// an exception is thrown in case the specified port(s) are not
			// compatible with the service specified by the class.
			throw new JWException("Incompatible remote service");
		}
	}


}
