/*
 * Applies the inherited table naming, then replaces each "$" in the name with the configured
 * prefix and uppercases the result.
 */
package it.galderex.jwolf.extensions.hibernate.strategy;

import org.apache.commons.lang.StringUtils;
import org.hibernate.cfg.ImprovedNamingStrategy;
import org.hibernate.cfg.NamingStrategy;

/**
 * Estende la naming strategy di Hibernate standard aggiungendo il supporto
 * al prefisso per i nomi delle tabelle.
 *
 */
public class TableNameStrategy extends ImprovedNamingStrategy {

	/**
	 * Shared instance built with no prefix.
	 */
	public static final NamingStrategy INSTANCE = new TableNameStrategy();
	
	protected String prefix;
	
	public TableNameStrategy() {
		super();
	}
	
	public TableNameStrategy(String prefix) {
		this.prefix = prefix;
	}
	
	@Override
	public String tableName(String tableName) {
		String prefixedName = super.tableName(tableName);
		
		// With prefix "ABC", "$_order" becomes "ABC_order"; a null prefix leaves the name
		// unchanged.
		prefixedName = StringUtils.replace(prefixedName, "$", getPrefix());
		
		return prefixedName.toUpperCase();
	}
	

	public String getPrefix() {
		return prefix;
	}
	

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
