/*
 * Reads typed configuration values from the PropertyManager's Properties session. System
 * properties are substituted into the raw text first. Each TypedProperty supplies the key name,
 * the target class and a fallback, and getTypedValue turns the substituted string into that class.
 */
package it.galderex.jwolf.service.property;

import it.galderex.jwolf.service.AbstractManagedService;
import it.galderex.jwolf.utils.EnumUtils;

import java.net.URI;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.lang.text.StrSubstitutor;

public class PropertyService extends AbstractManagedService<PropertyManager> {

	public static interface TypedProperty<T> {

		public String name();

		public Class<T> getType();

		public T getDefaultValue();
	}

	/**
	 * Replaces ${name} references with system properties before converting. When the substituted
	 * result is null, the key's default is returned without conversion.
	 */
	public <Q> Q getProperty(TypedProperty<Q> key) {

		Properties properties = manager.getSession();

		String stringValue = StrSubstitutor.replaceSystemProperties(properties.getProperty(key.name()));

		if (stringValue == null)
			return key.getDefaultValue();

		return getTypedValue(key, stringValue);
	}

	/**
	 * Returns the raw stored text, with no substitution or conversion.
	 */
	public String getProperty(String name) {
		Properties properties = manager.getSession();
		return properties.getProperty(name);
	}

	/**
	 * A String key gets the text unchanged, and other supported types are parsed from it. Any
	 * failure ends as an IllegalArgumentException whose message is only the text, including the
	 * unsupported-type exception thrown below. Boolean.valueOf never fails, so "yes" becomes
	 * false.
	 */
	@SuppressWarnings("unchecked")
	public static <Q> Q getTypedValue(TypedProperty<Q> key, String stringValue) {

		if (key.getType() == String.class)
			return (Q) stringValue;

		try {

			if (key.getType() == Integer.class)
				return (Q) Integer.valueOf(stringValue);
			else if (key.getType() == Long.class)
				return (Q) Long.valueOf(stringValue);
			else if (key.getType() == Float.class)
				return (Q) Float.valueOf(stringValue);
			else if (key.getType() == URI.class)
				return (Q) new URI(stringValue);
			else if (key.getType() == URL.class)
				return (Q) new URL(stringValue);
			else if (key.getType() == Boolean.class)
				return (Q) Boolean.valueOf(stringValue);
			else if (key.getType().isEnum())
				return EnumUtils.readEnum(stringValue, (Enum<?>[]) key.getType().getEnumConstants());
			else {
				throw new IllegalArgumentException("Unsupported source type: " + key.getType());
			}

		}
		catch (Exception e) {
			throw new IllegalArgumentException(stringValue);
		}
	}

}
