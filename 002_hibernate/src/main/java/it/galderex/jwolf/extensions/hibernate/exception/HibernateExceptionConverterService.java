/*
 * Turns Hibernate exceptions into localized user messages. convertMessage tests the throwable
 * against a fixed chain of Hibernate exception types and formats a message through the application
 * i18n service, passing that exception's own details (entity, identifier, SQL state, error code,
 * query) as arguments. Anything the chain does not match is handed to the parent converter.
 */
package it.galderex.jwolf.extensions.hibernate.exception;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.service.exception.ExceptionConverterService;
import it.galderex.jwolf.service.i18n.I18nConstants;

import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.PropertyAccessException;
import org.hibernate.QueryException;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.exception.JDBCConnectionException;
import org.hibernate.exception.LockAcquisitionException;
import org.hibernate.exception.SQLGrammarException;

/**
 * This is the standard exception converter service, designed to convert Hibernate exceptions into readable user messages.
 * 
 */
public class HibernateExceptionConverterService extends ExceptionConverterService {

	@Override
	protected Object convertMessage(Throwable cause) {

		if (cause instanceof HibernateException) {

			// Branches are tested in order and the first matching type wins; a HibernateException
			// subtype not listed here drops out of the chain and reaches the parent converter.
			if (cause instanceof NonUniqueObjectException) {
				NonUniqueObjectException nuoe = (NonUniqueObjectException) cause;
				return JWApplication.getI18nService().format(I18nConstants.MANAGER_NOT_UNIQUE_PK, nuoe.getEntityName(), nuoe.getIdentifier().toString());
			}

			else if (cause instanceof ConstraintViolationException) {
				ConstraintViolationException cve = (ConstraintViolationException) cause;
				// When the constraint failure wraps a JDBC SQLException, the vendor error code is
				// turned into text (error code 1 becomes "1") and getSQLCode maps it to a message
				// key, so each database code can carry its own wording.
				if (cve.getCause() != null && cve.getCause() instanceof SQLException) {
					SQLException sqle = (SQLException) cve.getCause();
					try {
						return JWApplication.getI18nService().format(I18nConstants.getSQLCode(sqle.getErrorCode() + ""));
					} catch (Exception sqlex) {
						return JWApplication.getI18nService().format(I18nConstants.MANAGER_CONSTRAINT, cve.getConstraintName() != null ? cve.getConstraintName() : "CONSTRAINT", sqle.getMessage());
					}
				} else
					return JWApplication.getI18nService().format(I18nConstants.MANAGER_CONSTRAINT, cve.getConstraintName(), cve.getMessage());
			}

			else if (cause instanceof ObjectNotFoundException) {
				ObjectNotFoundException onfe = (ObjectNotFoundException) cause;
				return JWApplication.getI18nService().format(I18nConstants.MANAGER_OBJECT_NOT_FOUND, onfe.getEntityName(), onfe.getIdentifier());
			}

			else if (cause instanceof JDBCConnectionException) {
				JDBCConnectionException je = (JDBCConnectionException) cause;
				return JWApplication.getI18nService().format(I18nConstants.MANAGER_JDBC_CONNECTION, je.getSQLState(), je.getSQLException().getErrorCode());
			}

			else if (cause instanceof SQLGrammarException) {
				SQLGrammarException sge = (SQLGrammarException) cause;
				return JWApplication.getI18nService().format(I18nConstants.MANAGER_SQL_GRAMMAR, sge.getSQL(), sge.getErrorCode());
			}

			else if (cause instanceof LockAcquisitionException) {
				LockAcquisitionException lae = (LockAcquisitionException) cause;
				return JWApplication.getI18nService().format(I18nConstants.MANAGER_SQL_LOCK, lae.getSQLState(), lae.getErrorCode());
			} else if (cause instanceof QueryException) {
				QueryException qe = (QueryException) cause;
				// The query string is preferred; the exception message is used only when no query
				// string is set.
				return JWApplication.getI18nService().format(I18nConstants.MANAGER_QUERY, qe.getQueryString() != null ? qe.getQueryString() : qe.getMessage());
			} else if (cause instanceof PropertyAccessException) {
				PropertyAccessException pe = (PropertyAccessException) cause;
				return JWApplication.getI18nService().format(I18nConstants.PROPERTY_ACCESS, pe.getPropertyName(), pe.getPersistentClass());
			}
		}

		// Non-Hibernate throwables also end up here.
		return super.convertMessage(cause);
	}

}
