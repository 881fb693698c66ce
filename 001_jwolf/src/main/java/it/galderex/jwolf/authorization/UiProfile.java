package it.galderex.jwolf.authorization;

import java.io.Serializable;

/**
 * Ui profile: it describes, for a UI element, its visibility and whether access has to be audited.
 */
public class UiProfile implements Serializable {
	
	/**
	 * Unlike UiElement, this holds no groups. Visibility is null until set, and auditable defaults
	 * to false.
	 */
	private String elementId;
	private UiVisibility visibility;
	private boolean auditable;
	
	public String getElementId() {
		return elementId;
	}
	
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	
	public UiVisibility getVisibility() {
		return visibility;
	}
	
	public void setVisibility(UiVisibility visibility) {
		this.visibility = visibility;
	}

	public boolean isAuditable() {
		return auditable;
	}

	public void setAuditable(boolean auditable) {
		this.auditable = auditable;
	}

	@Override
	public String toString() {
		return "visibility: " + visibility + ", auditable: "+auditable;
	}

}
