/*
 * Per-session attribute map that also carries the logged user and last-use time; JWApplication
 * keys these by session ID, refreshes lastUsed on each setThreadSessionID, and drops idle ones
 * after the timeout.
 */
package it.galderex.jwolf;

import it.galderex.jwolf.authorization.User;

import java.util.Date;
import java.util.HashMap;

/**
 * Sessione base
 */
public class JWWorkSession extends HashMap<Object, Object>
{
	private User	user;
	/**
	 * Epoch milliseconds, compared against the timeout in seconds times 1000.
	 */
	private long	lastUsed;
	
	public static final String LOCALE = "locale";
	public static final String EXTERNAL_SESSION = "jwworksession";

	/**
	 * @return Returns the user.
	 */
	public User getUser()
	{
		return user;
	}



	/**
	 * @param user The user to set.
	 */
	public void setUser(User user)
	{
		this.user = user;
	}



	@Override
	public String toString()
	{
		return "Last Used:" + new Date(lastUsed) + "Utente:" + user + ", Attribute Map=" + super.toString();
	}



	/**
	 * @param currentTimeMillis
	 */
	public void setLastUsed(long currentTimeMillis)
	{
		this.lastUsed = currentTimeMillis;
	}



	/**
	 * @return Returns the lastUsed.
	 */
	public long getLastUsed()
	{
		return lastUsed;
	}
	
	/**
	 * Takes over the other session's user and attributes but stamps lastUsed as now.
	 */
	public void copyFrom(JWWorkSession httpWorkSession)
	{
		setUser(httpWorkSession.getUser());
		setLastUsed(System.currentTimeMillis());
		// Clearing first means no old key survives the copy.
		clear();
		putAll(httpWorkSession);
	}
	
	
}
