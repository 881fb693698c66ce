package it.galderex.jwolf.authorization;

import it.galderex.jwolf.utils.ValueEnum;

/**
 * Element visibility.
 * It defines the visibility of a UI element for a user.
 */
public enum UiVisibility implements ValueEnum {

	VISIBLE("Visibile"),
	HIDDEN("Nascosto"),
	DISABLED("Disabilitato");

	private String description;

	UiVisibility(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The value is the description text, so changing a description changes the value too.
	 */
	@Override
	public String getValue() {
		return description;
	}

}
