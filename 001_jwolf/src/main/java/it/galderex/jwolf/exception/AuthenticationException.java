/*
 * Checked exception for authentication failures; each constructor passes its arguments to the
 * matching BaseException constructor.
 */
package it.galderex.jwolf.exception;

public class AuthenticationException extends BaseException{

	public AuthenticationException() {
		super();
	}
	
	public AuthenticationException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public AuthenticationException(BaseException be) {
		super(be);
	}

	public AuthenticationException(String message) {
		super(message);
	}

}
