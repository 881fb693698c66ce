package it.galderex.jwolf;

import it.galderex.jwolf.authorization.User;
import it.galderex.jwolf.exception.JWException;
import it.galderex.jwolf.service.ManagedServiceType;
import it.galderex.jwolf.service.ServiceType;
import it.galderex.jwolf.service.audit.EmptyAuditService;
import it.galderex.jwolf.service.audit.IAuditService;
import it.galderex.jwolf.service.authentication.ILoginService;
import it.galderex.jwolf.service.crud.AbstractCrudService;
import it.galderex.jwolf.service.crud.ICrudService;
import it.galderex.jwolf.service.i18n.I18nConstants;
import it.galderex.jwolf.service.i18n.I18nService;
import it.galderex.jwolf.service.i18n.MultipleResourceBundle;
import it.galderex.jwolf.service.i18n.ResourceBundleManager;
import it.galderex.jwolf.service.i18n.ResourceBundleService;
import it.galderex.jwolf.utils.IDestroyListener;

import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.reflections.Reflections;

/**
 * Process-wide static state: registered configurations, per-session work sessions keyed by the
 * session ID bound to the current thread, default services, and shutdown listeners.
 */
public class JWApplication
{
	protected static List<IJWConfiguration> configurationList = new LinkedList<IJWConfiguration>();

	/**
	 * Inheritable, so threads started after the ID is set see the same session ID.
	 */
	private static InheritableThreadLocal<String> threadSessionID = new InheritableThreadLocal<String>();
	private static Map<String, JWWorkSession>	workSessions	= Collections.synchronizedMap(new HashMap<String, JWWorkSession>());
	private static Timer						sessionWatcher;
	/**
	 * Seconds; a negative value disables expiry both on lookup and in the watcher.
	 */
	private static int							sessionTimeout	= -1;

	private static I18nService					defaultI18nService;
	private static IAuditService				defaultAuditService;
	private static final List<IDestroyListener> destroyListeners = new ArrayList<IDestroyListener>();

	private static final AtomicBoolean shutdownCalled = new AtomicBoolean();
	
	static
	{
		// Fallback i18n bundle in the JVM default locale, returned when no registered
		// configuration provides an I18nService.
		ResourceBundleManager i18nManager = new ResourceBundleManager(Locale.getDefault(), MultipleResourceBundle.DEFAULT_BUNDLE_NAME);
		ManagedServiceType<ResourceBundleService, ResourceBundleManager> i18nServiceType = ManagedServiceType.defineSingleton(
				ResourceBundleService.class, i18nManager);
		defaultI18nService = JWApplication.getService(i18nServiceType);

		defaultAuditService = new EmptyAuditService();
		
		LoggerContext context = (LoggerContext) LogManager.getContext();
		// A DefaultConfiguration means log4j found no configuration of its own, so the bundled
		// default XML is loaded instead.
		if (context.getConfiguration() instanceof DefaultConfiguration) {
			try {
				Configurator.initialize("configtest", JWApplication.class.getClassLoader(), JWApplication.class.getResource("/it/galderex/jwolf/resources/log4j2-default.xml").toURI());
			} catch (URISyntaxException e) {
				System.out.println("Unable to initialize the default logging configuration");
			}
		}
	}


	// PUBLIC METHODS ----------------------------------------------------------
	JWApplication()
	{

	}



	/**
	 * Chiamare sempre questo metodo per inizializzare JWolf
	 * {@link #init(String...)}
	 */
	public static void init(IJWConfiguration... configurations)
	{
		try
		{
			// Registro e chiamo l'inizializzazione
			for (IJWConfiguration conf : configurations)
			{
				// Registered before onInit because canConfigureLogger and
				// canConfigureAuthentication refuse configurations missing from configurationList.
				// A configuration whose onInit fails stays registered.
				configurationList.add(conf);

				logger().info("Initializing configuration: " + conf.getClass().getName() + "...");
				conf.onInit();
			}
		}
		catch (Exception e)
		{
			logger().error("Error during configuration initialization: " + e.toString());
			e.printStackTrace();
		}
	}



	public static void init()
	{
		// Delegates to the package-scanning variant.
		init("");
	}



	/**
	 * Chiamare sempre questo metodo per inizializzare JWolf oppure {@link #init(IJWConfiguration...)}
	 * 
	 * @param packagesToScan package in cui cercare le sottoclassi di JWConfiguration da istanziare e inizializzare
	 */
	public static void init(String... packagesToScan)
	{
		try
		{
			// Registro e chiamo l'inizializzazione
			for (String packageName : packagesToScan)
			{
				Reflections reflections = new Reflections(packageName);
				Set<Class<? extends JWConfiguration>> classes = reflections.getSubTypesOf(JWConfiguration.class);

				Iterator<Class<? extends JWConfiguration>> classIterator = classes.iterator();

				// Registration order follows the set's iteration order, and that order decides
				// which configuration wins in the service getters. A class found under two scanned
				// packages is registered twice.
				while (classIterator.hasNext())
				{
					// Needs a public no-argument constructor; an abstract subclass is skipped. A
					// failing constructor aborts the rest of the scan.
					Class<? extends JWConfiguration> confClass = classIterator.next();
					if (Modifier.isAbstract(confClass.getModifiers()))
						continue;
					IJWConfiguration iconf = (JWConfiguration) Class.forName(confClass.getName()).newInstance();
					init(iconf);
				}
			}
		}
		catch (Exception e)
		{
			logger().error("Error during configuration initialization: " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * False when no configuration is registered at all, or when any other registered configuration
	 * has already configured the logger. The caller itself is skipped, so it may reconfigure.
	 */
	static boolean canConfigureLogger(IJWConfiguration configuration)
	{
		if (configurationList.size() > 0)
		{
			for (IJWConfiguration registeredConf : configurationList)
			{
				if (registeredConf == configuration)
					continue;
				if (registeredConf.isLoggerConfigured())
				{
					logger().warn(String.format("Skipped logging system configuration from the class %s. The logging system was already configured by the class %s",
							configuration.getClass().getName(), registeredConf.getClass().getName()));
					return false;
				}
			}
			return true;
		}
		logger().error(String.format(
				"ERROR: A JWConfiguration (%s) is trying to configure the logging system without having been registered in JWolf!\n"
						+ "Please register it using JWApplication.init()", configuration.getClass().getName()));
		return false;
	}



	/**
	 * True only once the caller is reached in registration order and no earlier configuration has
	 * already configured authentication. An unregistered caller gets false.
	 */
	static boolean canConfigureAuthentication(IJWConfiguration configuration)
	{
		for (IJWConfiguration registeredConf : configurationList)
		{
			if (registeredConf == configuration)
				return true;
			if (registeredConf.isAuthenticationConfigured())
			{
				logger().warn(String.format("Skipped authentication system configuration from the class %s. The authentication system was already configured by the class %s",
						configuration.getClass().getName(), registeredConf.getClass().getName()));
				return false;
			}
		}
		logger().error(String.format(
				"ERROR: A JWConfiguration (%s) is triyng to configure the authentication system without having been registered in JWolf!\n"
						+ "Please register it using JWApplication.init()", configuration.getClass().getName()));
		return false;
	}



	// SERVICES ---------------------------------------------------------------- 

	/**
	 * @return Returns the loginService.
	 */
	public static ILoginService getLoginService()
	{
		// The first registered configuration with authentication wins; null when there is none.
		for (IJWConfiguration registeredConf : configurationList)
		{
			if (registeredConf.isAuthenticationConfigured())
			{
				return registeredConf.getLoginService();
			}
		}
		return null;
	}



	/**
	 * @return Returns the i18nService.
	 */
	public static I18nService getI18nService()
	{
		return getI18nService(null);
	}



	/**
	 * @return Returns the i18nService.
	 */
	public static I18nService getI18nService(Class<? extends IJWConfiguration> instance)
	{
		for (IJWConfiguration registeredConf : configurationList)
		{
			if (registeredConf.isI18nServiceConfigured())
			{
				if (instance == null)
					return registeredConf.getI18nService();
				else if (registeredConf.getClass().getName().equals(instance.getName()))
					return registeredConf.getI18nService();
			}
		}
		return defaultI18nService;
	}



	/**
	 * @return Returns the auditService.
	 */
	public static IAuditService getAuditService()
	{
		for (IJWConfiguration registeredConf : configurationList)
		{
			if (registeredConf.isAuditServiceConfigured())
			{
				return registeredConf.getAuditService();
			}
		}

		// Empty audit service when no registered configuration provides one.
		return defaultAuditService;
	}



	public static String getThreadSessionID()
	{
		return threadSessionID.get();
	}



	public static void setThreadSessionID(String sessionID)
	{
		setThreadSessionID(sessionID, Locale.getDefault());
	}



	/**
	 * Binds the ID to this thread and creates or refreshes its work session. A null ID only clears
	 * the binding.
	 */
	public static void setThreadSessionID(String sessionID, Locale locale)
	{
		threadSessionID.set(sessionID);
		if (sessionID != null)
		{
			JWWorkSession workSession = workSessions.get(sessionID), found = workSession;
			long currentTime = System.currentTimeMillis();
			// Timeout is in seconds, lastUsed in milliseconds: 1800 s gives a 1,800,000 ms limit.
			// An expired session is replaced by a new empty one, dropping its user and attributes.
			if (sessionTimeout >= 0 && workSession != null && (currentTime - workSession.getLastUsed()) > (sessionTimeout * 1000))
				workSession = null;
			if (workSession == null)
			{
				synchronized (workSessions)
				{
					// Another thread may have bound a new session to this ID meanwhile: that one is kept.
					workSession = workSessions.get(sessionID);
					if (workSession == null || workSession == found)
					{
						workSession = new JWWorkSession();
						workSessions.put(sessionID, workSession);
					}
				}
			}

			// Every call refreshes the activity time and overwrites the session locale.
			workSession.setLastUsed(currentTime);
			workSession.put(JWWorkSession.LOCALE, locale);
		}
	}



	/**
	 * Restituisce un servizio creato sulla base della conf iniettata tramite init, altrimenti, se esiste, quello di default.
	 * 
	 * @param serviceType può essere settato con un servizio di default o un servizio istanziato con la configurazione iniettata
	 * @return il servizio se correttamente definito, altrimenti null;
	 */
	public static <Q> Q getService(ManagedServiceType<Q, ?> serviceType)
	{
		if (serviceType == null)
		{
			logger().error("UNABLE TO CREATE THE SERVICE: WAS JWOLF CORRECTLY INITIALIZED? [JWApplication.init(...)]");
			return null;
		}
		return serviceType.createService();
	}



	/**
	 * Restituisce un servizio creato sulla base della conf iniettata tramite init, altrimenti, se esiste, quello di default.
	 * 
	 * @param serviceType can be set with a default service or a service
	 *            instance with the configuration injector
	 * @return il servizio se correttamente definito, altrimenti null;
	 */
	public static <Q> Q getService(ServiceType<Q> serviceType)
	{
		if (serviceType == null)
		{
			logger().error("UNABLE TO CREATE THE SERVICE: WAS JWOLF CORRECTLY INITIALIZED? [JWApplication.init(...)]");
			return null;
		}
		return serviceType.createService();
	}



	public static boolean existsServiceInstance(ServiceType<?> serviceType)
	{
		// Null type means no instance, without logging.
		if (serviceType == null)
		{
			return false;
		}
		return (serviceType.existsInstance());
	}



	/**
	 * Restituisce un servizio CRUD creato sulla base della conf iniettata tramite init, altrimenti, se esiste, quello di default.
	 * 
	 * @param serviceType può essere settato con un servizio di default o un servizio istanziato con la configurazione iniettata
	 * @return il servizio se correttamente definito, altrimenti null;
	 */
	public static <Q extends AbstractCrudService<?>, C> ICrudService<C> getCrudService(
			ManagedServiceType<Q, ?> serviceType, Class<C> crudClass)
	{
		if (serviceType == null)
		{
			logger().error("UNABLE TO CREATE THE SERVICE: WAS JWOLF CORRECTLY INITIALIZED? [JWApplication.init(...)]");
			return null;
		}
		return serviceType.createCrudService(crudClass);
	}



	public static JWWorkSession getWorkSession()
	{
		// Null when no ID is bound to the thread, or when the session was removed by the watcher.
		return (getThreadSessionID() != null) ? workSessions.get(getThreadSessionID()) : null;
	}



	public static User getLoggedUser()
	{
		JWWorkSession workSession = getWorkSession();
		return (workSession != null ? workSession.getUser() : null);
	}



	static public void assertLoggedUser()
	{
		User user = getLoggedUser();
		// Throws, with a localized message, when the current thread has no session or the session
		// has no user.
		if (user == null)
			throw new JWException(getI18nService().format(I18nConstants.SESSION_INVALID));
	}



	public static Logger logger()
	{
		return LogManager.getLogger();
	}



	/**
	 * Se settato un valore >=0, imposta il tempo in secondi di inattivita' (sessione Web) del gestore delle sessioni
	 */
	public static void setSessionTimeout(final int timeout)
	{
		// Each call cancels the previous watcher. Only a positive value starts a new one; zero
		// still expires sessions lazily in setThreadSessionID.
		sessionTimeout = timeout;
		if (sessionWatcher != null)
		{
			sessionWatcher.cancel();
		}
		if (timeout > 0)
		{
			TimerTask sessionWatcherTask = new TimerTask()
			{

				@Override
				public void run()
				{
					// Iterating a Collections.synchronizedMap requires holding its lock. Holding
					// it also keeps setThreadSessionID from inserting during the sweep.
					synchronized (workSessions)
					{
						try
						{

							Set<String> keySet = workSessions.keySet();
							Iterator<String> keys = keySet.iterator();
							while (keys.hasNext())
							{
								String chiave = keys.next();
								JWWorkSession ws = workSessions.get(chiave);
								if (ws == null || (System.currentTimeMillis() - ws.getLastUsed()) > (timeout * 1000))
								{
									// Removes the entry from workSessions through the key-set
									// view.
									keys.remove();
								}

							}
						}
						catch (Exception e)
						{

						}
					}
				}
			};

			// Daemon thread, so the watcher does not keep the JVM alive. It first runs after one
			// timeout period, e.g. 60 s, then every 60 s.
			sessionWatcher = new Timer(true);
			sessionWatcher.scheduleAtFixedRate(sessionWatcherTask, timeout * 1000, timeout * 1000);
		}
	}

	public static void addDestroyListener(IDestroyListener destroyListener) {
		// Null and already-present listeners, compared by equals, are ignored.
		if (destroyListener != null && !destroyListeners.contains(destroyListener)) {
			destroyListeners.add(destroyListener);
		}
	}

	public static void destroy()
	{
		// Only the first call proceeds, even if several threads call concurrently.
		if (!shutdownCalled.compareAndSet(false, true)) {
			logger().info("JWApplication.destroy() has already been called once.. skipping");
			return;
		}

		// The session watcher stops even with no configuration or a failing onDestroy.
		if (sessionWatcher != null)
		{
			logger().info("Stopping the session watcher...");
			sessionWatcher.cancel();
		}

		// First, call the onDestroy() method on all IJWConfiguration objects
		for (IJWConfiguration conf : configurationList)
		{
			logger().info("Destroying configuration: " + conf.getClass().getName() + "...");
			// An exception here skips the remaining configurations and all destroy listeners.
			conf.onDestroy();
		}

		// Second, call all DestroyListener objects
		for (IDestroyListener destroyListener : destroyListeners) {
			destroyListener.onDestroy();
		}
	}

}
