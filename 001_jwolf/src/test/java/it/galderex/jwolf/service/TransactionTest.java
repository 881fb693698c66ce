/*
 * Drives AbstractManagedService.executeInTransaction through RecordingManager, which logs begin,
 * commit and rollback to the shared events list, and through Block, which logs onSuccess and
 * onFailure. Each test compares events with the order the framework is expected to produce. Nested
 * blocks on one manager share one transaction. Several managers commit or roll back newest first.
 * A block's onFailure can replace the exception that is thrown.
 */
package it.galderex.jwolf.service;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.connection.AbstractManager;
import it.galderex.jwolf.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * executeInTransaction: commit, rollback, nesting, several managers and the block callbacks.
 */
public class TransactionTest {

	/**
	 * Static and cleared in setUp; every manager and block writes to this one list, so their
	 * interleaving can be checked.
	 */
	static final List<String> events = new ArrayList<String>();

	/** A manager that records what happens to its transactions. */
	public static class RecordingManager extends AbstractManager<String, String> {
		private final String name;

		public RecordingManager(String name) {
			this.name = name;
		}

		@Override
		protected void commit(String t) {
			events.add("commit " + name);
		}

		@Override
		protected void rollback(String t) {
			events.add("rollback " + name);
		}

		@Override
		protected String createSession() {
			return name;
		}

		@Override
		protected void closeSession(String s) {
		}

		@Override
		protected String _beginTransaction() {
			events.add("begin " + name);
			return name;
		}

		@Override
		public boolean isTransactional() {
			return true;
		}
	}

	public static class TxService extends AbstractManagedService<RecordingManager> {
		/**
		 * Exposes the protected executeInTransaction to the tests.
		 */
		public <A> A inTransaction(TransactionBlock<A> block) {
			return executeInTransaction(block);
		}
	}

	/** A block that records its callbacks. */
	static class Block extends TransactionBlock<String> {
		final String name;
		final Runnable body;

		Block(String name, Runnable body) {
			this.name = name;
			this.body = body;
		}

		@Override
		public String run() {
			if (body != null) {
				body.run();
			}
			return name;
		}

		@Override
		public void onSuccess(String ret) {
			events.add("success " + ret);
		}

		@Override
		public ServiceException onFailure(ServiceException se) {
			events.add("failure " + name);
			// Returning the exception unchanged means the caller receives the one that was thrown.
			return se;
		}
	}

	TxService serviceA;
	TxService serviceB;

	@Before
	public void setUp() {
		events.clear();
		// Two local services, each with its own manager, named A and B in the events.
		serviceA = JWApplication.getService(ManagedServiceType.defineLocal(TxService.class, new RecordingManager("A")));
		serviceB = JWApplication.getService(ManagedServiceType.defineLocal(TxService.class, new RecordingManager("B")));
	}

	@Test
	public void commitThenSuccessCallback() {
		assertEquals("one", serviceA.inTransaction(new Block("one", null)));
		// Order: begin, commit, then onSuccess with the value run returned.
		assertEquals(List.of("begin A", "commit A", "success one"), events);
	}

	@Test
	public void failureRollsBackAndWrapsTheCause() {
		final IllegalStateException cause = new IllegalStateException("boom");
		try {
			serviceA.inTransaction(new Block("one", () -> {
				throw cause;
			}));
			fail();
		} catch (ServiceException e) {
			// A non-ServiceException from run is wrapped in a ServiceException with "Service
			// error." and the original as its cause; onFailure runs before the rollback.
			assertSame(cause, e.getCause());
			assertEquals("Service error.", e.getMessage());
		}
		assertEquals(List.of("begin A", "failure one", "rollback A"), events);
	}

	@Test
	public void nestedBlocksShareOneTransaction() {
		// The inner block on the same service joins the outer transaction: A begins and commits
		// once, then the success callbacks run outer first.
		serviceA.inTransaction(new Block("outer", () -> serviceA.inTransaction(new Block("inner", null))));
		assertEquals(List.of("begin A", "commit A", "success outer", "success inner"), events);

		events.clear();
		try {
			serviceA.inTransaction(new Block("outer", () -> serviceA.inTransaction(new Block("inner", () -> {
				throw new ServiceException("inner fails");
			}))));
			fail();
		} catch (ServiceException e) {
			// A ServiceException passes through unwrapped; onFailure runs innermost first, then A
			// rolls back once.
			assertEquals("inner fails", e.getMessage());
		}
		assertEquals(List.of("begin A", "failure inner", "failure outer", "rollback A"), events);
	}

	@Test
	public void severalManagersCommitNewestFirstAndRollBackTogether() {
		serviceA.inTransaction(new Block("outer", () -> serviceB.inTransaction(new Block("inner", null))));
		// B begins inside A's transaction; at the end B commits before A, and only then do the
		// success callbacks run.
		assertEquals(List.of("begin A", "begin B", "commit B", "commit A", "success outer", "success inner"), events);

		events.clear();
		try {
			serviceA.inTransaction(new Block("outer", () -> {
				serviceB.inTransaction(new Block("inner", null));
				throw new ServiceException("late failure");
			}));
			fail();
		} catch (ServiceException e) {
			assertEquals("late failure", e.getMessage());
		}
		// The inner block completed, but when the outer block fails its onFailure runs first, both
		// managers roll back newest first, and the inner block's onFailure comes last.
		assertEquals(List.of("begin A", "begin B", "failure outer", "rollback B", "rollback A", "failure inner"), events);
	}

	@Test
	public void onFailureReplacesTheException() {
		final ServiceException replacement = new ServiceException("replaced");
		try {
			serviceA.inTransaction(new TransactionBlock<Void>() {
				@Override
				public Void run() {
					throw new ServiceException("original");
				}

				@Override
				public ServiceException onFailure(ServiceException se) {
					// Whatever onFailure returns is what gets thrown, so it can replace the
					// original exception.
					return replacement;
				}
			});
			fail();
		} catch (ServiceException e) {
			assertSame(replacement, e);
		}
	}
}
