/*
 * A ValueEnum that also exposes a Serializable key.
 */
package it.galderex.jwolf.utils;

import java.io.Serializable;

public interface KeyValueEnum extends ValueEnum {

	public Serializable getKey();	
}
