package it.galderex.jwolf.remote;

import it.galderex.jwolf.exception.JWException;
import it.galderex.jwolf.service.remote.IRemoteConnector;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.cxf.jaxrs.client.JAXRSClientFactory;

/**
 * <em>JAXRS</em> implementation (using <em>CXF</em>) of the JWolf remote
 * connector used to reach REST based JWolf services {@code S} is the
 * user-defined interface which declares remote service contract
 * 
 * @param <S>
 */
public class RestServiceConnector<S> implements IRemoteConnector<S> {

	/**
	 * Service base URI, it's used (together with the service name) to create
	 * the whole service URL where find the exposed REST web service
	 */
	private URI baseServiceUri;

	/**
	 * The user-defined interface to specify the service contract
	 */
	private Class<S> remoteInterface;

	/**
	 * Both fields stay null until set. Set the interface and base URI before calling
	 * createProxyInstance.
	 */
	public RestServiceConnector() {
		super();
	}
	
	/**
	 * Creates a configured instance of <em>JAXRS</em> remote connector 
	 * @param remoteInterface a client-side remote interface defining remote service functionalities
	 * @param baseServiceUri the base service URI to specify where the remote service stands
	 * @throws URISyntaxException
	 */
	public RestServiceConnector(Class<S> remoteInterface, String baseServiceUri)
			throws URISyntaxException {
		// The string is parsed strictly, and a malformed URI throws URISyntaxException before any
		// field is set.
		this(remoteInterface, new URI(baseServiceUri));
	}

	/**
	 * Creates a configured instance of <em>JAXRS</em> remote connector 
	 * @param remoteInterface a client-side remote interface defining remote service functionalities
	 * @param baseServiceUrl the base service URI to specify where the remote service stands
	 * @throws URISyntaxException
	 */
	public RestServiceConnector(Class<S> remoteInterface, URL baseServiceUrl)
			throws URISyntaxException {
		// toURI() throws URISyntaxException for a URL that is not a valid URI, e.g. one with
		// unescaped spaces.
		this(remoteInterface, baseServiceUrl.toURI());
	}

	/**
	 * Creates a configured instance of <em>JAXRS</em> remote connector
	 * 
	 * @param remoteInterface
	 *            a client-side remote interface defining remote service
	 *            functionalities
	 * @param baseServiceUri
	 *            the base service URI to specify where the remote service stands
	 */
	public RestServiceConnector(Class<S> remoteInterface, URI baseServiceUri) {
		this.remoteInterface = remoteInterface;
		this.baseServiceUri = baseServiceUri;
	}

	/**
	 * Gets the remote interface used to create a remote service proxy
	 * @return remote interface
	 */
	public Class<S> getRemoteInterface() {
		return remoteInterface;
	}

	/**
	 * Sets the remote interface used to create a remote service proxy
	 * @param remoteInterface
	 */
	public void setRemoteInterface(Class<S> remoteInterface) {
		this.remoteInterface = remoteInterface;
	}

	/**
	 * Gets base service URI
	 * @see #baseServiceUri
	 * @return base service URI
	 */
	public URI getBaseServiceUri() {
		return baseServiceUri;
	}

	/**
	 * Sets base service URI
	 * @see #baseServiceUri
	 * @param baseServiceUri a base service URI
	 */
	public void setBaseServiceUri(String baseServiceUri) throws URISyntaxException {
		// A parse failure throws and leaves the previous base URI unchanged.
		this.baseServiceUri = new URI(baseServiceUri);
	}
	
	/**
	 * Sets base service URI
	 * @see #baseServiceUri
	 * @param baseServiceUrl a base service URL 
	 */
	public void setBaseServiceUrl(URL baseServiceUrl) throws URISyntaxException {
		this.baseServiceUri = baseServiceUrl.toURI();
	}
	
	/**
	 * Sets base service URI
	 * @see #baseServiceUri
	 * @param baseServiceUri a base service URI 
	 */
	public void setBaseServiceUri(URI baseServiceUri) {
		this.baseServiceUri = baseServiceUri;
	}

	/**
	 * Each call builds a new proxy pointed at the base URI, with paths from the interface resolved
	 * against it. Any failure, including runtime exceptions, is wrapped in a JWException that
	 * keeps the cause.
	 */
	public S createProxyInstance() throws JWException {
		try {
			// returning remote proxy 
			return JAXRSClientFactory.create(baseServiceUri,
					remoteInterface);
		} catch (Exception e) {
			throw new JWException("Unable to create remote proxy", e);
		}
	}

}
