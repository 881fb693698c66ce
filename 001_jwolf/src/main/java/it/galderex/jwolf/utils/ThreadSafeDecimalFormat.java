package it.galderex.jwolf.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A thread safe decimal format
 * 
 */
public class ThreadSafeDecimalFormat {
    /**
     * DecimalFormat is not thread safe, so each thread keeps its own map of instances. No map is
     * shared between threads, so a plain HashMap needs no locking.
     */
    private static final ThreadLocal<Map<String, DecimalFormat>> PARSERS = new ThreadLocal<Map<String, DecimalFormat>>() {
        protected Map<String, DecimalFormat> initialValue() {
            return new HashMap<String, DecimalFormat>();
        }
    };
    /**
     * 
     * @param pattern
     *            new pattern for the parser
     * @param locale
     *            new locale for the parser
     * @return decimalformat, for this thread
     */
    private static final DecimalFormat getParser(String pattern, Locale locale) {
        // Instances are created on first use and then reused by later calls from the same thread.
        // They stay cached for as long as the thread lives.
        Map<String, DecimalFormat> parserMap = PARSERS.get();
        DecimalFormat df = parserMap.get(pattern + "_" + locale);
        if (null == df) {
            // The cast relies on NumberFormat.getInstance returning a DecimalFormat. applyPattern
            // replaces the locale's default pattern but keeps the locale's decimal and grouping
            // symbols.
            df = (DecimalFormat) NumberFormat.getInstance(locale);
            df.applyPattern(pattern);
            parserMap.put(pattern + "_" + locale, df);
        }
        return df;
    }

    /**
     * parse a string to number using default locale
     * 
     * @param text
     *            value to parse
     * @param pattern
     *            Pattern to parse String
     * @return number
     * @throws ParseException
     */
    public static Number parse(String text, String pattern) throws ParseException {
        // DecimalFormat.parse reads from the start of the string and ignores trailing text it
        // cannot parse. It throws ParseException only when no number can be read at the start.
        return getParser(pattern, Locale.getDefault()).parse(text);
    }

    /**
     * parse a string to number using given locale
     * 
     * @param text
     *            value to parse
     * @param pattern
     *            Pattern to parse String
     * @param locale
     *            Locale to apply
     * @return number
     * @throws ParseException
     */
    public static Number parse(String text, String pattern, Locale locale) throws ParseException {
        return getParser(pattern, locale).parse(text);
    }

    /**
     * format a number using default locale
     * 
     * @param number
     *            number to format
     * @param pattern
     *            Pattern to format the number
     * @return formatted string
     */
    public static String format(Number number, String pattern) {
        return format(number, pattern, Locale.getDefault());
    }

    /**
     * format a number using given locale
     * 
     * @param number
     *            number to format
     * @param pattern
     *            Pattern to format the number
     * @param locale
     *            Locale to apply
     * @return formatted string
     */
    public static String format(Number number, String pattern, Locale locale) {
        return getParser(pattern, locale).format(number);
    }
}
