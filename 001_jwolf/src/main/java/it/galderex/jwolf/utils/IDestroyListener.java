package it.galderex.jwolf.utils;

/**
 * The Interface IDestroyListener.
 * 
 */
public interface IDestroyListener {
	
	/**
	 * On destroy.
	 */
	public void onDestroy();

}
