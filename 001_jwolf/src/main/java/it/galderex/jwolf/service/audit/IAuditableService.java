package it.galderex.jwolf.service.audit;

/**
 * A service whose calls are audited when their permission says so.
 */
public interface IAuditableService {

	public long getAuditId();

	public void setAuditId(long auditId);

	/**
	 * Called before the audited method runs.
	 */
	public void onAudit(String methodName, Class<?>[] parameterTypes, Object[] parameters);

}
