/*
 * Turns Hibernate-mapped entities into audit text, using class metadata from the session factory
 * of the inherited manager. serializeEntity and serializeUpdate each return a two-element array.
 * Index 0 holds the bracketed identifier built by serializeIdentifier. Index 1 holds either every
 * non-association property or only the properties that differ between two instances. Null
 * arguments are rejected with IllegalArgumentException before any metadata work starts, and
 * failures during that work are rethrown as commons-lang SerializationException.
 */
package it.galderex.jwolf.extensions.hibernate.service;

import it.galderex.jwolf.extensions.hibernate.connection.HibernateManager;
import it.galderex.jwolf.service.audit.AbstractAuditSerializer;

import org.apache.commons.lang.SerializationException;
import org.hibernate.EntityMode;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.ComponentType;
import org.hibernate.type.Type;

public class HibernateAuditSerializer extends AbstractAuditSerializer<HibernateManager> {

	@Override
	public String[] serializeEntity(Object entity, Object idValue, Class<?> auditClass) {
		if (entity == null)
			throw new IllegalArgumentException("entity cannot be null");
		if (auditClass == null)
			throw new IllegalArgumentException("auditClass cannot be null");
		
		try {
			// Metadata comes from the entity's runtime class, and auditClass is only checked for
			// null here.
			ClassMetadata classMetadata = manager.getSessionFactory().getClassMetadata(entity.getClass());
			// When no identifier is supplied, it is read from the entity itself. The identifier
			// string then goes through the Class overload, which looks up metadata again for
			// entity.getClass().
			if (idValue == null)
				idValue = classMetadata.getIdentifier(entity, EntityMode.POJO);
			String []ret = new String[2];
			ret[0] = serializeIdentifier(idValue, entity.getClass());
			ret[1] = serializeProperties(entity, classMetadata).toString();
			return ret;
		}
		catch (Exception e) {
			throw new SerializationException("Unable to serialize entity", e);
		}
	}



	@Override
	public String[] serializeUpdate(Object newEntity, Object oldEntity, Class<?> auditClass) {
		if (newEntity == null)
			throw new IllegalArgumentException("newEntity cannot be null");
		if (oldEntity == null)
			throw new IllegalArgumentException("oldEntity cannot be null");
		if (auditClass == null)
			throw new IllegalArgumentException("auditClass cannot be null");
		
		try {
			
			ClassMetadata classMetadata = manager.getSession().getSessionFactory().getClassMetadata(newEntity.getClass());
			// The identifier always comes from the new instance, and the old instance only feeds
			// the difference list.
			Object idValue = classMetadata.getIdentifier(newEntity, EntityMode.POJO);
			String[] ret = new String[2];
			ret[0] = serializeIdentifier(idValue, classMetadata);
			ret[1] = serializeEntityDifferences(newEntity, oldEntity, classMetadata).toString();
			return ret;
		}catch (Exception e) {
			throw new SerializationException("Unable to serialize entity differences", e);
		}
	}
	
	
	protected String serializeIdentifier(Object idValue, ClassMetadata classMetadata) {
		if (idValue == null)
			return null;
		if (classMetadata == null)
			throw new IllegalArgumentException("classMetadata cannot be null");
		
		StringBuilder sb = new StringBuilder();
		String idName = classMetadata.getIdentifierPropertyName();
		if (idName == null)
			idName = "self";
		Type idType = classMetadata.getIdentifierType();
		sb.append("[");
		//Gestisco il caso di display di una componentType property, in pratica devo 
		//andare sulle sue proprietà
		if(idType.isComponentType() && idValue != null) {
			sb.append(idName).append("={");
			int i = 0;
			for (String property : ((ComponentType)idType).getPropertyNames()) {
				Object value = ((ComponentType)idType).getPropertyValue(idValue, i, EntityMode.POJO);
				sb.append(property).append("=").append(String.valueOf(value)).append(", ");
				i++;
			}
			// Drops the trailing ", " after the last part. An id component with no properties
			// leaves "{}".
			if (i > 0)
				sb.setLength(sb.length() - 2);
			sb.append('}');
		}
		else {
			sb.append(idName).append('=').append(idValue);
		}
		sb.append("]");
		return sb.toString();
	}
	
	
	
	
	/**
	 * Looks up metadata for the given class and delegates to the metadata overload. Once past the
	 * null checks, any failure, including metadata that is null, surfaces as
	 * SerializationException.
	 */
	public String serializeIdentifier(Object idValue, Class<?> auditClass) {
		if (idValue == null)
			return null;
		if (auditClass == null)
			throw new IllegalArgumentException("auditClass cannot be null");
		try {
			ClassMetadata classMetadata = manager.getSessionFactory().getClassMetadata(auditClass);
			return serializeIdentifier(idValue, classMetadata);
		}
		catch (Exception e) {
			throw new SerializationException("Unable to serialize identifier", e);
		}
	}
	
	/**
	 * Lists every property that is not an association as name=value, for example "[name=Bob,
	 * age=3]".
	 */
	protected StringBuilder serializeProperties(Object entity, ClassMetadata classMetadata) {
		StringBuilder ret = new StringBuilder();
		ret.append("[");
		for(String property : classMetadata.getPropertyNames()) {
			Type type = classMetadata.getPropertyType(property);
			
			//Si escludono le collezioni
			if(!type.isAssociationType()) {
			
			Object value = classMetadata.getPropertyValue(entity, property, EntityMode.POJO);
			ret.append(property).append("=").append(String.valueOf(value)).append(", ");
			}
		}
		// With no listed property, the buffer holds only "[" and is not trimmed, so the result is
		// "[]".
		if (ret.length() > 2)
			ret.setLength(ret.length() - 2);
		ret.append("]");
		return ret;
	}



	/**
	 * Lists only the changed non-association properties as name=from 'old' to 'new', compared with
	 * equals. For example, name changing from Bob to Rob gives "[name=from 'Bob' to 'Rob']".
	 * Properties that are null on both sides, or equal, are left out, so identical instances give
	 * "[]".
	 */
	protected StringBuilder serializeEntityDifferences(Object newEntity, Object oldEntity, ClassMetadata classMetadata) {
		StringBuilder ret = new StringBuilder();
		ret.append("[");
		for(String property : classMetadata.getPropertyNames()) {
			Type type = classMetadata.getPropertyType(property);
			
			//Si escludono le collezioni
			if(!type.isAssociationType()) {
			
			Object newValue = classMetadata.getPropertyValue(newEntity, property, EntityMode.POJO);
			Object oldValue = classMetadata.getPropertyValue(oldEntity, property, EntityMode.POJO);
			if (newValue != null && oldValue != null) {
				if (!newValue.equals(oldValue)) {
					ret.append(property).append("=from '").append(String.valueOf(oldValue)).append("' to '")
					.append(String.valueOf(newValue)).append("'").append(", ");
				}
			}
			else if ((newValue != null && oldValue == null) || (oldValue != null && newValue == null)) {
					// Reached when exactly one side is null. For example, a change from null to 5
					// renders as "from 'null' to '5'".
					ret.append(property).append("=from '").append(String.valueOf(oldValue)).append("' to '")
					.append(String.valueOf(newValue)).append("'").append(", ");
			}
		}
		}
		if (ret.length() > 2)
			ret.setLength(ret.length() - 2);
		ret.append("]");
		return ret;
	}



}
