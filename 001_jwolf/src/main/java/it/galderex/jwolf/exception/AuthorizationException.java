package it.galderex.jwolf.exception;

/**
 * Raised when the user is not authorized to perform an operation.
 */
public class AuthorizationException extends BaseException {
	
	/**
	 * Only a message, or none, can be given; no cause is recorded.
	 */
	public AuthorizationException() {
		super();
	}

	public AuthorizationException(String message) {
		super(message);
	}

}
