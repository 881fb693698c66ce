/*
 * Wraps a message-bundle key in a typed object. Fixed keys are static constants. Dynamic keys come
 * from two synchronized factories that share one map, so each key string yields one cached
 * instance on every lookup. The static constants are not in that map.
 */
package it.galderex.jwolf.service.i18n;

import java.util.HashMap;

public class I18nConstants {
	/**
	 * Not registered in the cache, so getCode with this same key string returns a different
	 * instance.
	 */
	public final static I18nConstants INVALID_PASSWORD_LENGTH = new I18nConstants("error.service.login.invalid.password"); 
	public final static I18nConstants PASSWORD_EQUALS_OLD_ONE = new I18nConstants("error.service.login.password.equal.old");
	public final static I18nConstants MANDATORY_PASSWORD = new I18nConstants("error.service.login.password.mandatory");
	public final static I18nConstants MANDATORY_USER = new I18nConstants("error.service.login.user.mandatory");
	public final static I18nConstants NOT_AUTHENTICATED = new I18nConstants("error.service.auth.notAuthenticated");
	public final static I18nConstants SESSION_INVALID = new I18nConstants("error.service.auth.sessionInvalid");
	public final static I18nConstants SESSION_EXPIRED = new I18nConstants("error.service.auth.sessionExpired");
	public final static I18nConstants SERVICE_NOT_AVAILABLE = new I18nConstants("error.service.auth.serviceNotAvailable");
	public final static I18nConstants SERVICE_NOT_AUTHENTICATED = new I18nConstants("error.service.auth.serviceNotAuthenticated");
	public final static I18nConstants SERVICE_NOT_AUTHORIZED = new I18nConstants("error.service.auth.serviceNotAuthorized");
	public final static I18nConstants METHOD_SERVICE_NOT_AUTHORIZED = new I18nConstants("error.service.auth.serviceMethodNotAuthorized");
	public final static I18nConstants SERVICE_LOGIN_ERROR = new I18nConstants("error.service.auth.login");
	
	public final static I18nConstants MANAGER_END_TRANSACTION = new I18nConstants("error.manager.endTransaction");
	public final static I18nConstants MANAGER_LOAD_FILE = new I18nConstants("error.manager.loadFile");
	public final static I18nConstants MANAGER_GENERIC_ERROR = new I18nConstants("error.manager.genericError");
	public final static I18nConstants MANAGER_NOT_UNIQUE_PK= new I18nConstants("error.manager.not.unique.pk");
	public final static I18nConstants MANAGER_CONSTRAINT = new I18nConstants("error.manager.constraint");
	public final static I18nConstants MANAGER_OBJECT_NOT_FOUND = new I18nConstants("error.manager.object.not.found");
	public final static I18nConstants MANAGER_JDBC_CONNECTION = new I18nConstants("error.manager.jdbc.connection");
	public final static I18nConstants MANAGER_SQL_GRAMMAR = new I18nConstants("error.manager.sql.grammar");
	public final static I18nConstants MANAGER_SQL_LOCK = new I18nConstants("error.manager.sql.lock");
	public final static I18nConstants MANAGER_QUERY = new I18nConstants("error.manager.query");
	public final static I18nConstants MANAGER_CLOSE_TRANSACTION = new I18nConstants("error.manager.close.transaction");
	public final static I18nConstants PROPERTY_ACCESS = new I18nConstants("error.manager.property.access");
	
	
	public final static I18nConstants SERVICE_GENERIC_ERROR = new I18nConstants("error.service.genericError");
	public final static I18nConstants UNABLE_TRACE_LOG = new I18nConstants("error.service.trace.log");
	public final static I18nConstants EXPORTER_ERROR = new I18nConstants("error.service.exporter");
		
	/**
	 * Prefix for SQL error codes. getSQLCode("1234") produces the key "exception.sql.code.1234".
	 */
	private static final String MANAGER_SQL_ERROR = "exception.sql.code.";
	
	private String key;
	
	/**
	 * Instances made directly bypass the cache and are distinct objects from any cached one with
	 * the same key.
	 */
	public I18nConstants(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	} 
	
	/**
	 * A plain HashMap. Every access goes through the two static synchronized factories, which lock
	 * on the class, so reads and inserts are serialized.
	 */
	private static HashMap<String, I18nConstants> cache = new HashMap<String, I18nConstants>();
	
	public static final synchronized I18nConstants getSQLCode(String code) {
		// Shares the cache with getCode, so getSQLCode("X") and getCode("exception.sql.code.",
		// "X") return the same instance. A null code gives "exception.sql.code.null".
		String key = MANAGER_SQL_ERROR + code;
		I18nConstants sqlCode = cache.get(key);
		if(sqlCode == null) {
			sqlCode = new I18nConstants(key);
			cache.put(key, sqlCode);
		}
		return sqlCode;
	}
	
	public static final I18nConstants getCode(String code) {
		// With an empty prefix, the key equals the code.
		return getCode("", code);
	}
	
	public static final synchronized I18nConstants getCode(String prefix, String code) {
		// Prefix and code are concatenated with no separator, so ("a", "bc") and ("ab", "c") map
		// to the same cached instance.
		String key = prefix + code;
		I18nConstants genericCode = cache.get(key);
		if(genericCode == null) {
			genericCode = new I18nConstants(key);
			cache.put(key, genericCode);
		}
		return genericCode;
	}
}
