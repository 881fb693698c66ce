package it.galderex.jwolf.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All calculations use GregorianCalendar with the default time zone and locale.
 */
public class DateUtils {

	/**
	 * Holiday lists cached per year, filled lazily by isBusinessDay under a lock on this map.
	 */
	private static Map<Integer, List<Date>> computedDates = new HashMap<Integer, List<Date>>();

	/**
	 * Keeps the calendar day of data and replaces only the time of day.
	 */
	public static GregorianCalendar createCalendar(Date data, int hour, int minute, int second, int millisecond) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(data);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, millisecond);
		return cal;
	}

	public static Date getDayStart(Date data) {

		if (data != null)
			return createCalendar(data, 0, 0, 0, 0).getTime();

		return null;
	}

	/**
	 * Returns the Calendar constants SUNDAY=1 through SATURDAY=7.
	 */
	public static int getDayOfWeek(Date data) {

		Calendar cal = new GregorianCalendar();
		cal.setTime(data);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public static Date getDayEnd(Date data) {
		return createCalendar(data, 23, 59, 59, 999).getTime();
	}

	/**
	 * Index 0 holds the current year, then the years going backwards. For example, 3 gives the
	 * current year and the two before it, as strings. Zero or a negative count gives null.
	 */
	public static String[] createLastYearsArray(int numberOfYears) {
		if (numberOfYears <= 0)
			return null;

		String[] ret = new String[numberOfYears];

		GregorianCalendar cal = new GregorianCalendar();
		int currentYear = cal.get(Calendar.YEAR);

		for (int i = 0; i < numberOfYears; i++) {
			ret[i] = String.valueOf(currentYear--);
		}

		return ret;
	}

	public static Date addDaysToDate(Date dateIn, int numberOfDays) {
		return addDaysToDate(dateIn, numberOfDays, Calendar.DAY_OF_MONTH);
	}

	/**
	 * The time of day is reset first: to midnight when moving forward, to 23:59:59.999 when moving
	 * back, and left unchanged for zero. type can be any Calendar field, so the unit need not be
	 * days.
	 */
	public static Date addDaysToDate(Date dateIn, int numberOfDays, int type) {

		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(dateIn);
		if (numberOfDays > 0) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		} else if (numberOfDays < 0) {
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
		}
		cal.add(type, numberOfDays);

		return cal.getTime();
	}

	/**
	 * Moves a Saturday back to Friday and a Sunday forward to Monday. Other days are returned
	 * unchanged.
	 */
	private static Date offsetForWeekend(Calendar baseCal) {

		Date returnDate = baseCal.getTime();

		if (baseCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			returnDate = DateUtils.getDayStart(DateUtils.addDaysToDate(returnDate, -1));
		else if (baseCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			returnDate = DateUtils.addDaysToDate(returnDate, +1);

		return returnDate;
	}

	private static Date calculateFloatingHoliday(int nth, int dayOfWeek, int year, int month) {

		GregorianCalendar baseCal = createCalendar(new Date(), 0, 0, 0, 0);

		baseCal.set(year, month + (nth <= 0 ? 1 : 0), 1);
		// add one more month if nth is negative

		Date baseDate = baseCal.getTime();
		int baseDayOfWeek = baseCal.get(Calendar.DAY_OF_WEEK);

		// calculate days forward to nth weekday
		int fwd = dayOfWeek - baseDayOfWeek;
		return DateUtils.addDaysToDate(baseDate, fwd + (nth - (fwd >= 0 ? 1 : 0)) * 7);
	}

	/**
	 * Fixed-date holidays of the given year. A holiday falling on a weekend is moved to the
	 * adjacent weekday.
	 */
	private static List<Date> getOfflimitDates(int year) {

		List<Date> offlimitDates = new ArrayList<Date>();
		GregorianCalendar baseCalendar = createCalendar(new Date(), 0, 0, 0, 0);

		// Capodanno
		baseCalendar.set(year, Calendar.JANUARY, 1);
		offlimitDates.add(offsetForWeekend(baseCalendar));
		// Epifania
		baseCalendar.set(year, Calendar.JANUARY, 6);
		offlimitDates.add(offsetForWeekend(baseCalendar));
		// Ognissanti
		baseCalendar.set(year, Calendar.NOVEMBER, 1);
		offlimitDates.add(offsetForWeekend(baseCalendar));
		// Natale
		baseCalendar.set(year, Calendar.DECEMBER, 25);
		offlimitDates.add(offsetForWeekend(baseCalendar));
		// Santo Stefano
		baseCalendar.set(year, Calendar.DECEMBER, 26);
		offlimitDates.add(offsetForWeekend(baseCalendar));
		// Immacolata Concezione
		baseCalendar.set(year, Calendar.DECEMBER, 8);
		offlimitDates.add(offsetForWeekend(baseCalendar));
		// Festa della Repubblica
		baseCalendar.set(year, Calendar.JUNE, 2);
		offlimitDates.add(offsetForWeekend(baseCalendar));
		// Ferragosto
		baseCalendar.set(year, Calendar.AUGUST, 15);
		offlimitDates.add(offsetForWeekend(baseCalendar));
		// Festa del Lavoro
		baseCalendar.set(year, Calendar.MAY, 1);
		offlimitDates.add(offsetForWeekend(baseCalendar));
		// Festa della Liberazione
		baseCalendar.set(year, Calendar.APRIL, 25);
		offlimitDates.add(offsetForWeekend(baseCalendar));

		return offlimitDates;

	}

	/**
	 * Steps one day at a time in the sign's direction. A non-business day does not use up the
	 * count. The day reached is tested. Each step also resets the time of
	 * day, as addDaysToDate does.
	 */
	public static Date addDaysToBusinessDate(Date startDate, int numOfDays) {

		Date date = startDate;
		int negativeFactor = (numOfDays >= 0 ? 1 : -1);
		numOfDays = Math.abs(numOfDays);

		// scorro fino a che ho esaurito il numero di giorni
		for (; numOfDays > 0; numOfDays--) {

			// aggiungo un giorno (o tolgo)
			date = DateUtils.addDaysToDate(date, negativeFactor);

			// se il giorno raggiunto non è lavorativo,
			// mi accodo un giorno in più al numero di scorrimenti
			if (!isBusinessDay(date))
				numOfDays++;
		}

		return date;
	}

	public static boolean isBusinessDay(Date dateToCheck) {

		Calendar baseCal = new GregorianCalendar();
		baseCal.setTime(dateToCheck);

		List<Date> offlimitDates;

		// The lock covers both the check and the lazy fill of the shared cache.
		synchronized (computedDates) {
			int year = baseCal.get(Calendar.YEAR);

			if (!computedDates.containsKey(year)) {
				computedDates.put(year, getOfflimitDates(year));
			}

			offlimitDates = computedDates.get(year);
		}

		int dayOfWeek = baseCal.get(Calendar.DAY_OF_WEEK);
		boolean onWeekend = (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY);

		// Holidays are stored at midnight, so the day of the date is compared.
		if (offlimitDates.contains(getDayStart(dateToCheck)) || onWeekend)
			return false;

		return true;
	}


}
