package it.galderex.jwolf.service.audit;

/**
 * Records the operations done on the services.
 */
public interface IAuditService {

	/**
	 * Records an operation.
	 *
	 * @return the id of the new record, to be passed as parent of the records that follow from it
	 */
	public long audit(String operation, String elementName, String elementId, String parameters, long parentAuditId);

}
