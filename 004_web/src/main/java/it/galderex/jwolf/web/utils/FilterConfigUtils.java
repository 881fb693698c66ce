/*
 * Binds typed values from a filter's init parameters via FilterConfig.getInitParameter.
 */
package it.galderex.jwolf.web.utils;

import javax.servlet.FilterConfig;

public class FilterConfigUtils extends AbstractRequestUtils<FilterConfig> {
	@Override
	protected String getParameter(FilterConfig request, String paramName) {
		return request.getInitParameter(paramName);
	}
}
