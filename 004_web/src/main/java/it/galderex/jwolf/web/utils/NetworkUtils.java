package it.galderex.jwolf.web.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Client address helpers used by the filters that trust some networks only.
 */
public class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * @return the first address of the X-Forwarded-For header when a proxy set it, otherwise the
	 *         remote address of the request
	 */
	public static String getClientIpAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && forwarded.trim().length() > 0) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * @param ip the client address, e.g. 10.1.2.3
	 * @param families address prefixes, e.g. "127.0.0." or "10."
	 * @return true when the address starts with one of the families
	 */
	public static boolean checkIPMatching(String ip, String[] families) {
		if (ip != null && families != null) {
			for (String family : families) {
				if (family != null && family.trim().length() > 0 && ip.startsWith(family.trim())) {
					return true;
				}
			}
		}
		return false;
	}
}
