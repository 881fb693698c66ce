package it.galderex.jwolf.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * @return the stack trace of the throwable, as printStackTrace writes it
	 */
	public static String stackTraceToString(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * @return true for null and for the empty string
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
