package it.galderex.jwolf.exception;

/**
 * Unchecked exception raised by a manager while reaching its data.
 */
public class ManagerException extends JWException {

	public ManagerException(String message) {
		super(message);
	}

	public ManagerException(String message, Throwable cause) {
		super(message, cause);
	}

}
