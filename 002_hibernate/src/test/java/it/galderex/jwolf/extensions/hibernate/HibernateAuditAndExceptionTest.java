/*
 * Uses the shared Hibernate fixture. With a thread session whose user is set, creating and then
 * updating a customer writes two audit rows holding the id and the changed fields, while a
 * creation with no session writes none. It also installs HibernateExceptionConverterService on the
 * customer service and checks the messages for a constraint violation and for a missing eagerly
 * loaded row.
 */
package it.galderex.jwolf.extensions.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.authorization.User;
import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.extensions.hibernate.entity.Customer;
import it.galderex.jwolf.extensions.hibernate.exception.HibernateExceptionConverterService;
import it.galderex.jwolf.model.AuditLogDTO;
import it.galderex.jwolf.service.AbstractManagedService;
import it.galderex.jwolf.service.crud.ICrudService;

import java.util.List;

import org.junit.Test;

/**
 * Audit rows written by HibernateAuditService with HibernateAuditSerializer, and the localized
 * messages of HibernateExceptionConverterService.
 */
public class HibernateAuditAndExceptionTest extends HibernateTestSupport {

	@Test
	public void auditRowsOnlyWithALoggedUser() throws Exception {
		JWApplication.setThreadSessionID("audited");
		User user = new User();
		user.setId("tester");
		JWApplication.getWorkSession().setUser(user);
		Customer frank = customer("Frank", null, 1, null);
		frank.setName("Franco");
		customers().update(frank);
		JWApplication.setThreadSessionID(null);

		ICrudService<AuditLogDTO> logs = JWApplication.getCrudService(crudType, AuditLogDTO.class);
		List<AuditLogDTO> rows = logs.readAll();
		assertEquals(2, rows.size());
		String id = "[id=" + frank.getId() + "]";
		assertEquals("CREATE SUCCESS", rows.get(0).getOperation());
		assertEquals(Customer.class.getName(), rows.get(0).getElementName());
		assertEquals("tester", rows.get(0).getUserId());
		// A create records the id and null as its change list; the update lists each changed field
		// with its old and new value.
		assertEquals(id + ", null", rows.get(0).getActivity());
		assertEquals("UPDATE SUCCESS", rows.get(1).getOperation());
		assertEquals(id + ", [name=from 'Frank' to 'Franco']", rows.get(1).getActivity());

		// Created after the session was cleared, so there is no logged user and the log stays at
		// two rows.
		customer("Gina", null, 1, null);
		assertEquals(2, logs.readAll().size());
	}

	@Test
	public void constraintViolationAndObjectNotFoundAreLocalized() throws Exception {
		ICrudService<Customer> customers = customers();
		((AbstractManagedService<?>) (Object) customers).setExceptionConverterService(new HibernateExceptionConverterService());
		// The first Hugo is stored; a second with the same name breaks a constraint, and the
		// converter appends the localized violation text to the service message.
		customer("Hugo", null, 1, null);
		try {
			customers.create(new Customer("Hugo", null, 2, null));
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Service error.\nConstraint ") && e.getMessage().contains(" violated: "));
		}

		// a row whose eagerly loaded referrer does not exist
		sql("SET REFERENTIAL_INTEGRITY FALSE");
		// Referential integrity is off only for this insert, so the row can point at a referrer
		// 999 that does not exist; reading the row then fails when that referrer is loaded.
		sql("insert into APPT_CUSTOMER (id, name, referrer) values (?, ?, ?)", 500L, "Orphan", 999L);
		sql("SET REFERENTIAL_INTEGRITY TRUE");
		try {
			customers.readOne(500L);
			fail();
		} catch (ServiceException e) {
			assertEquals("Service error.\nNo " + Customer.class.getName() + " found with identifier 999.", e.getMessage());
		}
	}
}
