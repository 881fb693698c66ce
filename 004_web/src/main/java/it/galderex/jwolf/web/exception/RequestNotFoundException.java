/*
 * Defines a checked servlet exception type that adds no fields, message or constructors of its
 * own.
 */
package it.galderex.jwolf.web.exception;

import javax.servlet.ServletException;

public class RequestNotFoundException extends ServletException {
}
