/*
 * Mutable holder whose public value field starts null or at the given default.
 */
package it.galderex.jwolf.utils;

public class ReturnValue<T> {

	public T value;

	public ReturnValue() {
		value = null;
	}

	public ReturnValue(T defaultValue) {
		value = defaultValue;
	}
}
