/*
 * Derives Hibernate sequence names from the inherited name by replacing each "$" with a prefix
 * built from the table name, then uppercasing the result. Both suffixes can be overridden through
 * the generator parameters.
 */
package it.galderex.jwolf.extensions.hibernate.strategy;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.hibernate.dialect.Dialect;
import org.hibernate.id.enhanced.SequenceStyleGenerator;

/**
 * 
 * Generatore di default per i nomi delle sequence di Hibernate.
 *
 */
public class DefaultSequenceStyleGenerator extends SequenceStyleGenerator {

	private static final String SUFFIX_SEQUENCE = "S";
	private static final String SUFFIX_TABLE = "T_";
	
	@Override
	protected String determineSequenceName(Properties params, Dialect dialect) {
		String sequenceName = super.determineSequenceName(params, dialect);
		
		String tableName = params.getProperty(TABLE);
		String suffixTable = params.getProperty("suffix_table");
		String suffixSequence = params.getProperty("suffix_sequence");
		
		if(suffixTable == null) {
			suffixTable = SUFFIX_TABLE;
		}
		if(suffixSequence == null) {
			suffixSequence = SUFFIX_SEQUENCE;
		}
		
		// Keeps the table name up to the first suffixTable match, or the whole name when it is
		// absent; e.g. table "APP_T_ORDER" with the defaults gives "APP_" + "S" = "APP_S".
		String prefixSequence = StringUtils.substringBefore(tableName, suffixTable) + suffixSequence;
		sequenceName = StringUtils.replace(sequenceName, "$", prefixSequence);

		return sequenceName.toUpperCase();
	}
}
