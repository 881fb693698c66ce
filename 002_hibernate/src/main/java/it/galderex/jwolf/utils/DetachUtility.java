package it.galderex.jwolf.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;

/**
 * Prepares a Hibernate entity for use outside its session: every field, in the entity and in the
 * entities it reaches, that holds a proxy or a collection not yet initialized is set to null, so
 * nothing is lazily loaded later.
 */
public final class DetachUtility {

	private DetachUtility() {
	}

	/**
	 * Sets to null every field of the entity (its superclasses included) and of the entities it
	 * reaches through fields, collections and maps, that holds an uninitialized Hibernate proxy or
	 * collection. Each object is visited once, so cycles are safe.
	 *
	 * @param entity the entity, may be null
	 * @throws Exception when a field cannot be read or written
	 */
	public static void nullOutUninitializedFields(Object entity) throws Exception {
		nullOut(entity, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
	}

	private static void nullOut(Object value, Set<Object> visited) throws Exception {
		if (value == null || !Hibernate.isInitialized(value) || !visited.add(value))
			return;
		if (value instanceof HibernateProxy) {
			nullOut(((HibernateProxy) value).getHibernateLazyInitializer().getImplementation(), visited);
		} else if (value instanceof Collection) {
			for (Object element : (Collection<?>) value)
				nullOut(element, visited);
		} else if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				nullOut(entry.getKey(), visited);
				nullOut(entry.getValue(), visited);
			}
		} else if (!isJdkType(value.getClass())) {
			for (Class<?> c = value.getClass(); c != null && !isJdkType(c); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive())
						continue;
					field.setAccessible(true);
					Object fieldValue = field.get(value);
					if (fieldValue != null && !Hibernate.isInitialized(fieldValue))
						field.set(value, null);
					else
						nullOut(fieldValue, visited);
				}
			}
		}
	}

	/**
	 * JDK values (strings, numbers, dates, enums, arrays...) hold no entity and can't be opened by
	 * reflection on Java 17.
	 */
	private static boolean isJdkType(Class<?> type) {
		String name = type.getName();
		return type.isArray() || type.isEnum() || name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.") || name.startsWith("sun.");
	}
}
