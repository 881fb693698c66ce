/*
 * CodeException for rejected password changes, with string codes naming each failure reason a
 * caller can pass.
 */
package it.galderex.jwolf.exception;

public class ChangePasswordException extends CodeException{

	public static final String INVALID_PASSWORD_LENGTH = "INVALID_PASSWORD_LENGTH";
	public static final String PASSWORD_EQUALS_OLD_ONE = "PASSWORD_EQUALS_OLD_ONE";
	public static final String MANDATORY_PASSWORD = "MANDATORY_PASSWORD";
	public static final String MANDATORY_USER = "MANDATORY_USER";
	
	public ChangePasswordException(String code, String message) {
		super(code, message);
	}

}
