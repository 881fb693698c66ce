/*
 * Records user activity as audit log rows through the Hibernate session of the inherited manager.
 * audit builds the row with createAuditLog and saves it in a transaction, then returns the
 * generated id. When no user is logged in, it returns 0 without writing anything.
 */
package it.galderex.jwolf.extensions.hibernate.service;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.extensions.hibernate.connection.HibernateManager;
import it.galderex.jwolf.model.AuditLogDTO;
import it.galderex.jwolf.service.AbstractManagedService;
import it.galderex.jwolf.service.TransactionBlock;
import it.galderex.jwolf.service.audit.IAuditService;
import it.galderex.jwolf.service.i18n.I18nConstants;

import java.util.Date;

import org.hibernate.Session;

public class HibernateAuditService extends AbstractManagedService<HibernateManager> implements IAuditService {

	@Override
	public long audit(String operation, String elementName, String elementId, String parameters, long parentAuditId) {
		if (JWApplication.getLoggedUser() != null) {
			final AuditLogDTO logUserActivity = createAuditLog(operation, elementName, elementId, parameters, parentAuditId);
			return executeInTransaction(new TransactionBlock<Long>() {
				@Override
				public Long run() throws Throwable {
					Session s = manager.getSession();
					s.save(logUserActivity);
					// Flushing issues the insert inside this block, so a database failure is
					// raised here rather than later at commit.
					s.flush();
					return logUserActivity.getId();
				}
				
				@Override
				public ServiceException onFailure(ServiceException se) {
					return new ServiceException(JWApplication.getI18nService().format(I18nConstants.UNABLE_TRACE_LOG, logUserActivity.toString()), se);
				}
			});			
		}
		else
			return 0;
	}
	
	
	protected AuditLogDTO createAuditLog(String operation, String elementName, String elementId, String parameters, long parentAuditId) {
		final AuditLogDTO logUserActivity = new AuditLogDTO();
		// The user id is read from the work session's user, not from getLoggedUser.
		logUserActivity.setUserId(JWApplication.getWorkSession().getUser().getId());
		logUserActivity.setData(new Date());
		logUserActivity.setOperation(operation);
		logUserActivity.setElementName(elementName);
		// Element id and parameters are joined into one text, so null values appear as "null", for
		// example "42, null".
		logUserActivity.setActivity(elementId + ", " + parameters);
		logUserActivity.setParentLogId(parentAuditId);
		return logUserActivity;
	}

}
