package it.galderex.jwolf.extensions.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import it.galderex.jwolf.exception.ManagerException;
import it.galderex.jwolf.extensions.hibernate.connection.HibernateManager;
import it.galderex.jwolf.extensions.hibernate.entity.Customer;
import it.galderex.jwolf.extensions.hibernate.entity.Purchase;
import it.galderex.jwolf.model.AuditLogDTO;

import java.util.Properties;

import org.hibernate.SessionFactory;
import org.junit.Test;

/**
 * The manager built from a cfg file, with package scan, extra properties and the naming strategy;
 * the table and sequence names the strategies give.
 */
public class HibernateManagerTest extends HibernateTestSupport {

	@Test
	public void managerFromCfgFileWithPackageScanExtraPropertiesAndNamingStrategy() throws Exception {
		SessionFactory factory = manager.getSessionFactory();
		assertNotNull("scanned", factory.getClassMetadata(Customer.class));
		assertNotNull("scanned", factory.getClassMetadata(Purchase.class));
		assertNotNull("mapped in the file", factory.getClassMetadata(AuditLogDTO.class));
		// the extra URL replaced the file's: the schema is in that database, '$' replaced by the prefix
		String tables = "select count(*) from information_schema.tables where table_name = ?";
		assertEquals(1L, sql(tables, "APPT_CUSTOMER"));
		assertEquals(1L, sql(tables, "APPT_PURCHASE"));
		// sequence prefix: target_table up to "T_", then "S" or the given suffix_sequence
		String sequences = "select count(*) from information_schema.sequences where sequence_name = ?";
		assertEquals(1L, sql(sequences, "APPS_CUSTOMER"));
		assertEquals(1L, sql(sequences, "APPQ_PURCHASE"));
	}

	@Test
	public void missingFileLeavesNoFactoryAndBadPropertiesThrow() {
		assertNull(new HibernateManager("missing.cfg.xml").getSessionFactory());
		Properties bad = new Properties();
		bad.setProperty("hibernate.dialect", "no.such.Dialect");
		try {
			new HibernateManager("hibernate.cfg.xml", bad);
			fail();
		} catch (ManagerException e) {
			// expected
		}
	}
}
