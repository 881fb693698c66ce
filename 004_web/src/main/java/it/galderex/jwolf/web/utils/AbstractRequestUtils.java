/*
 * Reads named string values from a request-like source of type R and converts them to int, long,
 * float, double, boolean or String. Subclasses supply only getParameter, and every typed getter
 * passes the raw string it returns to one of the shared parser singletons below. Each type comes
 * in three forms. The required form throws ParameterBindingServletException when the value is
 * absent, empty or unparseable. The nullable form returns null only when the value is absent and
 * otherwise behaves like the required form, while the default form returns the given default on
 * any of the required form's failures.
 */
package it.galderex.jwolf.web.utils;

import it.galderex.jwolf.web.exception.ParameterBindingServletException;

public abstract class AbstractRequestUtils<R> {
	/**
	 * Parsers hold no state, so one static instance of each is shared by every subclass instance
	 * and thread.
	 */
	private static final IntParser INT_PARSER = new IntParser();
	private static final LongParser LONG_PARSER = new LongParser();
	private static final FloatParser FLOAT_PARSER = new FloatParser();
	private static final DoubleParser DOUBLE_PARSER = new DoubleParser();
	private static final BooleanParser BOOLEAN_PARSER = new BooleanParser();
	private static final StringParser STRING_PARSER = new StringParser();

	/**
	 * Returns the raw value, or null when absent; null is what the nullable getters test before
	 * returning null and what the required getters report as not present.
	 */
	protected abstract String getParameter(R request, String paramName);

	public Integer getIntParameter(R request, String paramName) throws ParameterBindingServletException {
		// Only null short-circuits: an empty string falls through and throws "contains no value",
		// and a non-numeric one throws too. The parameter is looked up twice, once here and once
		// in the required call.
		if (getParameter(request, paramName) == null) {
			return null;
		} else {
			return Integer.valueOf(getRequiredIntParameter(request, paramName));
		}
	}

	public int getIntParameter(R request, String paramName, int defaultVal) {
		try {
			// Absent, empty and unparseable values all arrive here as the same exception, so "12a"
			// and a missing parameter both yield defaultVal.
			return getRequiredIntParameter(request, paramName);
		} catch (ParameterBindingServletException ex) {
			return defaultVal;
		}
	}

	public int getRequiredIntParameter(R request, String paramName) throws ParameterBindingServletException {
		// Integer.valueOf rejects surrounding spaces and out-of-range digits, so " 5" or
		// "3000000000" fails here as not a valid number.
		return INT_PARSER.parseInt(paramName, getParameter(request, paramName));
	}

	public Long getLongParameter(R request, String paramName) throws ParameterBindingServletException {
		if (getParameter(request, paramName) == null) {
			return null;
		} else {
			return Long.valueOf(getRequiredLongParameter(request, paramName));
		}
	}

	public long getLongParameter(R request, String paramName, long defaultVal) {
		try {
			return getRequiredLongParameter(request, paramName);
		} catch (ParameterBindingServletException ex) {
			return defaultVal;
		}
	}

	public long getRequiredLongParameter(R request, String paramName) throws ParameterBindingServletException {
		return LONG_PARSER.parseLong(paramName, getParameter(request, paramName));
	}

	public Float getFloatParameter(R request, String paramName) throws ParameterBindingServletException {
		if (getParameter(request, paramName) == null) {
			return null;
		} else {
			return Float.valueOf(getRequiredFloatParameter(request, paramName));
		}
	}

	public float getFloatParameter(R request, String paramName, float defaultVal) {
		try {
			return getRequiredFloatParameter(request, paramName);
		} catch (ParameterBindingServletException ex) {
			return defaultVal;
		}
	}

	public float getRequiredFloatParameter(R request, String paramName) throws ParameterBindingServletException {
		// Float.valueOf accepts forms such as "NaN", "Infinity" and "1e3", so these pass as valid
		// floats.
		return FLOAT_PARSER.parseFloat(paramName, getParameter(request, paramName));
	}

	public Double getDoubleParameter(R request, String paramName) throws ParameterBindingServletException {
		if (getParameter(request, paramName) == null) {
			return null;
		} else {
			return Double.valueOf(getRequiredDoubleParameter(request, paramName));
		}
	}

	public double getDoubleParameter(R request, String paramName, double defaultVal) {
		try {
			return getRequiredDoubleParameter(request, paramName);
		} catch (ParameterBindingServletException ex) {
			return defaultVal;
		}
	}

	public double getRequiredDoubleParameter(R request, String paramName) throws ParameterBindingServletException {
		return DOUBLE_PARSER.parseDouble(paramName, getParameter(request, paramName));
	}

	public Boolean getBooleanParameter(R request, String paramName) throws ParameterBindingServletException {
		if (getParameter(request, paramName) == null) {
			return null;
		} else {
			return getRequiredBooleanParameter(request, paramName) ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	public boolean getBooleanParameter(R request, String paramName, boolean defaultVal) {
		try {
			return getRequiredBooleanParameter(request, paramName);
		} catch (ParameterBindingServletException ex) {
			return defaultVal;
		}
	}

	public boolean getRequiredBooleanParameter(R request, String paramName) throws ParameterBindingServletException {
		// Never fails on an unrecognised word: only absent or empty values throw, and anything
		// else that is not one of the true words parses as false.
		return BOOLEAN_PARSER.parseBoolean(paramName, getParameter(request, paramName));
	}

	public String getStringParameter(R request, String paramName) throws ParameterBindingServletException {
		if (getParameter(request, paramName) == null) {
			return null;
		} else {
			return getRequiredStringParameter(request, paramName);
		}
	}

	public String getStringParameter(R request, String paramName, String defaultVal) {
		try {
			return getRequiredStringParameter(request, paramName);
		} catch (ParameterBindingServletException ex) {
			return defaultVal;
		}
	}

	public String getRequiredStringParameter(R request, String paramName) throws ParameterBindingServletException {
		// Skips parse, so only presence and non-emptiness are checked and the value is returned
		// unchanged, whitespace included.
		return STRING_PARSER.validateRequiredString(paramName, getParameter(request, paramName));
	}

	/**
	 * Template for the parsers: parse checks presence, delegates conversion to doParse and turns a
	 * NumberFormatException into a ParameterBindingServletException whose message names getType
	 * and the rejected value.
	 */
	private static abstract class ParameterParser {
		protected final Object parse(String paramName, String value) throws ParameterBindingServletException {
			validateRequiredParameter(paramName, value);
			try {
				return doParse(value);
			} catch (NumberFormatException ex) {
				throw new ParameterBindingServletException("Required " + getType() + " parameter '" + paramName
						+ "' with value of '" + value + "' is not a valid number");
			}
		}

		/**
		 * Runs before any conversion so doParse never sees null or ""; it takes Object but every
		 * caller passes a String.
		 */
		protected final void validateRequiredParameter(String paramName, Object value)
				throws ParameterBindingServletException {
			if (value == null) {
				throw new ParameterBindingServletException("Required " + getType() + " parameter '" + paramName
						+ "' is not present");
			}
			if ("".equals(value)) {
				throw new ParameterBindingServletException("Required " + getType() + " parameter '" + paramName
						+ "' contains no value");
			}
		}

		protected abstract String getType();

		protected abstract Object doParse(String value) throws NumberFormatException;
	}

	private static class IntParser extends ParameterParser {
		@Override
		protected String getType() {
			return "int";
		}

		@Override
		protected Object doParse(String value) throws NumberFormatException {
			return Integer.valueOf(value);
		}

		public int parseInt(String paramName, String value) throws ParameterBindingServletException {
			// doParse returned an Integer, so the Number cast holds and intValue unwraps it.
			return ((Number) parse(paramName, value)).intValue();
		}
	}

	private static class LongParser extends ParameterParser {
		@Override
		protected String getType() {
			return "long";
		}

		@Override
		protected Object doParse(String value) throws NumberFormatException {
			return Long.valueOf(value);
		}

		public long parseLong(String paramName, String value) throws ParameterBindingServletException {
			return ((Number) parse(paramName, value)).longValue();
		}
	}

	private static class FloatParser extends ParameterParser {
		@Override
		protected String getType() {
			return "float";
		}

		@Override
		protected Object doParse(String value) throws NumberFormatException {
			return Float.valueOf(value);
		}

		public float parseFloat(String paramName, String value) throws ParameterBindingServletException {
			return ((Number) parse(paramName, value)).floatValue();
		}
	}

	private static class DoubleParser extends ParameterParser {
		@Override
		protected String getType() {
			return "double";
		}

		@Override
		protected Object doParse(String value) throws NumberFormatException {
			return Double.valueOf(value);
		}

		public double parseDouble(String paramName, String value) throws ParameterBindingServletException {
			return ((Number) parse(paramName, value)).doubleValue();
		}
	}

	private static class BooleanParser extends ParameterParser {
		@Override
		protected String getType() {
			return "boolean";
		}

		@Override
		protected Object doParse(String value) throws NumberFormatException {
			// Case-insensitive match on true, on or yes and exact match on 1; every other
			// non-empty value, including "0" and "false", gives FALSE.
			return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes")
					|| value.equals("1") ? Boolean.TRUE : Boolean.FALSE;
		}

		public boolean parseBoolean(String paramName, String value) throws ParameterBindingServletException {
			return ((Boolean) parse(paramName, value)).booleanValue();
		}
	}

	private static class StringParser extends ParameterParser {
		@Override
		protected String getType() {
			return "string";
		}

		@Override
		protected Object doParse(String value) throws NumberFormatException {
			return value;
		}

		public String validateRequiredString(String paramName, String value) throws ParameterBindingServletException {
			validateRequiredParameter(paramName, value);
			return value;
		}
	}

}
