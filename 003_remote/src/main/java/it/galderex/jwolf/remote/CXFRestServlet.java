/*
 * Extends CXF's non-Spring JAX-RS servlet so that services registered through RestServiceExposer
 * are deployed as REST resources alongside any classes configured for the servlet. Each override
 * reads the exposers from RemoteExposerRegister again. Exposed service classes are added to the
 * resource map, their per-request providers are swapped for JWolf-backed ones, and each matching
 * resource's URI template is replaced by the exposer's service name. JAXB XML and JSON providers
 * are always appended.
 */
package it.galderex.jwolf.remote;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.service.ServiceType;
import it.galderex.jwolf.service.remote.RemoteExposerRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.lifecycle.PerRequestResourceProvider;
import org.apache.cxf.jaxrs.lifecycle.ResourceProvider;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.jaxrs.model.URITemplate;
import org.apache.cxf.jaxrs.provider.JAXBElementProvider;
import org.apache.cxf.jaxrs.provider.json.JSONProvider;
import org.apache.cxf.jaxrs.servlet.CXFNonSpringJaxrsServlet;

/**
 * <code>CXFRestServlet</code> is the <em>CXF</em> based implementation of the
 * JWolf REST servlet
 * 
 */
public class CXFRestServlet extends CXFNonSpringJaxrsServlet {

	@Override
	protected List<?> getProviders(ServletConfig servletConfig, String splitChar)
			throws ServletException {
		// Providers configured for the servlet are kept first, then one JAXB element provider and
		// one JSON provider are added so resources can read and write XML and JSON.
		List<?> providers = super.getProviders(servletConfig, splitChar);
		List<Object> ret = new ArrayList<Object>();
		ret.addAll(providers);
		// adding JSON and XML providers
		ret.add(createSingletonInstance(JAXBElementProvider.class, null,
				servletConfig));
		ret
				.add(createSingletonInstance(JSONProvider.class, null,
						servletConfig));
		return ret;
	}

	@Override
	protected Map<Class<?>, Map<String, List<String>>> getServiceClasses(
			ServletConfig servletConfig, boolean modelAvailable,
			String splitChar) throws ServletException {
		// looking for exposed services
		List<RestServiceExposer> exposedServices = RemoteExposerRegister
				.getRegisteredExposedServices(RestServiceExposer.class);
		// With no REST exposers the call goes to the superclass with modelAvailable false, so
		// resources come only from the servlet configuration.
		if (exposedServices.isEmpty()) {
			// an error message is logged
			JWApplication
					.logger()
					.error(
							"No REST services was exposed during JWolf initialization\nEither you have to expose them (use RestServiceExposer.expose() method) or this servlet will behave exactly like CXFNonSpringJaxrsServlet");
			// exactly like CXFNonSpringJaxrsServlet
			return super.getServiceClasses(servletConfig, false, splitChar);
		} else {
			HashMap<Class<?>, Map<String, List<String>>> map = new HashMap<Class<?>, Map<String, List<String>>>();
			// Configured classes are loaded first and exposed classes are put afterwards, so an
			// exposed class that is also configured ends up with an empty parameter map.
			map.putAll(super.getServiceClasses(servletConfig, true, splitChar));
			// adding jolf services to the map
			for (RestServiceExposer exposer : exposedServices) {
				ServiceType<?> serviceType = exposer.getServiceType();
				// The key is the service class itself, which getResourceProviders and
				// setExtensions later match by identity.
				map
						.put(serviceType.getServiceClass(),
								new HashMap<String, List<String>>());
				JWApplication.logger().info(
						"Service " + exposer.getServiceName()
								+ " implemented by the concrete class "
								+ serviceType.getServiceClass()
								+ " was exposed successfully as a REST WS");
			}
			return map;
		}
	}

	@Override
	protected Map<Class<?>, ResourceProvider> getResourceProviders(
			ServletConfig servletConfig,
			Map<Class<?>, Map<String, List<String>>> resourceClasses)
			throws ServletException {
		// adding JWolf support
		Map<Class<?>, ResourceProvider> ret = super.getResourceProviders(
				servletConfig, resourceClasses);
		List<RestServiceExposer> exposedServices = RemoteExposerRegister
				.getRegisteredExposedServices(RestServiceExposer.class);
		for (Class<?> key : ret.keySet()) {
			// Only entries holding a PerRequestResourceProvider are replaced, so a class given any
			// other provider keeps it. The JWolf provider obtains instances through
			// JWApplication.getService instead of constructing the class per request.
			if (ret.get(key) instanceof PerRequestResourceProvider)
				for (RestServiceExposer exposer : exposedServices) {
					// Classes are compared with ==, so the exposer must hold the very Class object
					// used as the map key.
					if (key == exposer.getServiceType().getServiceClass()) {
						ret.put(key, new JWServiceResourceProvider(exposer
								.getServiceType()));
					}
				}
		}
		return ret;
	}

	
	@Override
	protected void setExtensions(JAXRSServerFactoryBean bean,
			ServletConfig servletConfig) {
		// Superclass extensions are applied first, then templates are overwritten, so the
		// exposer's service name replaces the resource's own root path. If two exposers name the
		// same class, the later one in the list wins.
		super.setExtensions(bean, servletConfig);
		List<RestServiceExposer> exposedServices = RemoteExposerRegister.getRegisteredExposedServices(RestServiceExposer.class);
		// for each resource class avilable...
		for (ClassResourceInfo classResourceInfo : bean.getServiceFactory().getClassResourceInfo()) {
			// ... search for the custom service NAME
			for (RestServiceExposer exposer : exposedServices)
				if (classResourceInfo.getResourceClass() == exposer.getServiceType().getServiceClass())
					// ... ans set it!
					classResourceInfo.setURITemplate(URITemplate.createTemplate(exposer.getServiceName()));
		}
	}
}
