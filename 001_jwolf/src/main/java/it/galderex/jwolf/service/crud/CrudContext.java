package it.galderex.jwolf.service.crud;

/**
 * State of a crud service for the current thread: the managed class, the audit id of the running
 * operation and the fields to join when reading.
 *
 * @param <C> the managed class
 */
public class CrudContext<C> {

	private Class<C> crudClass;
	private long auditId;
	private String[] joinFields;

	public Class<C> getCrudClass() {
		return crudClass;
	}

	@SuppressWarnings("unchecked")
	public void setCrudClass(Class<?> crudClass) {
		this.crudClass = (Class<C>) crudClass;
	}

	public long getAuditId() {
		return auditId;
	}

	public void setAuditId(long auditId) {
		this.auditId = auditId;
	}

	public String[] getJoinFields() {
		return joinFields;
	}

	public void setJoinFields(String... joinFields) {
		this.joinFields = joinFields;
	}

	/**
	 * Resets the crud class, the audit id and the join fields.
	 */
	public void clear() {
		crudClass = null;
		auditId = 0;
		joinFields = null;
	}
}
