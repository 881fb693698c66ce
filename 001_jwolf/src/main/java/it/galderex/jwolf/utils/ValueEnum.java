package it.galderex.jwolf.utils;

/**
 * If an enum is usually presented to the user in a multi-language environment, 
 * a String value can be returned as string value when it is converted to a 
 * label or internationalized value for the user.
 *
 */
public interface ValueEnum {

	/**
	 * Returns the string shown, or translated, for the user in place of the enum constant.
	 */
	String getValue();
}
