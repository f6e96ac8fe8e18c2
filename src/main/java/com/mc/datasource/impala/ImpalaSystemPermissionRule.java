/*
 * Keeps, per permission rule id, the case-insensitive regular expressions that recognise
 * statements of that kind, exposed through a public static map filled once when the class loads.
 * For example "drop schema s1" fits DROP\s+(DATABASE|SCHEMA)\s+, which is the pattern for both
 * DROP_DATABASE and DROP_SCHEMA.
 */
package com.mc.datasource.impala;

import com.mc.enums.SystemPermissionRuleEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Permission rules for Impala, Hive and MRS; DATABASE and SCHEMA are synonyms there
 */
public class ImpalaSystemPermissionRule {
	// export
	static String[] EXPORT = new String[] {};

	// import
	static String[] IMPORT = new String[] {};

	// update data
	static String[] UPDATE = new String[] { "(?i)UPDATE.*?SET" };

	// drop user or role
	static String[] DELETE_USER = new String[] { "(?i)DROP\\s+(USER|ROLE)\\s+" };
	// create user or role
	static String[] CREATE_USER = new String[] { "(?i)(CREATE\\s+USER|CREATE\\s+ROLE)" };
	// alter user
	static String[] MODIFY_USER = new String[] { "(?i)ALTER\\s+USER\\s+" };
	// grant
	static String[] AUTHORIZE_USER = new String[] { "(?i)GRANT\\s+" };

	// drop database or schema
	static String[] DROP_DATABASE = new String[] { "(?i)DROP\\s+(DATABASE|SCHEMA)\\s+" };
	// create database or schema
	static String[] CREATE_DATABASE = new String[] { "(?i)CREATE\\s+(DATABASE|SCHEMA)\\s+" };
	// alter database or schema
	static String[] MODIFY_DATABASE = new String[] { "(?i)ALTER\\s+(DATABASE|SCHEMA)\\s+" };

	// drop table, delete table data
	static String[] DROP_TABLE = new String[] { "(?i)(DELETE\\s+FROM|TRUNCATE\\s+TABLE|DROP\\s+TABLE)\\s+" };
	// create table
	static String[] CREATE_TABLE = new String[] { "(?i)CREATE\\s+(EXTERNAL\\s+|TEMPORARY\\s+)?TABLE\\s+",
			"(?i)REPLACE\\s+TABLE\\s+" };
	// alter table
	static String[] MODIFY_TABLE = new String[] { "(?i)ALTER\\s+TABLE\\s+", "(?i)RENAME\\s+TABLE\\s+",
			"(?i)EXEC\\s+\\.\\w+\\.sp_*\\btable\\b" };

	// drop view
	static String[] DROP_VIEW = new String[] { "(?i)DROP\\s+VIEW\\s+" };
	// create view
	static String[] CREATE_VIEW = new String[] { "(?i)CREATE\\s+(OR\\s+REPLACE\\s+)?.*?VIEW\\s+" };
	// alter view
	static String[] MODIFY_VIEW = new String[] { "(?i)ALTER\\s+VIEW\\s+" };

	// alter system configuration
	static String[] MODIFY_SYSTEM_CONFIG = new String[] {"(?i)ALTER\\s+SYSTEM\\s+SET\\s+","(?i)SET\\s+GLOBAL\\s+","(?i)EXEC\\s+sp_configure\\s+"};

	/**
	 * Keys are enum ids and values are the arrays above by reference, so the SCHEMA keys share
	 * their arrays with the DATABASE keys, and a change to one array shows under both ids.
	 */
	public static Map<String, String[]> map = new HashMap<String, String[]>();
	static {
		// EXPORT and IMPORT map to empty arrays: a lookup finds the key, but no statement pattern
		// is listed for it.
		map.put(SystemPermissionRuleEnum.EXPORT.getId(), EXPORT);
		map.put(SystemPermissionRuleEnum.IMPORT.getId(), IMPORT);
		map.put(SystemPermissionRuleEnum.UPDATE.getId(), UPDATE);
		map.put(SystemPermissionRuleEnum.DELETE_USER.getId(), DELETE_USER);
		map.put(SystemPermissionRuleEnum.CREATE_USER.getId(), CREATE_USER);
		map.put(SystemPermissionRuleEnum.MODIFY_USER.getId(), MODIFY_USER);
		map.put(SystemPermissionRuleEnum.AUTHORIZE_USER.getId(), AUTHORIZE_USER);
		map.put(SystemPermissionRuleEnum.DROP_DATABASE.getId(), DROP_DATABASE);
		map.put(SystemPermissionRuleEnum.CREATE_DATABASE.getId(), CREATE_DATABASE);
		map.put(SystemPermissionRuleEnum.MODIFY_DATABASE.getId(), MODIFY_DATABASE);
		// Reusing the DATABASE arrays makes the schema rules identical to the database rules; each
		// of those patterns already accepts SCHEMA as well as DATABASE.
		map.put(SystemPermissionRuleEnum.DROP_SCHEMA.getId(), DROP_DATABASE);
		map.put(SystemPermissionRuleEnum.CREATE_SCHEMA.getId(), CREATE_DATABASE);
		map.put(SystemPermissionRuleEnum.MODIFY_SCHEMA.getId(), MODIFY_DATABASE);
		// The pattern ends in \s+, so the keyword must be followed by whitespace: "DROP TABLE t"
		// matches, but a bare "DROP TABLE" at the end of the text does not.
		map.put(SystemPermissionRuleEnum.DROP_TABLE.getId(), DROP_TABLE);
		map.put(SystemPermissionRuleEnum.CREATE_TABLE.getId(), CREATE_TABLE);
		map.put(SystemPermissionRuleEnum.MODIFY_TABLE.getId(), MODIFY_TABLE);
		map.put(SystemPermissionRuleEnum.DROP_VIEW.getId(), DROP_VIEW);
		// The lazy .*? between CREATE and VIEW lets other words come first, so "create
		// materialized view m " matches as well as "create or replace view v ".
		map.put(SystemPermissionRuleEnum.CREATE_VIEW.getId(), CREATE_VIEW);
		map.put(SystemPermissionRuleEnum.MODIFY_VIEW.getId(), MODIFY_VIEW);
		map.put(SystemPermissionRuleEnum.MODIFY_SYSTEM_CONFIG.getId(), MODIFY_SYSTEM_CONFIG);
	}
}
