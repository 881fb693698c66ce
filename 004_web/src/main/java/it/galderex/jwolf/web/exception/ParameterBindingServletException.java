package it.galderex.jwolf.web.exception;

import javax.servlet.ServletException;

/**
 * Raised if there are binding problems during controller method invocation
 */
public class ParameterBindingServletException extends ServletException {
	public ParameterBindingServletException(String msg) {
		super(msg);
	}
}
