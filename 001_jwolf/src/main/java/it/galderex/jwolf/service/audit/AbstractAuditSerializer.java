package it.galderex.jwolf.service.audit;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.connection.AbstractManager;

import org.apache.logging.log4j.Logger;

/**
 * Base of the audit serializers: keeps the manager and a logger.
 *
 * @param <M> type of the manager
 */
public abstract class AbstractAuditSerializer<M extends AbstractManager<?, ?>> implements IAuditSerializer<M> {

	protected Logger logger = JWApplication.logger();

	protected M manager;

	@Override
	public void setManager(M manager) {
		this.manager = manager;
	}

}
