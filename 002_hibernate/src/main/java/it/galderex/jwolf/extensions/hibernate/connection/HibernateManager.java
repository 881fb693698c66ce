package it.galderex.jwolf.extensions.hibernate.connection;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.connection.AbstractManager;
import it.galderex.jwolf.exception.ManagerException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.persistence.Entity;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.cfg.NamingStrategy;
import org.reflections.Reflections;
import org.xml.sax.EntityResolver;

/**
 * This class provide basic utility to start up Hibernate.<br>
 * You must call {@link #init(String)} at startup, before using all management methods.
 */
public class HibernateManager extends AbstractManager<Session, Transaction> {

	private static final String THREAD_SESSION_CONTEXT_TYPE = "thread";

	protected SessionFactory sessionFactory;

	protected Configuration hibConf;

	protected NamingStrategy namingStrategy;

	protected EntityResolver entityResolver;

	protected String[] packageToScan;

	protected boolean useHibernateThreadSessionContext = false;

	/**
	 * Empty constructor; one of the init methods must be called afterwards
	 */
	public HibernateManager() {
	}

	/**
	 * Overloaded contructor
	 * 
	 */
	public HibernateManager(String confFileName) {
		// The constructors run init immediately, so packageToScan and namingStrategy are still
		// null at that point. Annotated-class scanning and a custom naming strategy only take
		// effect with the empty constructor, then the setters, then an init call.
		init(getUrl(confFileName, HibernateManager.class.getClassLoader()), null, null, HibernateManager.class.getClassLoader());
	}

	/**
	 * Overloaded contructor
	 * 
	 */
	public HibernateManager(String confFileName, Properties extraProperties) {
		init(getUrl(confFileName, HibernateManager.class.getClassLoader()), null, extraProperties, HibernateManager.class.getClassLoader());
	}

	/**
	 * Overloaded contructor
	 * 
	 */
	public HibernateManager(String confFileName, String mappingFile, ClassLoader classLoader) {
		init(getUrl(confFileName, classLoader), mappingFile, null, classLoader);
	}

	/**
	 * Overloaded contructor
	 * 
	 */
	public HibernateManager(String confFileName, String mappingFile, Properties extraProperties, ClassLoader classLoader) {
		init(getUrl(confFileName, classLoader), mappingFile, extraProperties, classLoader);
	}

	/**
	 * Overloaded contructor
	 * 
	 */
	public HibernateManager(URL confUrl) {
		init(confUrl, null, null, HibernateManager.class.getClassLoader());
	}

	/**
	 * Overloaded contructor
	 * 
	 */
	public HibernateManager(URL confUrl, Properties extraProperties) {
		init(confUrl, null, extraProperties, HibernateManager.class.getClassLoader());
	}

	/**
	 * Overloaded contructor
	 * 
	 */
	public HibernateManager(URL confUrl, String mappingFile, ClassLoader classLoader) {
		init(confUrl, mappingFile, null, classLoader);
	}

	/**
	 * Overloaded contructor
	 * 
	 */
	public HibernateManager(URL xmlResourceUrl, String mappingFileName, Properties extraProperties, ClassLoader classLoader) {
		init(xmlResourceUrl, mappingFileName, extraProperties, classLoader);
	}

	/**
	 * Overloaded init
	 * 
	 */
	public void init(String confFileName) {
		init(getUrl(confFileName, HibernateManager.class.getClassLoader()), null, null, HibernateManager.class.getClassLoader());
	}

	/**
	 * Overloaded init
	 * 
	 */
	public void init(String confFileName, Properties extraProperties) {
		init(getUrl(confFileName, HibernateManager.class.getClassLoader()), null, extraProperties, HibernateManager.class.getClassLoader());
	}

	/**
	 * Overloaded init
	 * 
	 */
	public void init(String confFileName, String mappingFile, ClassLoader classLoader) {
		init(getUrl(confFileName, classLoader), mappingFile, null, classLoader);
	}

	/**
	 * Overloaded init
	 * 
	 */
	public void init(String confFileName, String mappingFile, Properties extraProperties, ClassLoader classLoader) {
		init(getUrl(confFileName, classLoader), mappingFile, extraProperties, classLoader);
	}

	/**
	 * Overloaded init
	 * 
	 */
	public void init(URL confUrl) {
		init(confUrl, null, null, HibernateManager.class.getClassLoader());
	}

	/**
	 * Overloaded init
	 * 
	 */
	public void init(URL confUrl, Properties extraProperties) {
		init(confUrl, null, extraProperties, HibernateManager.class.getClassLoader());
	}

	/**
	 * Overloaded init
	 * 
	 */
	public void init(URL confUrl, String mappingFile, ClassLoader classLoader) {
		init(confUrl, mappingFile, null, classLoader);
	}

	/**
	 * A missing resource yields null. init then logs, returns, and leaves sessionFactory unset, so
	 * every later session call depends on a subsequent successful init.
	 */
	protected URL getUrl(String confFileName, ClassLoader classLoader) {
		URL resource = classLoader.getResource(confFileName);
		if (resource == null) {
			JWApplication.logger().error("Unable to find Hibernate configuration resource: " + confFileName);
			return null;
		}
		return resource;
	}

	/**
	 * Entry point for application init
	 * 
	 */
	public void init(URL xmlResourceUrl, String mappingFileName, Properties extraProperties, ClassLoader classLoader) {
		if (xmlResourceUrl == null) {
			JWApplication.logger().error("Hibernate was not initialized, invalid configuration file");
			return;
		}

		try {
			// The order is fixed. Annotated classes go in first, then the XML configuration, then
			// extraProperties, so their values replace same-named keys from the file. Mapping
			// resources and the naming strategy must all be applied before buildFactory.
			hibConf = createConfiguration();
			if (entityResolver != null)
				hibConf.setEntityResolver(entityResolver);
			configureFactory(xmlResourceUrl, classLoader);

			if (extraProperties != null)
				hibConf.addProperties(extraProperties);
			if (mappingFileName != null)
				hibConf.addResource(mappingFileName, classLoader);

			if (namingStrategy != null)
				// if not null set up custom naming strategy (this instruction
				// must occur before buildFactory() method invocation
				hibConf.setNamingStrategy(namingStrategy);

			buildFactory();
		} catch (HibernateException he) {
			JWApplication.logger().error("Error loading Hibernate configuration file: " + xmlResourceUrl, he);
			throw new ManagerException(he.getMessage(), he);
		} catch (ManagerException me) {
			// ManagerException from createConfiguration is already wrapped, so it is passed on
			// unchanged. It must be caught before the generic Exception clause.
			throw me; // rethrown as is, without wrapping it again
		} catch (Exception e) {
			JWApplication.logger().error("Generic error loading Hibernate configuration file: " + xmlResourceUrl, e);
			throw new ManagerException(e.getMessage(), e);
		}
	}

	/**
	 * Based on the packageToScan property, this method will setup
	 * annotated configuration class
	 * 
	 * @return the new Hibernate configuration
	 */
	protected Configuration createConfiguration() {
		try {

			Configuration configuration = new Configuration();

			// With no packages set, no scanning happens. An empty array also adds nothing.
			if (packageToScan != null) {
				List<Class<?>> classList = getAnnotatedClassToConfigure();
					for (Class<?> classToAdd : classList) {
					configuration.addAnnotatedClass(classToAdd);
				}
			}

			return configuration;
		} catch (Exception ex) {
			throw new ManagerException(ex.getMessage(), ex);
		}

	}

	/**
	 * Each package is scanned separately and the results are concatenated without removing
	 * duplicates. Overlapping packages can therefore list the same entity class more than once.
	 */
	private List<Class<?>> getAnnotatedClassToConfigure() throws ClassNotFoundException, IOException {

		List<Class<?>> classList = new ArrayList<Class<?>>();
		for (String packageScan : packageToScan) {
			Reflections reflections = new Reflections(packageScan);
			Set<Class<?>> annotated = reflections.getTypesAnnotatedWith(Entity.class);
			classList.addAll(annotated);

		}
		return classList;
	}

	/**
	 * Sets the packages scanned for {@link Entity} annotated classes
	 * 
	 * @param packageToScan the packages to scan
	 *            
	 */
	public void setPackageToScan(String... packageToScan) {
		this.packageToScan = packageToScan;
	}

	/**
	 * Builds the Session Factory
	 */
	protected void buildFactory() {
		// Check the current session context. This is used by the thread safe so
		// I can get the current session or either create one.
		if (THREAD_SESSION_CONTEXT_TYPE.equals(hibConf.getProperties().getProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS))) {
			// Property set to 'thread' so thread safe current session
			// functionality is
			// used.
			useHibernateThreadSessionContext = true;
		}
		sessionFactory = hibConf.buildSessionFactory();
	}

	/**
	 * Configures the Factory using a file or any other configuration mechanism. Subclasses may override this method.
	 *
	 * @param xmlResourceUrl
	 *            Location of the configuration resource
	 */
	@SuppressWarnings("unused")
	protected void configureFactory(URL xmlResourceUrl, ClassLoader classLoader) {
		hibConf.configure(xmlResourceUrl);
	}

	/**
	 * Return the current entity resolver of Hibernate manager
	 */
	public EntityResolver getEntityResolver() {
		return hibConf.getEntityResolver();
	}

	/**
	 * Set an entity resolver for the hibernate configuration, used from the next init on
	 */
	public void setEntityResolver(EntityResolver resolver) {
		this.entityResolver = resolver;
	}

	public void setNamingStrategy(NamingStrategy namingStrategy) {
		this.namingStrategy = namingStrategy;
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * With the thread context enabled, the factory's current session is used. The per-thread
	 * fallback below runs when the flag is off or that call returns null.
	 */
	@Override
	public synchronized Session getSession() {
		Session ret = null;
		if (useHibernateThreadSessionContext) {
			ret = sessionFactory.getCurrentSession();
		}
		if (ret == null) {
			ret = super.getSession();
			// A closed or disconnected session is replaced with a fresh one and stored for the
			// thread, so later calls on this thread reuse it.
			if (!ret.isConnected() || !ret.isOpen()) {
				ret = createSession();
				thread_session.set(ret);
			}

		}
		return ret;
	}

	@Override
	protected Session createSession() {
		return sessionFactory.openSession();
	}

	@Override
	protected Transaction _beginTransaction() {
		// This goes through getSession so the transaction starts on the same session callers
		// obtain from this manager.
		return getSession().beginTransaction();
	}

	@Override
	protected void closeSession(Session ts) {
		if (ts != null)
			ts.close();
	}

	@Override
	protected void commit(Transaction t) {
		if (t != null)
			t.commit();
	}

	@Override
	protected void rollback(Transaction t) {
		if (t != null)
			t.rollback();
	}

	/**
	 * Requires a successful init; sessionFactory is otherwise unset.
	 */
	public void shutdown() {
		sessionFactory.close();
	}

	public boolean isTransactional() {
		return true;
	}

}
