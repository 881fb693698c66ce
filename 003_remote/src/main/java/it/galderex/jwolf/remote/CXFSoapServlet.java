/*
 * Extends CXF's non-Spring servlet so that, when its bus is loaded, each service registered
 * through SoapServiceExposer is published as a JAX-WS endpoint on that bus. The bus is also made
 * the default bus. Each endpoint is addressed by the local part of its qualified service name and
 * backed by a single instance created from its ServiceType.
 */
package it.galderex.jwolf.remote;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.service.AbstractService;
import it.galderex.jwolf.service.ServiceType;
import it.galderex.jwolf.service.remote.RemoteExposerRegister;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.xml.namespace.QName;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

/**
 * <code>CXFSoapServlet</code> is the <em>CXF</em> based implementation of the
 * JWolf SOAP servlet
 * 
 */
public class CXFSoapServlet extends CXFNonSpringServlet {

	private static final long serialVersionUID = -5118174509693248704L;

	@Override
	protected void loadBus(ServletConfig sc) {
		super.loadBus(sc);
		Bus bus = getBus();
		// Making the loaded bus the default lets CXF code that looks up the default bus find this
		// servlet's bus. The factories below also receive it explicitly.
		BusFactory.setDefaultBus(bus);
		// looking for exposed services
		List<SoapServiceExposer> exposedServices = RemoteExposerRegister
				.getRegisteredExposedServices(SoapServiceExposer.class);
		// With no exposers only an error is logged, and no endpoint is published here.
		if (exposedServices.isEmpty()) {
			// an error message is logged
			JWApplication
					.logger()
					.error(
							"No SOAP services was exposed during JWolf initialization\nEither you have to expose them (use SoapServiceExposer.expose() method) or disable this servlet from the context configuration");
		} else {
			// adding jolf services
			for (SoapServiceExposer exposer : exposedServices) {
				QName serviceName = exposer.getServiceName();
				ServiceType<?> serviceType = exposer.getServiceType();
				JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
				factory.setBus(bus);
				factory.setServiceName(serviceName);
				// For example, a name whose local part is Orders gets the address /Orders. The
				// namespace is used only through setServiceName.
				factory.setAddress("/" + serviceName.getLocalPart());
				factory.setServiceClass(serviceType.getServiceClass());
				// One instance per exposer is created here and serves every request. If
				// createService returns something other than an AbstractService, the cast throws
				// ClassCastException while the bus loads.
				AbstractService serviceImpl = (AbstractService) serviceType
						.createService();
				factory.setServiceBean(serviceImpl);
				// The endpoint becomes reachable only once create() publishes it on the bus.
				factory.create();
				JWApplication.logger().info(
						"Service " + serviceName.getLocalPart()
								+ " implemented by the concrete class "
								+ serviceImpl.getClass()
								+ " was exposed successfully as a SOAP WS");
			}
		}
	}

}
