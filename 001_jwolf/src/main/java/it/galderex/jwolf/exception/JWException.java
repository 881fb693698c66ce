/*
 * Unchecked exception for generic failures, with a deprecated helper that wraps any throwable.
 */
package it.galderex.jwolf.exception;

/**
 * Generic unchecked exception.
 */
public class JWException extends RuntimeException {
	
	public JWException() {
		super();
	}
	
	public JWException(String message) {
		super(message);
	}
	
	public JWException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Deprecated
	public static JWException incapsulate(Throwable cause) {
		// An existing JWException is returned as is, other throwables are wrapped with their
		// message and cause, and null gets a fixed message.
		if(cause instanceof JWException)
			return (JWException)cause;
		else if(cause != null)
			return new JWException(cause.getMessage(), cause);
		else
			return new JWException("Generic exception");
	}
	
}
