/*
 * Runs HibernateCrudService against the rows that seed writes, reaching it through the customers()
 * and purchases() helpers of HibernateTestSupport. JUnit runs the superclass's emptyTables before
 * seed, so every test starts from the same three customers and three purchases. The customers form
 * a referral chain of Alice, then bob, then Carol. Customer results are compared as sorted names,
 * so the order of a read does not matter. Purchase results are compared as codes in the order they
 * were read, so sorting and paging can be checked.
 */
package it.galderex.jwolf.extensions.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import it.galderex.jwolf.extensions.hibernate.entity.Customer;
import it.galderex.jwolf.extensions.hibernate.entity.Purchase;
import it.galderex.jwolf.extensions.hibernate.service.HibernateCrudService;
import it.galderex.jwolf.service.IExecution;
import it.galderex.jwolf.service.crud.ICrudService;
import it.galderex.jwolf.utils.criteria.Criterion;
import it.galderex.jwolf.utils.criteria.Order;
import it.galderex.jwolf.utils.criteria.Pagination;
import it.galderex.jwolf.utils.criteria.Restrictions;
import it.galderex.jwolf.utils.criteria.Sorting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.junit.Before;
import org.junit.Test;

/**
 * CRUD, criteria, pages, sorting, scrollRead and join fields of HibernateCrudService on H2.
 */
public class HibernateCrudServiceTest extends HibernateTestSupport {

	/**
	 * Kept because tests need Alice's generated id and use her as a referrer.
	 */
	private Customer alice;

	@Before
	public void seed() throws Exception {
		// Seed values the expected results come from. Alice has score 10 and no referrer, bob has
		// 20 and Alice as referrer, and Carol has no score and bob as referrer. The purchases are
		// A-1 (amount 5, discount 5) and A-2 (8, 2) of Alice, and B-1 (7, 3) of bob.
		alice = customer("Alice", "1990-05-01", 10, null);
		// The lowercase name is what the case-insensitive criteria below are checked against, for
		// example ieq "BOB" finds only bob.
		Customer bob = customer("bob", "2000-01-31", 20, alice);
		customer("Carol", "2010-12-24", null, bob);
		purchase("A-1", 5, 5, alice);
		purchase("A-2", 8, 2, alice);
		purchase("B-1", 7, 3, bob);
	}

	@Test
	public void createReadOneUpdateAndDelete() throws Exception {
		Customer dan = new Customer("Dan", date("1980-02-03"), 1, alice);
		// The returned key must equal the id that create also set on the entity.
		Object id = customers().create(dan);
		assertEquals(dan.getId(), id);
		Customer read = customers().readOne((Serializable) id);
		assertEquals("Dan", read.getName());

		read.setName("Daniel");
		customers().update(read);
		// Only "score" is written, so the name "ignored" and the null referrer and birth date must
		// leave the stored values alone. The asserts below check exactly that.
		Customer patch = new Customer("ignored", null, 2, null);
		patch.setId(dan.getId());
		customers().update(patch, Arrays.asList("score"));
		read = customers().readOne(dan.getId());
		assertEquals("Daniel", read.getName());
		assertEquals(Integer.valueOf(2), read.getScore());
		assertEquals("Alice", read.getReferrer().getName());
		assertEquals(date("1980-02-03"), read.getBirthDate());

		// a partial update keeps the lazy many-to-one it did not load
		Purchase purchase = purchase("D-1", 1, 0, read);
		// The null code and customer must not be written, because only "amount" is listed.
		Purchase amount = new Purchase(null, 9, 0, null);
		amount.setId(purchase.getId());
		purchases().update(amount, Arrays.asList("amount"));
		ICrudService<Purchase> joined = purchases();
		// Join fields are set on this service's context, so the read below goes through the same
		// reference.
		joined.getCrudContext().setJoinFields("customer");
		assertEquals("Daniel", joined.readOne(purchase.getId()).getCustomer().getName());

		// The purchase is deleted first because its row refers to the customer.
		purchases().delete(purchase);
		customers().delete(read);
		// readOne gives null for a key with no row.
		assertNull(customers().readOne(dan.getId()));
	}

	@Test
	public void readWithEveryCriterionType() {
		// The score is given as the text "10", and the case still expects it to match the Integer
		// 10.
		Map<String, Object> aliceFields = new LinkedHashMap<String, Object>();
		aliceFields.put("name", "Alice");
		aliceFields.put("score", "10");
		// Each pair is the expected sorted names and a criterion. String order puts capitals
		// first, so ne "Alice" reads as "Carol,bob". isNotNull "referrer" finds bob and Carol, and
		// isEmpty "purchases" finds only Carol.
		Object[][] cases = {
				{ "Alice", Restrictions.eq("name", "Alice") },
				{ "bob", Restrictions.ieq("name", "BOB") },
				{ "Carol,bob", Restrictions.ne("name", "Alice") },
				{ "Alice,Carol", Restrictions.ineq("name", "BOB") },
				{ "bob", Restrictions.ge("score", 20) },
				{ "bob", Restrictions.gt("score", 10) },
				{ "Alice", Restrictions.le("score", 10) },
				{ "Alice", Restrictions.lt("score", 20) },
				{ "Alice", Restrictions.between("score", 5, 15) },
				{ "Alice,Carol", Restrictions.in("name", Arrays.asList("Alice", "Carol")) },
				{ "Alice,bob", Restrictions.in("score", "10", "20") },
				{ "Carol", Restrictions.isNull("score") },
				{ "Carol,bob", Restrictions.isNotNull("referrer") },
				{ "Carol", Restrictions.isEmpty("purchases") },
				{ "Alice,bob", Restrictions.isNotEmpty("purchases") },
				{ "Alice", Restrictions.begins("name", "Al") },
				{ "bob", Restrictions.ibegins("name", "BO") },
				{ "Carol", Restrictions.ends("name", "ol") },
				{ "bob", Restrictions.iends("name", "OB") },
				{ "Alice", Restrictions.contains("name", "li") },
				{ "Carol", Restrictions.icontains("name", "AR") },
				{ "Alice", Restrictions.and(Restrictions.ge("score", 10), Restrictions.lt("score", 20)) },
				{ "Alice,Carol", Restrictions.or(Restrictions.eq("name", "Alice"), Restrictions.isNull("score")) },
				{ "Carol,bob", Restrictions.not(Restrictions.eq("name", "Alice")) },
				{ "Alice", Restrictions.allEq(aliceFields) },
				// dates given as text, in the patterns of HibernateUtils
				{ "bob", Restrictions.eq("birthDate", "2000-01-31") },
				{ "Alice,bob", Restrictions.between("birthDate", "19900101", "2000-01-31 00:00:00") },
				// joined properties
				{ "Alice", Restrictions.eq("purchases.code", "A-2") },
				{ "bob", Restrictions.eq("referrer.name", "Alice") } };
		// The criterion type name is the message, so a failure shows which type broke.
		for (Object[] c : cases)
			assertEquals(((Criterion) c[1]).getType().name(), c[0], names(customers().read((Criterion) c[1])));

		// This combines a two-level join path with a plain field. Only B-1 belongs to a customer
		// (bob) whose referrer is Alice.
		Map<String, Object> twoLevels = new LinkedHashMap<String, Object>();
		twoLevels.put("customer.referrer.name", "Alice");
		twoLevels.put("code", "B-1");
		// neField keeps A-2 (8 ≠ 2) and B-1 (7 ≠ 3). eqField keeps only A-1 (5 = 5).
		Object[][] purchaseCases = {
				{ "A-1", Restrictions.eqField("amount", "discount") },
				{ "A-2,B-1", Restrictions.neField("amount", "discount") },
				{ "B-1", Restrictions.eq("customer.name", "bob") },
				{ "A-1,A-2", Restrictions.ibegins("customer.name", "al") },
				{ "B-1", Restrictions.eq("customer.referrer.name", "Alice") },
				{ "B-1", Restrictions.allEq(twoLevels) } };
		for (Object[] c : purchaseCases)
			assertEquals(((Criterion) c[1]).getType().name(), c[0], codes(purchases().read((Criterion) c[1])));
	}

	@Test
	public void readPagesWithCountOrThresholdAndSorting() {
		Sorting<Purchase> sorting = new Sorting<Purchase>();
		// customer.name DESC puts bob before Alice, then code ASC orders Alice's purchases, which
		// gives B-1, A-1, A-2.
		sorting.addField("customer.name", Order.DESC);
		sorting.addField("code", Order.ASC);
		assertEquals("B-1,A-1,A-2", codes(purchases().read((Criterion) null, null, sorting)));

		// The first argument is a row offset, not a page index: offset 1 with size 2 skips B-1 and
		// returns A-1 and A-2. The count gives the total of 3.
		Pagination page = new Pagination(1, 2);
		assertEquals("A-1,A-2", codes(purchases().read((Criterion) null, page, sorting)));
		assertEquals(3, page.getTotalSize());

		// a threshold of 0 skips the count: the total is the offset plus the rows read
		ICrudService<Purchase> service = purchases();
		((HibernateCrudService) (Object) service).setCountThreshold(0);
		// Offset 2 leaves one row, A-2, so the total is 2 + 1 = 3 without any count.
		page = new Pagination(2, 2);
		assertEquals("A-2", codes(service.read(Restrictions.isNotNull("code"), page, sorting)));
		assertEquals(3, page.getTotalSize());
		// a full page keeps all its rows, and the total tells that a next page exists
		page = new Pagination(0, 2);
		assertEquals("B-1,A-1", codes(service.read(Restrictions.isNotNull("code"), page, sorting)));
		assertEquals(3, page.getTotalSize());
	}

	@Test
	public void scrollReadStopsWhenTheExecutionReturnsFalse() {
		// Records each element the execution receives, so the assert can show where scrolling
		// stopped.
		final List<Object> seen = new ArrayList<Object>();
		Sorting<Purchase> sorting = new Sorting<Purchase>();
		sorting.addField("code", Order.ASC);
		purchases().scrollRead(Restrictions.isNotNull("code"), sorting, new IExecution<Object>() {
			@Override
			public boolean process(Object element) {
				seen.add(element);
				// This returns true after A-1 and false after A-2, so B-1 is never passed in.
				return seen.size() < 2;
			}

			@Override
			public int getExportedRows() {
				return seen.size();
			}
		});
		assertEquals("A-1,A-2", codes(seen));
	}

	@Test
	public void readOneWithJoinFields() {
		Purchase first = purchases().read(Restrictions.eq("code", "A-1")).get(0);
		// Without join fields the lazy customer comes back as an uninitialized proxy.
		assertFalse(Hibernate.isInitialized(purchases().readOne(first.getId()).getCustomer()));
		ICrudService<Purchase> service = purchases();
		service.getCrudContext().setJoinFields("customer");
		// the key is converted to the identifier's type
		Purchase joined = service.readOne(String.valueOf(first.getId()));
		assertEquals("Alice", joined.getCustomer().getName());

		ICrudService<Customer> customers = customers();
		// The one-to-many collection is lazy by default in JPA, so it is not loaded here.
		assertFalse(Hibernate.isInitialized(customers.readOne(alice.getId()).getPurchases()));
		customers.getCrudContext().setJoinFields("purchases");
		// With "purchases" joined, Alice's collection is loaded and holds A-1 and A-2.
		assertEquals(2, customers.readOne(alice.getId()).getPurchases().size());
	}

	private static String names(List<Customer> list) {
		List<String> names = new ArrayList<String>();
		for (Customer c : list)
			names.add(c.getName());
		// Sorting makes the string independent of the order the rows were read in.
		Collections.sort(names);
		return String.join(",", names);
	}

	private static String codes(List<?> list) {
		List<String> codes = new ArrayList<String>();
		// The list is typed List<?> so that the Object list filled by scrollRead can be passed
		// too; each element is cast to Purchase.
		for (Object p : list)
			codes.add(((Purchase) p).getCode());
		return String.join(",", codes);
	}
}
