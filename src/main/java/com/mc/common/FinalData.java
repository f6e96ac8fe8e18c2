/*
 * Shared constants: user-role names, category labels such as Login and Folder, export format
 * names, size caps, and quoting and line-separator strings.
 */
package com.mc.common;

import java.text.DecimalFormat;

public class FinalData {

	public static final String ADMIN_USER = "admin_user";

	public static final String NORMAL_USER = "normal_user";

	/**
	 * Platform-dependent line separator, unlike NEW_LINE_SEPARATOR, which is always "\n".
	 */
	public static final String NEW_LINE_SYSTEM = System.lineSeparator();

	// 用来对过于大的数量记录格式化
	public static final DecimalFormat DC_FORMAT = new DecimalFormat("0.##########");

	/**
	 * oracle国际化jar包
	 */
	public static final String ORACLE_LAN_JAR = "orai18n-19.3.0.0.jar";

	public static final String QUOTE = "\"";

	public static final String DOUBLE_QUOTE = "\"\"";

	public static final String SPLIT_NEW_LINE = ";\n";

	public static final Integer LONGTEXT_SIZE = 10000;

	public static final String SQLYNX = "sqlynx";

	public static final String LOGIN = "Login";

	public static final String DATASOURCE = "Datasource";

	public static final String USER = "User";

	public static final String GROUP = "Group";

	public static final String SYSTEM = "System";

	public static final String PERMISSION_RULE = "Permission Rule";

	public static final String APPLY_PERMISSION = "Apply Permission";

	public static final String FOLDER = "Folder";

	public static final String BIND_DS_FOLDER = "Bind DataSource Folder";

	public static final Integer MAX_RETURN_SIZE = 1000000;

	public static final String EXCEL = "excel";

	public static final String CSV = "csv";

	public static final String SQL = "sql";

	public static final String JSON = "json";

	/**
	 * Upper bound on the data rows writeResultSetToWorkbook puts into one sheet, header row
	 * excluded.
	 */
	public static final Integer MAX_EXCEL_NUMBER = 1000000;

	public static final String NEW_LINE_SEPARATOR = "\n";
}
