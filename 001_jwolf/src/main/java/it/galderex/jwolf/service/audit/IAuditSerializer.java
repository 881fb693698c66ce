package it.galderex.jwolf.service.audit;

/**
 * Turns the entities of a crud service into the strings that its audit records hold.
 *
 * @param <M> type of the manager
 */
public interface IAuditSerializer<M> {

	public void setManager(M manager);

	/**
	 * @return the identifier as text
	 */
	public String serializeIdentifier(Object idValue, Class<?> auditClass);

	/**
	 * @return at least two strings: the identifier and the description of the entity
	 */
	public String[] serializeEntity(Object entity, Object idValue, Class<?> auditClass);

	/**
	 * @return at least two strings: the identifier and the differences between the two entities
	 */
	public String[] serializeUpdate(Object newEntity, Object oldEntity, Class<?> auditClass);

}
