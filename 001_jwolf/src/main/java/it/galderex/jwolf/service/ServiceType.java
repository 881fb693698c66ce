package it.galderex.jwolf.service;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWWorkSession;
import it.galderex.jwolf.authorization.ServicePermission;
import it.galderex.jwolf.connection.NullManager;
import it.galderex.jwolf.exception.AuthorizationException;
import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.service.audit.IAuditableService;
import it.galderex.jwolf.service.remote.IRemoteConnector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javassist.util.proxy.MethodHandler;
import javassist.util.proxy.ProxyFactory;

/**
 * Describes how the instances of a service are created: its class and its {@link ServiceMode}.
 *
 * @param <S> type of the service
 */
public abstract class ServiceType<S> {

	/**
	 * Singleton instances of every type, under the key each type gives them.
	 */
	protected static HashMap<String, Object> serviceSingletons = new HashMap<String, Object>();

	/**
	 * Methods a service proxy never checks: the set-up calls of the managed and auditable services,
	 * and the crud context that the type sets up and the audit id lives in (checking it would audit
	 * the audit itself, endlessly).
	 */
	private static final Set<String> unprotectedMethods = new HashSet<String>();
	static {
		for (Method method : AbstractManagedService.class.getMethods()) {
			unprotectedMethods.add(method.getName());
		}
		for (Method method : IAuditableService.class.getMethods()) {
			unprotectedMethods.add(method.getName());
		}
		unprotectedMethods.add("getCrudContext");
	}

	protected Class<S> serviceClass;
	protected ServiceMode serviceMode;
	protected IRemoteConnector<S> remoteConnector;

	protected void init(Class<S> serviceClass, ServiceMode serviceMode) {
		this.serviceClass = serviceClass;
		this.serviceMode = serviceMode;
	}

	/**
	 * A type whose instances are client proxies of a remote service, made by the given connector.
	 */
	public static <Q> ServiceType<Q> defineRemote(IRemoteConnector<Q> connector) {
		ManagedServiceType<Q, NullManager> type = new ManagedServiceType<Q, NullManager>(connector.getRemoteInterface(),
				NullManager.getInstance(), ServiceMode.CONNECT_REMOTE);
		type.remoteConnector = connector;
		return type;
	}

	/**
	 * @return an instance of the service, as its mode asks
	 */
	public abstract S createService();

	protected abstract S createInstance() throws InstantiationException, IllegalAccessException;

	/**
	 * Creates a subclass instance of the class whose public methods are first authorized by the
	 * login service and, when their permission is auditable, audited.
	 */
	protected S createProxyInstance(Class<? extends S> instanceClass) {
		final String className = instanceClass.getName();
		ProxyFactory factory = new ProxyFactory();
		factory.setSuperclass(instanceClass);
		factory.setFilter(method -> Modifier.isPublic(method.getModifiers()) && !unprotectedMethods.contains(method.getName()));
		MethodHandler handler = (self, method, proceed, args) -> {
			String methodName = method.getName();
			ServicePermission permission;
			try {
				permission = JWApplication.getLoginService().checkAuthorization(className, methodName);
			} catch (AuthorizationException e) {
				throw new ServiceException(e.getMessage(), e);
			}
			if (permission != null && permission.isAuditable() && self instanceof IAuditableService) {
				IAuditableService auditable = (IAuditableService) self;
				auditable.setAuditId(JWApplication.getAuditService().audit(methodName, className, null, Arrays.toString(args), 0));
				auditable.onAudit(methodName, method.getParameterTypes(), args);
			} else if (self instanceof IAuditableService) {
				// a call that is not audited reports under no earlier call's audit id
				((IAuditableService) self).setAuditId(0);
			}
			try {
				return proceed.invoke(self, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		try {
			return instanceClass.cast(factory.create(new Class<?>[0], new Object[0], handler));
		} catch (ReflectiveOperationException e) {
			throw new ServiceException("Unable to create the proxy of " + className, e);
		}
	}

	/**
	 * @return true when a singleton of this type, or for per-session types one in the current work
	 *         session, has already been created
	 */
	public boolean existsInstance() {
		switch (serviceMode) {
			case LOCAL_SINGLETON:
				return containsInstance(serviceSingletons, String.valueOf(hashCode()));
			case LOCAL_PER_SESSION:
				JWWorkSession workSession = JWApplication.getWorkSession();
				return workSession != null && containsInstance(workSession, "USER_SESSION_SERVICE_" + hashCode());
			default:
				return false;
		}
	}

	/**
	 * @return true when the map holds an instance under the key, or under the key with "_" and
	 *         a crud class name, as ManagedServiceType stores crud singletons
	 */
	private static boolean containsInstance(Map<?, ?> instances, String key) {
		for (Object instanceKey : instances.keySet()) {
			if (key.equals(instanceKey) || String.valueOf(instanceKey).startsWith(key + '_')) {
				return true;
			}
		}
		return false;
	}

	public Class<S> getServiceClass() {
		return serviceClass;
	}

	public ServiceMode getServiceMode() {
		return serviceMode;
	}
}
