/*
 * Stores the name and ServiceType that an exposer reports through IRemoteExposer. The onDestroy
 * callback inherited from IDestroyListener is left for subclasses to implement.
 */
package it.galderex.jwolf.service.remote;

import it.galderex.jwolf.service.ServiceType;

public abstract class AbstractBaseRemoteExposer<K> implements IRemoteExposer<K> {

	protected K serviceName;
	protected ServiceType<?> serviceType;

	@Override
	public K getServiceName() {
		return serviceName;
	}

	public void setServiceName(K serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public ServiceType<?> getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType<?> serviceType) {
		this.serviceType = serviceType;
	}

}
