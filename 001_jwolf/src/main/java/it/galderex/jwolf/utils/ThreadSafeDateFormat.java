/*
 * Formats and parses dates with SimpleDateFormat instances kept per thread and per pattern.
 * getParser creates one on the first request for a pattern in the current thread and reuses it
 * afterwards, so no instance is shared between threads. Instances are never removed and live as
 * long as their thread.
 */
package it.galderex.jwolf.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ThreadSafeDateFormat {

	public static final String FORMAT_DATE_DDMMYYYY = "ddMMyyyy";
	public static final String FORMAT_DATE_DD_MM_YYYY = "dd/MM/yyyy";
	public static final String FORMAT_DATE_DD_MM_YYYY_HHMMSS = "dd/MM/yyyy HH:mm:ss";
	public static final String FORMAT_DATE_YYYY_MM_DD = "yyyyMMdd";
	public static final String FORMAT_DATE_HHmmssSSS = "HHmmssSSS";

	// one parser cache per thread, since SimpleDateFormat is not thread-safe
	private static final ThreadLocal<Map<String, DateFormat>> PARSERS = new ThreadLocal<Map<String, DateFormat>>() {

		@Override
		protected Map<String, DateFormat> initialValue() {
			return new HashMap<String, DateFormat>();
		}
	};

	/**
	 * The map is thread-local, so this check-then-put needs no locking.
	 */
	private static final DateFormat getParser(String pattern) {
		Map<String, DateFormat> parserMap = PARSERS.get();
		DateFormat df = parserMap.get(pattern);
		if (null == df) {
			df = new SimpleDateFormat(pattern);
			parserMap.put(pattern, df);

		}
		return df;
	}

	/**
	 * Uses the formatter's default lenient parsing, time zone and locale. Text that cannot be
	 * parsed from its start throws a ParseException.
	 */
	public static Date parse(String strDate, String pattern) throws ParseException {
		return getParser(pattern).parse(strDate);
	}

	public static long parseLongDate(String strDate, String pattern) throws ParseException {
		return parse(strDate, pattern).getTime();

	}

	public static String format(Date date, String pattern) {
		return getParser(pattern).format(date);
	}

	public static String format(long date, String pattern) {
		return getParser(pattern).format(new Date(date));
	}

}
