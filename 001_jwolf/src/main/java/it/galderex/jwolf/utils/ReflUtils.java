/*
 * Resolves JavaBeans properties by reflection, mainly to find and read an object's id. getUniqueId
 * asks getIdFieldName for the id property, which checks annotated public getters first and then
 * annotated declared fields up the superclass chain. The read method found is cached per class in
 * ID_MAP, and getValue then reads the property through commons-beanutils. The other helpers
 * resolve getters, getter chains and fields, and locate where a class was loaded from.
 */
package it.galderex.jwolf.utils;

import it.galderex.jwolf.exception.JWException;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Id;
import javax.xml.bind.annotation.XmlID;

import org.apache.commons.beanutils.PropertyUtils;

public class ReflUtils {

	/**
	 * The default id annotations, checked in this order against each getter or field.
	 */
	protected final static Class[] ID_ANNOTATIONS = new Class[] {Id.class, XmlID.class};
	/**
	 * Cache of the id getter for each class, safe for concurrent readers and writers.
	 */
	protected final static Map<Class<?>, Method> ID_MAP = new ConcurrentHashMap<Class<?>, Method>();

	public static final String GET_PREFIX = "get";
	public static final String IS_PREFIX = "is";

	public static Method getReadMethod(Object obj, String propertyName) {
		return getReadMethod(obj.getClass(), propertyName);
	}

	/**
	 * Builds a PropertyDescriptor with an is-prefixed read method name. The JDK also tries the
	 * get-prefixed name when that method is missing, so both getter styles resolve. A missing
	 * getter or an empty name surfaces as a JWException without the cause.
	 */
	public static Method getReadMethod(Class<?> cls, String propertyName) {

		try {
			return PropertyUtils.getReadMethod(new PropertyDescriptor(propertyName, cls,
					IS_PREFIX + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1), null));
		} catch (Exception e) {
			throw new JWException("An error occurred during while capturing the GET method of object: " + cls.getName()
					+ " with the property: " + propertyName);
		}
	}

	/**
	 * Strips the prefix and lowercases the next letter: getId gives id and isActive gives active.
	 * A bare get or is, or any other name, throws.
	 */
	public static String getGetterFieldName(Method getterMethod) {
		String name = getterMethod.getName();

		if (name.startsWith(GET_PREFIX) && name.length() > GET_PREFIX.length()) {
			return Character.toLowerCase(name.charAt(GET_PREFIX.length())) + name.substring(GET_PREFIX.length() + 1);
		} else if (name.startsWith(IS_PREFIX) && name.length() > IS_PREFIX.length()) {
			return Character.toLowerCase(name.charAt(IS_PREFIX.length())) + name.substring(IS_PREFIX.length() + 1);
		}

		throw new JWException("The method '" + name + "' is not a getter!");
	}

	/**
	 * Any failure becomes a JWException naming the class and the property, without the cause.
	 */
	public static Object getValue(Object obj, String propertyName) {
		try {
			return PropertyUtils.getProperty(obj, propertyName);
		} catch (Exception e) {
			throw new JWException("An error occurred while get the value from object: " + obj.getClass() + " with the property: "
					+ propertyName);
		}
	}

	public static String getIdFieldName(Class<?> cls) {
		return getIdFieldName(cls, ID_ANNOTATIONS);
	}

	/**
	 * ID_MAP is keyed by class alone, so once a class has an entry it is reused whatever
	 * annotations array is passed. Otherwise annotated public getters are searched first, then the
	 * declared fields of the class and its superclasses. The first match wins, and with no match
	 * the method throws.
	 */
	public static String getIdFieldName(Class<?> cls, Class[] annotations) {
		// Se la classe supporta più interfacce, mi accontento del primo match

		Class<?> tmpClasse = cls;
		String idField = null;

		// Cerco se c'è già un Method in cache per questa classe
		Method idMethod = ID_MAP.get(cls);
		if (idMethod != null) {
			idField = getGetterFieldName(idMethod);
		}
		// Altrimenti verifico se ho un metodo annotato
		else {
			while (idField == null && tmpClasse != Object.class) {
				for (Method m : tmpClasse.getMethods()) {
					for (Class annotationClass : annotations) {
						if (m.isAnnotationPresent(annotationClass)) {
							idField = getGetterFieldName(m);
							ID_MAP.put(cls, m);
							break;
						}
					}
					if (idField != null) {
						break;
					}
				}

				tmpClasse = tmpClasse.getSuperclass();
			}

			// Se non ho trovato un metodo annotato, cerco se è presente un campo annotato
			if (idField == null) {
				tmpClasse = cls;

				while (idField == null && tmpClasse != Object.class) {
					for (Field f : tmpClasse.getDeclaredFields()) {
						for (Class annotationClass : annotations) {
							if (f.isAnnotationPresent(annotationClass)) {
								idField = f.getName();
								break;
							}
						}
						if (idField != null) {
							break;
						}
					}

					tmpClasse = tmpClasse.getSuperclass();
				}
				if (idField != null) {

					// A field match is cached as its getter, so later calls take the cached branch
					// above.
					Method method = getReadMethod(cls, idField);
					if (method == null) {
						idField = null;
					} else {
						ID_MAP.put(cls, method);
					}
				}
			}
		}
		if (idField == null) {
			throw new JWException(String.format("Unable to find a field or a method annotated with %s in the class '%s'!",
					Arrays.toString(ID_ANNOTATIONS), cls.getName()));
		}
		return idField;
	}

	/**
	 * Reads the id using the default annotations, going through the cache in getIdFieldName.
	 */
	public static Object getUniqueId(Object element) throws JWException {
		String idFieldName = getIdFieldName(element.getClass(), ID_ANNOTATIONS);
		return getValue(element, idFieldName);
	}

	public static Object getUniqueId(Object element, Class[] annotations) throws JWException {
		String idFieldName = getIdFieldName(element.getClass(), annotations);
		return getValue(element, idFieldName);
	}

	/**
	 * Drops the last path element of classLocation: a class file at /app/classes/it/x/A.class
	 * gives /app/classes/it/x. A null location stays null.
	 */
	public static String pathOfClass(Class<?> cls) {

		String ret = classLocation(cls);

		if (ret != null) {
			ret = ret.substring(0, ret.lastIndexOf(File.separatorChar));
		}

		return ret;
	}

	public static String classLocation(Class<?> cls) {
		if (cls == null) {
			return null;
		}

		// convert to a generic VM class reference. Note that the host
		// system may have non-file URL/URI/paths (e.g. Mac OS X Java runtime)
		// and so this may not always be a usable reference.
		String name = cls.getName().replace('.', '/');
		URL loc = cls.getResource('/' + name + ".class");
		// The URL escapes, such as %20 for a space, are decoded; a '+' stays as it is.
		File f = new File(URLDecoder.decode(loc.getFile().replace("+", "%2B"), StandardCharsets.UTF_8));

		// On a system using / as separator, a class inside a jar yields a file part such as
		// file:/lib/app.jar!/it/x/A.class. The prefix is dropped and the ! becomes a separator,
		// giving /lib/app.jar/it/x/A.class, which is returned as is.
		if (f.getPath().startsWith("file:")) {

			String s = f.getPath();
			int index = s.indexOf('!');

			if (index != -1) {
				f = new File(s.substring("file:".length()).replace('!', File.separatorChar));
				return f.getPath();
			}
		}
		// Any other location is resolved to its canonical path. An I/O failure prints the trace
		// and returns null.
		try {
			f = f.getCanonicalFile();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		return f.getPath();
	}

	public static void setNestedProperty(Object obj, String fieldName, Object value) {
		try {
			PropertyUtils.setNestedProperty(obj, fieldName, value);
		} catch (Exception e) {
			throw new JWException("Error during set nested property", e);
		}
	}

	public static Field findField(Class<?> clazz, String name) {
		return findField(clazz, name, null);
	}

	/**
	 * A null name or a null type matches anything. The class's own declared fields, private ones
	 * included, are searched before its superclasses, and the search stops before Object. Null
	 * means no match.
	 */
	public static Field findField(Class<?> clazz, String name, Class<?> type) {
		Class<?> searchType = clazz;
		while (!Object.class.equals(searchType) && searchType != null) {
			Field[] fields = searchType.getDeclaredFields();
			for (Field field : fields) {
				if (name == null || (name.equals(field.getName()))) {
					if (type == null || (type.equals(field.getType()))) {
						return field;
					}
				}
			}
			searchType = searchType.getSuperclass();
		}
		return null;
	}

	/**
	 * Each segment of fieldName is resolved on the return type of the previous getter, so the list
	 * holds one getter per segment, in order. A missing getter throws a JWException from
	 * getReadMethod.
	 */
	public static LinkedList<Method> createGetterChain(String fieldName, Class<?> cls) throws Exception {
		String[] fieldChain = fieldName.split("\\x2e");

		LinkedList<Method> ret = new LinkedList<Method>();

		for (String property : fieldChain) {

			Method method = getReadMethod(cls, property);
			ret.add(method);
			cls = method.getReturnType();
		}

		return ret;

	}

	/**
	 * invoka il setter del campo "variableName" dell'elemento obj; è invocato il seguente pattern: set + VariableName.capitalize()
	 * 
	 * @param obj
	 * @param variableName
	 * @param variableValue
	 */

	public static void invokeSetter(Object obj, String variableName, Object variableValue) {
		// The PropertyDescriptor needs both a matching getter and a setter. Any failure is only
		// printed, so the call then does nothing.
		try {
			PropertyDescriptor objPropertyDescriptor = new PropertyDescriptor(variableName, obj.getClass());
			objPropertyDescriptor.getWriteMethod().invoke(obj, variableValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * invoka il getter del campo "variableName" dell'elemento obj; è invocato il seguente pattern: get + VariableName.capitalize()
	 * 
	 * @param obj
	 * @param variableName
	 */
	public static Object invokeGetter(Object obj, String variableName) {

		// Any failure is printed and returns null, which cannot be told apart from a null property
		// value.
		try {
			PropertyDescriptor objPropertyDescriptor = new PropertyDescriptor(variableName, obj.getClass());
			return objPropertyDescriptor.getReadMethod().invoke(obj);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

}
