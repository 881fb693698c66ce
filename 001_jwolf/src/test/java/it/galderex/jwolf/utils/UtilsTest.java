/*
 * Checks the utility classes. DateUtils business days are tested over weekends and holidays,
 * NumUtils over parsing and rounding, and the thread-safe formats over concurrency and locales.
 * ReflUtils is tested on id look-up by annotation and on class location, and EnumUtils on reading
 * a constant by name, key or value. Nested fixtures supply annotated id holders and a
 * KeyValueEnum, and day builds midnight dates in the default time zone so they equal what the
 * parsers return.
 */
package it.galderex.jwolf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.galderex.jwolf.exception.JWException;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.persistence.Id;
import javax.xml.bind.annotation.XmlID;

import org.junit.Test;

/**
 * DateUtils business days, NumUtils, the thread-safe formats, ReflUtils id look-up and EnumUtils.
 */
public class UtilsTest {

	/** Id annotated with @Id on the field. */
	public static class FieldId {
		/**
		 * The annotation is only on the private field, so the look-up has to find it among the
		 * declared fields rather than the getters.
		 */
		@Id
		private Long id = 7L;

		public Long getId() {
			return id;
		}
	}

	/** Inherits its annotated id field. */
	public static class SubFieldId extends FieldId {
	}

	/** Id annotated with @XmlID on the getter. */
	public static class GetterId {
		public String getCode() {
			return "c1";
		}

		/**
		 * Only this getter is annotated, so the id name comes from getKey as key, not from
		 * getCode.
		 */
		@XmlID
		public String getKey() {
			return "k1";
		}
	}

	/** Enum read by name, key or value. */
	public enum Color implements KeyValueEnum {
		/**
		 * RED's value is the text BLUE, so readEnum("BLUE") returning BLUE shows that a name match
		 * wins over a value match.
		 */
		RED(1, "BLUE"), BLUE(2, "Blu");

		private final Integer key;
		private final String value;

		Color(Integer key, String value) {
			this.key = key;
			this.value = value;
		}

		public Serializable getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	/** Midnight of the day, month 1-based, default time zone. */
	private static Date day(int year, int month, int dayOfMonth) {
		// GregorianCalendar months are zero-based, hence month - 1; hours, minutes and seconds
		// stay at zero.
		return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
	}

	@Test
	public void isBusinessDayWeekendsAndHolidays() {
		// A Friday, then the Saturday and Sunday after it; the next two cases are fixed national
		// holidays.
		assertTrue(DateUtils.isBusinessDay(day(2024, 12, 27)));
		assertFalse(DateUtils.isBusinessDay(day(2024, 12, 28)));
		assertFalse(DateUtils.isBusinessDay(day(2024, 12, 29)));
		assertFalse(DateUtils.isBusinessDay(day(2024, 12, 25)));
		assertFalse(DateUtils.isBusinessDay(day(2025, 4, 25)));
		// Ferragosto 2021 falls on a Sunday and moves to Monday
		assertFalse(DateUtils.isBusinessDay(day(2021, 8, 16)));
		assertTrue(DateUtils.isBusinessDay(day(2021, 8, 17)));
	}

	@Test
	public void addDaysToBusinessDateWithinAWeek() {
		// Three business days forward from a Monday reach that Thursday; two days back from
		// Thursday reach Tuesday, compared through getDayStart so only the day counts.
		assertEquals(day(2024, 12, 19), DateUtils.addDaysToBusinessDate(day(2024, 12, 16), 3));
		assertEquals(day(2024, 12, 17), DateUtils.getDayStart(DateUtils.addDaysToBusinessDate(day(2024, 12, 19), -2)));
		Date start = day(2024, 12, 21);
		// Zero days returns the very same Date instance, even from a Saturday, so no business-day
		// adjustment is made.
		assertSame(start, DateUtils.addDaysToBusinessDate(start, 0));
	}

	/** Expects the fix reported for DateUtils.addDaysToBusinessDate (the day reached is tested). */
	@Test
	public void addDaysToBusinessDateSkipsWeekendsAndHolidays() {
		assertEquals(day(2024, 12, 23), DateUtils.addDaysToBusinessDate(day(2024, 12, 20), 1));
		assertEquals(day(2024, 12, 27), DateUtils.addDaysToBusinessDate(day(2024, 12, 24), 1));
		assertEquals(day(2024, 12, 20), DateUtils.getDayStart(DateUtils.addDaysToBusinessDate(day(2024, 12, 23), -1)));
		assertEquals(day(2024, 12, 24), DateUtils.getDayStart(DateUtils.addDaysToBusinessDate(day(2024, 12, 27), -1)));
	}

	/** Expects the fix reported for DateUtils.isBusinessDay (holidays matched by day). */
	@Test
	public void isBusinessDayMatchesHolidaysByDay() {
		assertFalse(DateUtils.isBusinessDay(new GregorianCalendar(2024, 11, 25, 10, 30).getTime()));
		// 1 May 2021 is a Saturday, moved to Friday 30 April
		assertFalse(DateUtils.isBusinessDay(day(2021, 4, 30)));
	}

	@Test
	public void numUtils() {
		// Tokens are trimmed and non-numeric ones such as x are dropped; the separator is a regex,
		// hence the escaped pipe.
		assertEquals(Arrays.asList(1L, 2L, 3L), NumUtils.longListFromString("1, 2,x, 3", ","));
		assertEquals(Arrays.asList(4L, 5L), NumUtils.longListFromString("4|5", "\\|"));
		assertTrue(NumUtils.longListFromString(null, ",").isEmpty());
		assertEquals(42L, NumUtils.longFromText("42", -1));
		// A decimal text is not a long, so the fallback -1 comes back; a null text also gives the
		// fallback.
		assertEquals(-1L, NumUtils.longFromText("4.2", -1));
		assertEquals(7L, NumUtils.longFromText(null, 7));
		// Ties go upward: 1.25 at one decimal gives 1.3 and -1.25 gives -1.2; a negative place
		// count on 7.6 yields 8.
		assertEquals(1.3f, NumUtils.round(1.25f, 1), 0f);
		assertEquals(8f, NumUtils.round(7.6f, -1), 0f);
		assertEquals(1234.57d, NumUtils.round(1234.5678d, 2), 0d);
		assertEquals(-1.2d, NumUtils.round(-1.25d, 1), 0d);
	}

	@Test
	public void dateFormatIsThreadConfined() throws Exception {
		assertEquals("05/03/2024", ThreadSafeDateFormat.format(day(2024, 3, 5), ThreadSafeDateFormat.FORMAT_DATE_DD_MM_YYYY));
		assertEquals(day(2024, 3, 5), ThreadSafeDateFormat.parse("20240305", ThreadSafeDateFormat.FORMAT_DATE_YYYY_MM_DD));
		// Four threads each round-trip their own date 500 times through format and parse with the
		// same pattern; any mismatch makes that future return false.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
			for (int t = 0; t < 4; t++) {
				final Date date = day(2000 + t, t + 1, t + 10);
				results.add(pool.submit(new Callable<Boolean>() {
					public Boolean call() throws Exception {
						String pattern = ThreadSafeDateFormat.FORMAT_DATE_DD_MM_YYYY_HHMMSS;
						for (int i = 0; i < 500; i++) {
							if (!date.equals(ThreadSafeDateFormat.parse(ThreadSafeDateFormat.format(date, pattern), pattern))) {
								return false;
							}
						}
						return true;
					}
				}));
			}
			for (Future<Boolean> result : results) {
				// The timeout keeps a stuck worker from hanging the run; shutdownNow in finally
				// stops the pool on every path.
				assertTrue(result.get(20, TimeUnit.SECONDS));
			}
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	public void decimalFormatUsesTheLocale() throws Exception {
		assertEquals("1.234,50", ThreadSafeDecimalFormat.format(1234.5, "#,##0.00", Locale.ITALY));
		assertEquals("1,234.50", ThreadSafeDecimalFormat.format(1234.5, "#,##0.00", Locale.US));
		assertEquals(1234.5, ThreadSafeDecimalFormat.parse("1.234,5", "#,##0.00", Locale.ITALY).doubleValue(), 0d);
	}

	/** Expects the fix reported for ThreadSafeDecimalFormat's cache key (the whole locale). */
	@Test
	public void decimalFormatTellsCountriesApart() {
		assertEquals("1.234,5", ThreadSafeDecimalFormat.format(1234.5, "#,##0.0", Locale.GERMANY));
		assertEquals("1\u2019234.5", ThreadSafeDecimalFormat.format(1234.5, "#,##0.0", new Locale("de", "CH")));
	}

	@Test
	public void idLookup() {
		// For SubFieldId the annotated field is found on the superclass, and its value 7 is read.
		assertEquals("id", ReflUtils.getIdFieldName(FieldId.class));
		assertEquals(7L, ReflUtils.getUniqueId(new SubFieldId()));
		assertEquals("key", ReflUtils.getIdFieldName(GetterId.class));
		assertEquals("k1", ReflUtils.getUniqueId(new GetterId()));
		try {
			ReflUtils.getIdFieldName(Color.class);
			fail();
		} catch (JWException expected) {
		}
	}

	@Test
	public void classLocationUnderADirectoryWithASpace() throws Exception {
		// Copies the compiled class under a directory whose path holds a space. It is loaded with
		// a null parent loader so the copy is the one found, and classLocation must then match the
		// copy's canonical path.
		String name = IDestroyListener.class.getName().replace('.', '/') + ".class";
		Path dir = Files.createTempDirectory("jwolf").resolve("with space");
		Path copy = dir.resolve(name);
		Files.createDirectories(copy.getParent());
		try (InputStream in = IDestroyListener.class.getResourceAsStream("/" + name)) {
			Files.copy(in, copy);
		}
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, null)) {
			assertEquals(copy.toFile().getCanonicalPath(), ReflUtils.classLocation(loader.loadClass(IDestroyListener.class.getName())));
		}
	}

	@Test
	public void readEnum() {
		// A constant is found by name, by its key as text (1 gives RED) or by its value; names
		// match case-sensitively, so red throws.
		assertSame(Color.BLUE, EnumUtils.readEnum("BLUE", Color.values()));
		assertSame(Color.RED, EnumUtils.readEnum("1", Color.values()));
		assertSame(Color.BLUE, EnumUtils.readEnum("Blu", Color.values()));
		try {
			EnumUtils.readEnum("red", Color.values());
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
