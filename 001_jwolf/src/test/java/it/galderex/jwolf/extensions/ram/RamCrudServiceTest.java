/*
 * Runs ICrudService operations on a RamCrudService backed by an XMLManager that reads people.xml
 * from the classpath. The assertions pin the four people in the fixture. p2 and p4 are 45, p1 is
 * also at least 30, and p3 is the youngest. p4 sorts before p2 by name.
 */
package it.galderex.jwolf.extensions.ram;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.extensions.ram.connection.RamManager;
import it.galderex.jwolf.extensions.ram.service.RamCrudService;
import it.galderex.jwolf.extensions.xml.connection.XMLManager;
import it.galderex.jwolf.fixture.People;
import it.galderex.jwolf.fixture.Person;
import it.galderex.jwolf.service.IExecution;
import it.galderex.jwolf.service.ManagedServiceType;
import it.galderex.jwolf.service.crud.ICrudService;
import it.galderex.jwolf.utils.criteria.Order;
import it.galderex.jwolf.utils.criteria.Pagination;
import it.galderex.jwolf.utils.criteria.Restrictions;
import it.galderex.jwolf.utils.criteria.Sorting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * CRUD on the RAM store, loaded from an XML stream.
 */
public class RamCrudServiceTest {

	ICrudService<Person> crud;

	@Before
	public void setUp() {
		// A new manager and local service type are built for every test, so each test starts from
		// a store loaded from the resource.
		XMLManager manager = new XMLManager(getClass().getResourceAsStream("/people.xml"), People.class);
		ManagedServiceType<RamCrudService, XMLManager> type = ManagedServiceType.defineLocal(RamCrudService.class, manager);
		crud = JWApplication.getCrudService(type, Person.class);
	}

	/**
	 * Keeps the order of the list, so the assertions check ordering as well as membership.
	 */
	static List<String> ids(List<Person> people) {
		List<String> ids = new ArrayList<String>();
		for (Person person : people) {
			ids.add(person.getId());
		}
		return ids;
	}

	@Test
	public void createReadUpdateDelete() {
		Person eva = new Person("p5", "Eva", 52);
		// create returns the stored object's id, and readOne returns the same instance rather than
		// a copy.
		assertEquals("p5", crud.create(eva));
		assertSame(eva, crud.readOne("p5"));

		eva.setName("Eva Maria");
		crud.update(eva);
		assertEquals("Eva Maria", crud.readOne("p5").getName());
		assertEquals(5, crud.readAll().size());

		crud.delete(eva);
		assertNull(crud.readOne("p5"));
		assertEquals(4, crud.readAll().size());
	}

	@Test
	public void duplicateIdIsRefused() {
		try {
			// p1 is already in the store, so create throws ServiceException and the count stays at
			// 4.
			crud.create(new Person("p1", "Other", 1));
			fail();
		} catch (ServiceException e) {
			assertEquals("Object already saved", e.getMessage());
		}
		assertEquals(4, crud.readAll().size());
	}

	@Test
	public void readWithCriteriaPagesAndSorting() {
		assertEquals(List.of("p2", "p4"), ids(crud.read(Restrictions.eq("age", 45))));
		assertEquals(List.of("p1", "p2", "p4"), ids(crud.read(List.of(Restrictions.ge("age", 30)))));

		// The results show the first argument is a start index and the second a page size: (1, 2)
		// returns indexes 1 and 2, p2 and p3, and (3, 2) returns only p4 because nothing follows
		// it. getTotalSize reports all 4 matches.
		Pagination page = new Pagination(1, 2);
		// The cast picks the overload that takes a list of restrictions; null means no
		// restriction.
		assertEquals(List.of("p2", "p3"), ids(crud.read((List) null, page)));
		assertEquals(4, page.getTotalSize());
		assertEquals(List.of("p4"), ids(crud.read((List) null, new Pagination(3, 2))));

		Sorting<Person> sorting = new Sorting<Person>();
		sorting.addField("age", Order.DESC);
		sorting.addField("name", Order.ASC);
		// Sorting by age descending puts p4 and p2 first; they are both 45, so the name ascending
		// decides that p4 comes before p2.
		assertEquals(List.of("p4", "p2", "p1", "p3"), ids(crud.read((List) null, null, sorting)));
		// a sorted page is a slice of the sorted result
		assertEquals(List.of("p2", "p1"), ids(crud.read((List) null, new Pagination(1, 2), sorting)));
	}

	@Test
	public void scrollReadStopsWhenTheExecutionSaysSo() {
		final List<String> seen = new ArrayList<String>();
		// scrollRead passes each match to process and stops when it returns false. After p1 the
		// size is 1 and it returns true; after p2 the size is 2 and it returns false, so p3 and p4
		// are never visited.
		crud.scrollRead(Restrictions.isNotNull("name"), null, new IExecution<Object>() {
			public boolean process(Object person) {
				seen.add(((Person) person).getId());
				return seen.size() < 2;
			}

			public int getExportedRows() {
				return seen.size();
			}
		});
		assertEquals(List.of("p1", "p2"), seen);
	}

	@Test
	public void storeWithoutDataReadsNothing() {
		// A RamManager built without data backs an empty store: readAll is empty and readOne
		// returns null instead of throwing.
		ManagedServiceType<RamCrudService, RamManager> type = ManagedServiceType.defineLocal(RamCrudService.class, new RamManager());
		ICrudService<Person> empty = JWApplication.getCrudService(type, Person.class);
		assertTrue(empty.readAll().isEmpty());
		assertNull(empty.readOne("p1"));
	}
}
