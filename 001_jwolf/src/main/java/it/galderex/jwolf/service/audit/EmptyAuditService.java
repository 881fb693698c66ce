package it.galderex.jwolf.service.audit;

/**
 * Audit service used when no configuration provides one: records nothing.
 */
public class EmptyAuditService implements IAuditService {

	@Override
	public long audit(String operation, String elementName, String elementId, String parameters, long parentAuditId) {
		return 0;
	}

}
