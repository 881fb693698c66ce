/*
 * Implements login and authorization, leaving subclasses to supply user lookup, permission lookup
 * and UI profiles. login validates the credentials and needs a work session on the current thread.
 * It looks the user up inside a transaction and stores it in that session; logout clears it. The
 * service proxies call checkAuthorization before each protected method. It resolves the
 * permission, applies the policy for unconfigured services and matches the logged user's groups
 * against the permission's groups.
 */
package it.galderex.jwolf.service.authentication;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWWorkSession;
import it.galderex.jwolf.authorization.ServicePermission;
import it.galderex.jwolf.authorization.UiProfile;
import it.galderex.jwolf.authorization.User;
import it.galderex.jwolf.connection.AbstractManager;
import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.exception.AuthorizationException;
import it.galderex.jwolf.service.AbstractManagedService;
import it.galderex.jwolf.service.ServiceAuthorizationPolicy;
import it.galderex.jwolf.service.TransactionBlock;
import it.galderex.jwolf.service.i18n.I18nConstants;

import java.util.Map;

/**
 * Base of the login services: logs the user found by {@link #findUser(Credentials)} into the work
 * session of the thread and checks the service permissions against its groups.
 *
 * @param <M> type of the manager that holds users and permissions
 */
public abstract class AbstractLoginService<M extends AbstractManager<?, ?>> extends AbstractManagedService<M> implements ILoginService {

	/**
	 * By default a method with no configured permission runs for anyone, logged in or not.
	 * REFUSE_UNCONFIGURED_SERVICES makes checkAuthorization reject such methods instead.
	 */
	private ServiceAuthorizationPolicy authorizationPolicy = ServiceAuthorizationPolicy.ACCEPT_UNCONFIGURED_SERVICES;

	/**
	 * @return the user the credentials belong to, or null
	 */
	protected abstract User findUser(Credentials credentials);

	@Override
	public abstract ServicePermission getServicePermission(String serviceClassName, String serviceMethodName);

	@Override
	public abstract Map<String, UiProfile> getUiProfileMap() throws AuthenticationException;

	@Override
	public User login(final Credentials credentials) throws AuthenticationException {
		// Only the user name is mandatory here; checking the password and the other fields is left
		// to findUser.
		if (credentials == null || credentials.getUser() == null) {
			throw new AuthenticationException(JWApplication.getI18nService().format(I18nConstants.MANDATORY_USER));
		}
		JWWorkSession workSession = JWApplication.getWorkSession();
		// Checked before the lookup, so no transaction is opened when there is no session to store
		// the user in.
		if (workSession == null) {
			throw new AuthenticationException(JWApplication.getI18nService().format(I18nConstants.SESSION_INVALID));
		}
		User user = executeInTransaction(new TransactionBlock<User>() {
			@Override
			public User run() throws Throwable {
				return findUser(credentials);
			}
		});
		// Every null result from findUser gets the same login-error message, whatever the reason.
		if (user == null) {
			throw new AuthenticationException(JWApplication.getI18nService().format(I18nConstants.SERVICE_LOGIN_ERROR));
		}
		// The user is stored only after it has been found, so a failed login leaves the session's
		// previous user in place.
		workSession.setUser(user);
		return user;
	}

	@Override
	public void logout() {
		JWWorkSession workSession = JWApplication.getWorkSession();
		if (workSession != null) {
			workSession.setUser(null);
		}
	}

	@Override
	public ServicePermission checkAuthorization(String serviceClassName, String methodName) throws AuthorizationException {
		ServicePermission permission = getServicePermission(serviceClassName, methodName);
		// With no permission configured, the policy alone decides and no logged user is needed.
		if (permission == null) {
			if (authorizationPolicy == ServiceAuthorizationPolicy.REFUSE_UNCONFIGURED_SERVICES) {
				throw new AuthorizationException(JWApplication.getI18nService().format(I18nConstants.SERVICE_NOT_AUTHORIZED, serviceClassName));
			}
			// A null result makes the proxy skip auditing and reset the service's audit id.
			return null;
		}
		// A configured permission always needs a logged user, even when the policy accepts
		// unconfigured services.
		User user = JWApplication.getLoggedUser();
		if (user == null) {
			throw new AuthorizationException(JWApplication.getI18nService().format(I18nConstants.SERVICE_NOT_AUTHENTICATED, serviceClassName));
		}
		// Example: a user in [admin] passes a permission listing [ops, admin]. The same user fails
		// when the permission lists no groups or a null list, because isAuthorized then returns
		// false.
		if (!user.isAuthorized(permission.getAuthorizedGroups())) {
			// A permission bound to a method gets a message naming the method; a permission for
			// the whole class names only the class.
			if (permission.getMethodName() != null) {
				throw new AuthorizationException(JWApplication.getI18nService().format(I18nConstants.METHOD_SERVICE_NOT_AUTHORIZED, serviceClassName, methodName));
			}
			throw new AuthorizationException(JWApplication.getI18nService().format(I18nConstants.SERVICE_NOT_AUTHORIZED, serviceClassName));
		}
		return permission;
	}

	public ServiceAuthorizationPolicy getAuthorizationPolicy() {
		return authorizationPolicy;
	}

	public void setAuthorizationPolicy(ServiceAuthorizationPolicy authorizationPolicy) {
		this.authorizationPolicy = authorizationPolicy;
	}
}
