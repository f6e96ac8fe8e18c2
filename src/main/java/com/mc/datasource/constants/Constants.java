/*
 * Shared map keys, a language code and String.format templates for generated SQL statements.
 */
package com.mc.datasource.constants;

public class Constants {

    public static final String DETAILS = "details";
    public static final String PROPERTIES = "properties";
    public static final String EN = "en";
    public static final String DDL = "DDL";
    /**
     * Each %s is filled in order; for example, INSERT takes the table name, then the values text.
     */
    public static final String SQL_GENERATE_INSERT = "INSERT INTO\n  %s\nVALUES\n%s";
    public static final String SQL_GENERATE_SELECT = "SELECT\n%s\nFROM\n  %s";
    public static final String SQL_GENERATE_UPDATE = "UPDATE\n  %s\nSET\n%s\nWHERE\n%s";
    public static final String SQL_GENERATE_DELETE = "DELETE FROM\n  %s\nWHERE\n%s";

}
