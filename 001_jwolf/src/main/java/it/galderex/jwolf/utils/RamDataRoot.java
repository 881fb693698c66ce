package it.galderex.jwolf.utils;

import java.util.List;

/**
 * Gives access to held objects grouped by their class.
 */
public interface RamDataRoot {

	/**
	 * Ritorna una List contenente tutti gli oggetti del tipo passato
	 */

	public <C> List<C> getClassList(Class<C> type);

}
