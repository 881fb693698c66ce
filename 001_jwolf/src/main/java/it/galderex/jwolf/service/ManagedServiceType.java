/*
 * Builds service instances for one service class and manager, choosing by ServiceMode whether each
 * call makes a new instance, reuses one held in serviceSingletons, reuses one stored in the
 * current work session, or returns a remote proxy. Every locally built instance gets the manager
 * injected, may come from a specialized class registered for a crud class, and then has
 * afterPropertiesSet called.
 */
package it.galderex.jwolf.service;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWWorkSession;
import it.galderex.jwolf.connection.AbstractManager;
import it.galderex.jwolf.service.crud.AbstractCrudService;
import it.galderex.jwolf.service.crud.ICrudService;

import java.util.HashMap;

/**
 * Descrive un particolare tipo di servizio che utilizza un manager
 * 
 * @see AbstractManagedService
 */
public final class ManagedServiceType<S, M extends AbstractManager<?, ?>> extends ServiceType<S> {

    /**
     * Maps a crud class to the service subclass built instead of serviceClass for that crud class;
     * registering the same crud class again replaces the earlier entry.
     */
    private HashMap<Class<?>, Class<? extends S>> crudSpecializationMap = new HashMap<Class<?>, Class<? extends S>>();
    private M manager;

    protected ManagedServiceType(Class<S> serviceClass, M manager, ServiceMode serviceMode) {
        super();
        this.manager = manager;
        init(serviceClass, serviceMode);
    }

    /**
     * The three factories differ only in the mode; the bounds require the manager M to be a
     * subtype of the manager type P that the service accepts.
     */
    public static <Q extends AbstractManagedService<P>, P extends AbstractManager<?, ?>, M extends P> ManagedServiceType<Q, M> defineLocal(
            Class<Q> serviceClass, M manager) {
        return new ManagedServiceType<Q, M>(serviceClass, manager, ServiceMode.LOCAL);
    }

    public static <Q extends AbstractManagedService<P>, P extends AbstractManager<?, ?>, M extends P> ManagedServiceType<Q, M> definePerUserSession(
            Class<Q> serviceClass, M manager) {
        return new ManagedServiceType<Q, M>(serviceClass, manager, ServiceMode.LOCAL_PER_SESSION);
    }

    public static <Q extends AbstractManagedService<P>, P extends AbstractManager<?, ?>, M extends P> ManagedServiceType<Q, M> defineSingleton(
            Class<Q> serviceClass, M manager) {
        return new ManagedServiceType<Q, M>(serviceClass, manager, ServiceMode.LOCAL_SINGLETON);
    }

    public M getManager() {
        return manager;
    }

    /**
     * Crea una istanza di servizio il cui manager e' utilizzato per definire
     * l'ambito del servizio crud
     * 
     * @param <C> tipo della classe crud
     * @param crudClass la classe gestita dal servizio crud
     * @return il servizio crud
     */
    public <C> ICrudService<C> createCrudService(Class<C> crudClass) {
        // Unchecked cast: it holds only if the class actually built, serviceClass or a
        // specialization, implements ICrudService.
        return (ICrudService<C>) createService(crudClass);
    }

    @Override
    public S createService() {
        return createService(null);
    }

    /**
     * Synchronized so two threads can't both miss the singleton lookup and store two instances
     * under one key. Any creation exception is logged and null is returned, as it is for an
     * unhandled mode.
     */
    private synchronized S createService(Class<?> crudClass) {
        S ret = null;
        try {
            switch (serviceMode) {
                case LOCAL_SINGLETON:
                    ret = createSingletonInstance(String.valueOf(hashCode()), serviceSingletons, crudClass);
                    break;
                case LOCAL_PER_SESSION:
                    JWWorkSession workSession = JWApplication.getWorkSession();
                    // The work session is passed where a HashMap is expected, so each user session
                    // keeps its own instance under this prefixed key.
                    ret = createSingletonInstance("USER_SESSION_SERVICE_" + hashCode(), workSession, crudClass);
                    break;
                case LOCAL:
                    ret = createInstance(crudClass);
                    break;
                case CONNECT_REMOTE:
                    ret = remoteConnector.createProxyInstance();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            JWApplication.logger().error("Unable to create service instance: " + serviceClass, e);
        }
        return ret;
    }

    /**
     * Example: with hashCode 42 and crud class com.x.Foo the key is "42_com.x.Foo"; with no crud
     * class it is just "42", so one type holds a separate instance per crud class.
     */
    private S createSingletonInstance(String keyPrefix, HashMap singletonMap, Class<?> crudClass)
            throws InstantiationException, IllegalAccessException {
        S ret = getSingletonInstance(keyPrefix, singletonMap, crudClass);
        if (ret == null) {
            ret = createInstance(crudClass);
            singletonMap.put(crudClass != null ? keyPrefix + '_' + crudClass.getName() : keyPrefix, ret);
        }
        return ret;
    }

    private S getSingletonInstance(String keyPrefix, HashMap singletonMap, Class<?> crudClass) {
        if (crudClass != null) {
            keyPrefix = keyPrefix + '_' + crudClass.getName();
        }
        S ret = (S) singletonMap.get(keyPrefix);
        // A reused crud singleton has its context cleared and retargeted to the requested crud
        // class, dropping what the previous caller left in it.
        if (ret != null && crudClass != null) {
            ((ICrudService<?>) ret).getCrudContext().clear();
            ((ICrudService<?>) ret).getCrudContext().setCrudClass(crudClass);
        }
        return ret;
    }

    @Override
    protected S createInstance() throws InstantiationException, IllegalAccessException {
        return createInstance(null);
    }

    private S createInstance(Class<?> crudClass) throws InstantiationException, IllegalAccessException {
        Class<? extends S> instanceClass = null;
        if (crudClass != null) {
            instanceClass = crudSpecializationMap.get(crudClass);
        }
        if (instanceClass == null) {
            instanceClass = serviceClass;
        }
        S ret = null;
        // Without a login service the class is built by reflection, which needs an accessible
        // no-argument constructor.
        if (JWApplication.getLoginService() != null) {
            ret = createProxyInstance(instanceClass);
        } else {
            ret = instanceClass.newInstance();
        }
        ((AbstractManagedService) ret).setManager(manager);
        // The manager and crud class are set before afterPropertiesSet so that hook can rely on
        // both.
        if (crudClass != null && ret instanceof AbstractCrudService) {
            ((AbstractCrudService<?>) ret).getCrudContext().setCrudClass(crudClass);
        }
        ((AbstractService) ret).afterPropertiesSet();
        return ret;
    }

    @SuppressWarnings("NullableProblems")
    public void addCrudSpecialization(Class<? extends S> specializedServiceClass, Class<?>... crudClasses) {
        // Null entries among the crud classes are skipped rather than stored as a key.
        for (Class<?> crudClass : crudClasses) {
            if (crudClass != null) {
                crudSpecializationMap.put(crudClass, specializedServiceClass);
            }
        }
    }
}
