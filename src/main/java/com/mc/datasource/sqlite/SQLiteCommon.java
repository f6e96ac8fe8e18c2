/*
 * Shared SQLite constants: two key strings, a version query, and default English headers for a
 * column-description table.
 */
package com.mc.datasource.sqlite;

/**
 * sqlite数据库基础数据
 * 
 */
public class SQLiteCommon {
	
	public static final String COLUMNS = "Columns";

	public static final String DDL = "DDL";
	
	public static final String SQL_GET_VERSION = "select sqlite_version()";
	
	/**
	 * 表头默认显示
	 */
	public static final String[] TABLE_COLUMN_HEADER_EN = new String[] { "Column Id","Column Name", "Data Type", "Not Null",
			"Default", "PK" };

}
