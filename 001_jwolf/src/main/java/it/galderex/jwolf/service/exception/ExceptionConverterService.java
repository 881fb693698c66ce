package it.galderex.jwolf.service.exception;

import it.galderex.jwolf.exception.JWException;
import it.galderex.jwolf.service.AbstractService;

public class ExceptionConverterService extends AbstractService implements IExceptionConverterService {
	public ExceptionConverterService() {
	}

	/**
	 * Aggiunge al messaggio dell'eccezione la descrizione della prima causa che non è una JWException
	 * e ne crea una nuova istanza dello stesso tipo; se non è possibile restituisce l'eccezione originale.
	 */
	public <E extends JWException> E resolve(E e) {
		StringBuffer message = new StringBuffer(e.getMessage());
		if (e.getCause() == null) {
			return e;
		}
		message.append("\n");
		// Walks down past JWException causes. For example JWException -> JWException ->
		// SQLException stops on the SQLException. The oldCause check ends the loop if a cause
		// points to itself.
		Throwable cause = e;
		Throwable oldCause;
		do {
			oldCause = cause;
			cause = cause.getCause();
		} while (cause instanceof JWException && oldCause!=cause);
		if (cause == null) {
			return e;
		}
		
		message.append(convertMessage(cause));
		try {
			// Needs a public (String, Throwable) constructor. Otherwise e is returned unchanged.
			// The new instance keeps e's direct cause, not the cause found above.
			Object ret = e.getClass().getConstructor(String.class, Throwable.class).newInstance(message.toString(), e.getCause());
			return (E) ret;
		} catch (Exception ex) {
			return e;
		}
	}
	
	protected Object convertMessage(Throwable cause) {
		return cause.toString();
	}
}
