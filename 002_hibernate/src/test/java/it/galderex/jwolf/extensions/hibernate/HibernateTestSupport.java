/*
 * Starts JWolf once per test class the way an application does. JWApplication.init runs
 * TestConfiguration.onInit, which builds the HibernateManager and stores it and the local crud
 * type in static fields that every helper reads. Before each test, emptyTables clears all rows.
 * The helpers then create entities through crud services obtained from JWApplication, and sql()
 * queries the same H2 database over plain JDBC.
 */
package it.galderex.jwolf.extensions.hibernate;

import static org.junit.Assert.assertNotNull;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.JWConfiguration;
import it.galderex.jwolf.exception.ConfigurationException;
import it.galderex.jwolf.extensions.hibernate.connection.HibernateManager;
import it.galderex.jwolf.extensions.hibernate.entity.Customer;
import it.galderex.jwolf.extensions.hibernate.entity.Purchase;
import it.galderex.jwolf.extensions.hibernate.service.HibernateAuditService;
import it.galderex.jwolf.extensions.hibernate.service.HibernateCrudService;
import it.galderex.jwolf.extensions.hibernate.strategy.TableNameStrategy;
import it.galderex.jwolf.service.ManagedServiceType;
import it.galderex.jwolf.service.crud.ICrudService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Joins JWolf as an application does (a JWConfiguration registered with JWApplication.init) on an
 * in-memory H2 database, and empties the tables before each test.
 */
public abstract class HibernateTestSupport {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the JDBC
	 * connections opened by sql() see the schema Hibernate created.
	 */
	static final String URL = "jdbc:h2:mem:jwolf;DB_CLOSE_DELAY=-1";

	/**
	 * Set by onInit and null until JWApplication.init has run.
	 */
	static HibernateManager manager;
	/**
	 * The crud type customers() and purchases() obtain their services through.
	 */
	static ManagedServiceType<HibernateCrudService, HibernateManager> crudType;

	/**
	 * The application's configuration: a manager from hibernate.cfg.xml with package scan, extra
	 * properties and a table prefix, and the Hibernate audit service.
	 */
	public static class TestConfiguration extends JWConfiguration {
		@Override
		public void onInit() throws ConfigurationException {
			manager = new HibernateManager();
			manager.setPackageToScan("it.galderex.jwolf.extensions.hibernate.entity");
			manager.setNamingStrategy(new TableNameStrategy("app"));
			Properties extra = new Properties();
			// Points Hibernate at the same URL that sql() opens, in place of any URL in the cfg
			// file.
			extra.setProperty("hibernate.connection.url", URL);
			manager.init("hibernate.cfg.xml", extra);
			crudType = ManagedServiceType.defineLocal(HibernateCrudService.class, manager);
			// The audit service is a singleton on the same manager, so its log table must be
			// emptied with the others.
			configureAudit(JWApplication.getService(ManagedServiceType.defineSingleton(HibernateAuditService.class, manager)));
		}

		@Override
		public void onDestroy() {
			// Called through JWApplication.destroy in the class teardown.
			manager.shutdown();
		}
	}

	@BeforeClass
	public static void init() {
		JWApplication.init(new TestConfiguration());
		// A manager that failed to build a factory fails the whole class here, before any test
		// runs.
		assertNotNull(manager.getSessionFactory());
	}

	@AfterClass
	public static void destroy() {
		JWApplication.destroy();
	}

	@Before
	public void emptyTables() {
		Session session = manager.getSessionFactory().openSession();
		session.beginTransaction();
		session.createQuery("delete from AuditLogDTO").executeUpdate();
		// Purchases go first since they refer to customers.
		session.createQuery("delete from Purchase").executeUpdate();
		// Customers refer to each other through referrer, so the links are cleared before the rows
		// can be deleted.
		session.createQuery("update Customer set referrer = null").executeUpdate();
		session.createQuery("delete from Customer").executeUpdate();
		session.getTransaction().commit();
		session.close();
	}

	static ICrudService<Customer> customers() {
		return JWApplication.getCrudService(crudType, Customer.class);
	}

	static ICrudService<Purchase> purchases() {
		return JWApplication.getCrudService(crudType, Purchase.class);
	}

	/**
	 * A null birth date is stored as null. The returned entity carries the id that create
	 * assigned.
	 */
	static Customer customer(String name, String birthDate, Integer score, Customer referrer) throws ParseException {
		Customer c = new Customer(name, birthDate == null ? null : date(birthDate), score, referrer);
		customers().create(c);
		return c;
	}

	static Purchase purchase(String code, int amount, int discount, Customer customer) {
		Purchase p = new Purchase(code, amount, discount, customer);
		purchases().create(p);
		return p;
	}

	/** Runs a statement with its parameters on the test database over plain JDBC: the first column of a query, else null. */
	static Object sql(String statement, Object... params) throws SQLException {
		try (Connection con = DriverManager.getConnection(URL, "sa", ""); PreparedStatement ps = con.prepareStatement(statement)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			// execute returns false for an update or DDL statement, which has no result set, so
			// null is returned.
			if (!ps.execute())
				return null;
			ResultSet rs = ps.getResultSet();
			// Only the first column of the first row is read, and null is returned when there are
			// no rows.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	static Date date(String text) throws ParseException {
		// A new format is created on each call, and the text is parsed as midnight in the default
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd").parse(text);
	}
}
