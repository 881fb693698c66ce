/*
 * Lenient number helpers: parse failures are swallowed instead of thrown, and rounding scales by a
 * power of ten.
 */
package it.galderex.jwolf.utils;

import java.util.LinkedList;
import java.util.List;

public class NumUtils {

	/**
	 * separator is a regular expression for String.split. Each piece is trimmed and unparseable
	 * pieces are dropped, so "1, x ,3" split on "," gives [1, 3]. A null argument gives an empty
	 * list.
	 */
	public static List<Long> longListFromString(String text, String separator) {

		LinkedList<Long> ret = new LinkedList<Long>();

		if (text == null || separator == null)
			return ret;

		String split[] = text.split(separator);

		for (String string : split) {
			try {
				ret.add(Long.valueOf(string.trim()));
			} catch (Exception e) {
			}
		}

		return ret;
	}

	/**
	 * Parses toString() without trimming, so " 5" returns defaultVal.
	 */
	public static long longFromText(Object obj, long defaultVal) {
		if (obj == null) {
			return defaultVal;
		}

		String text = obj.toString();

		long ret = defaultVal;

		try {
			ret = Long.parseLong(text);
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * @deprecated use round() instead
	 */
	@Deprecated()
	public static float arrotonda(float f, int precision) {

		float p = 1f;

		while (precision > 0) {
			p *= 10;
			precision--;
		}

		return (float) Math.round(f * p) / p;
	}

	public static float round(float f, int precision) {

		float p = 1f;

		while (precision > 0) {
			p *= 10;
			precision--;
		}

		return (float) Math.round(f * p) / p;
	}

	/**
	 * Scales by 10^precision, rounds half up and scales back: round(1.25, 1) computes 12.5, rounds
	 * it to 13 and returns 1.3. A precision of zero or less rounds to a whole number.
	 */
	public static double round(double d, int precision) {

		double p = 1d;

		while (precision > 0) {
			p *= 10;
			precision--;
		}

		return (double) Math.round(d * p) / p;
	}

}
