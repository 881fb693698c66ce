package it.galderex.jwolf.utils;

/**
 * Enum helpers.
 */
public class EnumUtils {

	/**
	 * Reads the constant named by the text or, failing that, the one whose {@link KeyValueEnum}
	 * key or {@link ValueEnum} value reads so.
	 *
	 * @throws IllegalArgumentException when no constant matches
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readEnum(String text, Enum<?>[] constants) {
		for (Enum<?> constant : constants) {
			if (constant.name().equals(text)) {
				return (T) constant;
			}
		}
		for (Enum<?> constant : constants) {
			if (constant instanceof KeyValueEnum && String.valueOf(((KeyValueEnum) constant).getKey()).equals(text)) {
				return (T) constant;
			}
			if (constant instanceof ValueEnum && String.valueOf(((ValueEnum) constant).getValue()).equals(text)) {
				return (T) constant;
			}
		}
		throw new IllegalArgumentException("No constant matches " + text);
	}
}
