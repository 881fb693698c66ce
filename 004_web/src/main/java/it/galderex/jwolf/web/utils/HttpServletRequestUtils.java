/*
 * Binds typed values from HTTP request parameters; for a multi-valued name getParameter yields
 * only the first value.
 */
package it.galderex.jwolf.web.utils;

import javax.servlet.http.HttpServletRequest;

public class HttpServletRequestUtils extends AbstractRequestUtils<HttpServletRequest> {
	@Override
	protected String getParameter(HttpServletRequest request, String paramName) {
		return request.getParameter(paramName);
	}
}
