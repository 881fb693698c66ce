package it.galderex.jwolf.service.remote;

import it.galderex.jwolf.service.ServiceType;
import it.galderex.jwolf.utils.IDestroyListener;

/**
 * The Interface IRemoteExposer.
 * 
 */
public interface IRemoteExposer<K> extends IDestroyListener {

	/**
	 * Gets the service name.
	 * 
	 * @return the service name
	 */
	public K getServiceName();

	/**
	 * Gets the service type.
	 * 
	 * @return the service type
	 */
	public ServiceType<?> getServiceType();

}
