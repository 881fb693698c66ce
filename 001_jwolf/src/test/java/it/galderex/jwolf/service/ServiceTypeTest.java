/*
 * Checks the three instance modes of ManagedServiceType through JWApplication.getService and
 * existsServiceInstance. A local type gives a new object on every call and is never recorded. A
 * singleton type gives one shared object, created on first use. A per-user-session type gives one
 * object per thread session ID. getCrudService picks a crud specialization by entity class, and a
 * reused singleton crud service comes back with a reset context.
 */
package it.galderex.jwolf.service;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.connection.NullManager;
import it.galderex.jwolf.extensions.ram.connection.RamManager;
import it.galderex.jwolf.extensions.ram.service.RamCrudService;
import it.galderex.jwolf.fixture.People;
import it.galderex.jwolf.fixture.Person;
import it.galderex.jwolf.service.crud.ICrudService;

import org.junit.Test;

/**
 * The service modes of ManagedServiceType, crud services and their specializations.
 */
public class ServiceTypeTest {

	/**
	 * next counts calls on one object, so its value shows whether two getService calls returned
	 * the same instance.
	 */
	public static class Counter extends AbstractManagedService<NullManager> {
		private int count;

		public int next() {
			return ++count;
		}
	}

	public static class SpecialCrud extends RamCrudService {
	}

	@Test
	public void localSingletonAndPerSessionModes() {
		ManagedServiceType<Counter, NullManager> local = ManagedServiceType.defineLocal(Counter.class, NullManager.getInstance());
		assertNotSame(JWApplication.getService(local), JWApplication.getService(local));
		// Local instances are not tracked, so existsServiceInstance is still false after two
		// creations.
		assertFalse(JWApplication.existsServiceInstance(local));

		ManagedServiceType<Counter, NullManager> singleton = ManagedServiceType.defineSingleton(Counter.class, NullManager.getInstance());
		assertFalse(JWApplication.existsServiceInstance(singleton));
		JWApplication.getService(singleton).next();
		assertTrue(JWApplication.existsServiceInstance(singleton));
		// The first next on the singleton returned 1, so getting it again and calling next yields
		// 2.
		assertEquals(2, JWApplication.getService(singleton).next());

		ManagedServiceType<Counter, NullManager> perSession = ManagedServiceType.definePerUserSession(Counter.class, NullManager.getInstance());
		JWApplication.setThreadSessionID("first");
		Counter firstCounter = JWApplication.getService(perSession);
		assertSame(firstCounter, JWApplication.getService(perSession));
		assertTrue(JWApplication.existsServiceInstance(perSession));
		// Under a new session ID the per-session type has no instance yet; going back to "first"
		// returns the original counter.
		JWApplication.setThreadSessionID("second");
		assertFalse(JWApplication.existsServiceInstance(perSession));
		assertNotSame(firstCounter, JWApplication.getService(perSession));
		JWApplication.setThreadSessionID("first");
		assertSame(firstCounter, JWApplication.getService(perSession));
	}

	@Test
	public void crudServiceSpecializationAndSingletonReuse() {
		RamManager manager = new RamManager(new People());
		ManagedServiceType<RamCrudService, RamManager> type = ManagedServiceType.defineLocal(RamCrudService.class, manager);
		// SpecialCrud is registered for Person only, so Person gets SpecialCrud and String gets
		// plain RamCrudService; both contexts record the requested class.
		type.addCrudSpecialization(SpecialCrud.class, Person.class);
		ICrudService<Person> special = JWApplication.getCrudService(type, Person.class);
		assertEquals(SpecialCrud.class, special.getClass());
		assertEquals(Person.class, special.getCrudContext().getCrudClass());
		ICrudService<String> plain = JWApplication.getCrudService(type, String.class);
		assertEquals(RamCrudService.class, plain.getClass());
		assertEquals(String.class, plain.getCrudContext().getCrudClass());

		ManagedServiceType<RamCrudService, RamManager> singleton = ManagedServiceType.defineSingleton(RamCrudService.class, manager);
		assertFalse(JWApplication.existsServiceInstance(singleton));
		ICrudService<Person> crud = JWApplication.getCrudService(singleton, Person.class);
		assertTrue(JWApplication.existsServiceInstance(singleton));
		// An audit id is set on the context before the singleton is fetched again.
		crud.getCrudContext().setAuditId(7);
		ICrudService<Person> again = JWApplication.getCrudService(singleton, Person.class);
		assertSame(crud, again);
		// a reused crud service starts from a clean context
		assertEquals(0, again.getCrudContext().getAuditId());
		assertEquals(Person.class, again.getCrudContext().getCrudClass());
		// The same singleton type yields a different instance for another entity class.
		assertNotSame(crud, JWApplication.getCrudService(singleton, String.class));
	}

	@Test
	public void nullTypeGivesNoService() {
		// The cast selects the generic getService; a null type gives null, and
		// existsServiceInstance(null) gives false.
		assertNull(JWApplication.getService((ManagedServiceType<Counter, NullManager>) null));
		assertFalse(JWApplication.existsServiceInstance(null));
	}
}
