package it.galderex.jwolf.exception;

/**
 * Exception carrying a code that names the failed rule, beside its message.
 */
public class CodeException extends BaseException {

	private String code;

	public CodeException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
