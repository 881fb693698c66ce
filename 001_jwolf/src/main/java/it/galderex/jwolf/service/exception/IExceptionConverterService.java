/*
 * Declares resolve, which maps a JWException to one of the same type.
 */
package it.galderex.jwolf.service.exception;

import it.galderex.jwolf.exception.JWException;

public interface IExceptionConverterService {
	public <T extends JWException> T resolve(T e);
}
