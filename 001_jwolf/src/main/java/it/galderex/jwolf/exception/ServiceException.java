package it.galderex.jwolf.exception;

/**
 * Unchecked exception raised by a service.
 */
public class ServiceException extends JWException {

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
