/*
 * Holds the section labels and SQL templates used to browse a DM database: schema and object
 * lists, columns, properties, keys, indexes, DDL, procedure parameters, users, sessions and locks.
 * The templates carry %s placeholders for String.format, which inserts text as-is. Wherever a
 * placeholder stands for a value, the caller must pass it already quoted as a SQL literal.
 * Placeholder order differs between templates and must match each one. Aliases written in double
 * quotes keep their exact case in the result column labels.
 */
package com.mc.datasource.dm;

public class DMCommon {

    /**
     * cols name
     */
    public static final String PROCEDURE_PARAMETERS = "Procedure parameters";
    public static final String SOURCE = "Source";

    /**
     * Titles of the detail sections; DDL has the same value as Constants.DDL.
     */
    public static final String COLUMNS = "Columns";
    public static final String KEYS = "Keys";
    public static final String FOREIGN_KEY = "Foreign Keys";
    public static final String INDEXES = "Indexes";
    public static final String DDL = "DDL";
    public static final String DEFINITION = "Definition";
    /**
     * These two match the column aliases in SQL_GET_TABLE_INDEXES and SQL_GET_PRIMARY_COLUMNS, so
     * they can name those result columns.
     */
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final String INDEX_NAME = "INDEX_NAME";
    public static final String NAME = "Name";
    public static final String COLUMN = "Column";
    /**
     * Name matches the "Name" alias used in the key and foreign-key queries.
     */
    public static final String CONSTRAINT = "Constraint";

    // ===== objects and properties
    //TABLE,VIEW,FUNCTION,PROCEDURE
    public static final String SQL_SELECT_SCM_TABLES = "select table_name as \"object_name\" from SYS.ALL_ALL_TABLES att  where att .OWNER = %s ORDER BY table_name";

    /**
     * One placeholder, the owner; the quoted alias keeps the result column named object_name in
     * lower case, as in the table list.
     */
    public static final String SQL_SELECT_SCM_VIEWS = "select view_name as \"object_name\" from SYS.ALL_VIEWS av where av.OWNER  = %s order by view_name";

    /**
     * Functions and procedures come from the same view and are told apart only by OBJECT_TYPE; the
     * owner is the one placeholder.
     */
    public static final String SQL_SELECT_SCM_FUNC = "select object_name as \"object_name\" from SYS.ALL_PROCEDURES  ap where ap.OWNER  = %s and OBJECT_TYPE = 'FUNCTION' order by object_name";

    public static final String SQL_SELECT_SCM_PROCEDURE = "select object_name as \"object_name\" from SYS.ALL_PROCEDURES  ap where ap.OWNER  = %s and OBJECT_TYPE = 'PROCEDURE' order by object_name";

    /**
     * No placeholders. It pairs sysobjects rows with their child rows by pid and returns the names
     * of children whose subtype$ is null, labelled schema_name.
     */
    public static final String SQL_GETDBS = "select b.name as \"schema_name\" from sysobjects a inner join sysobjects b on a.id = b.pid where b.subtype$ is null";

    //columns
    public static final String SQL_GET_TABLE_COLUMNS = "SELECT " +
            "   COL.COLUMN_ID," +
            "    COL.COLUMN_NAME," +
            "    COL.DATA_TYPE," +
            "    COL.DATA_LENGTH," +
            "    COL.DATA_PRECISION," +
            "   COL.DATA_SCALE," +
            "    COL.NULLABLE," +
            "    COL.DATA_DEFAULT," +
            "    dcc.COMMENTS " +
            "   FROM " +
            "   all_tab_columns COL " +
            "   left join all_col_comments dcc on" +
            "    COL.owner = dcc.schema_name" +
            "    and col.TABLE_NAME = dcc.TABLE_NAME" +
            "    and COL.column_name = dcc.column_name" +
            "    join all_objects c on" +
            "    c.object_name = col.table_name" +
            "    and c.object_type = %s" +
            "   AND c.owner = col.owner " +
            "   WHERE " +
            "   COL.owner = %s" +
            "   AND col.TABLE_NAME = %s" +
            "  order by COL.COLUMN_ID";

    /**
     * Two placeholders, object type then owner. With no table filter and no ORDER BY, it returns
     * the columns of every object of that type in the schema, so TABLE_NAME is selected to tell
     * them apart.
     */
    public static final String SQL_SIMPLY_GETCOLUMNS = "SELECT " +
            "   COL.TABLE_NAME," +
            "    COL.COLUMN_NAME," +
            "    COL.DATA_TYPE," +
            "    COL.DATA_LENGTH," +
            "    COL.DATA_PRECISION," +
            "   COL.DATA_SCALE," +
            "    dcc.COMMENTS " +
            "   FROM " +
            "   all_tab_columns COL " +
            "   left join all_col_comments dcc on" +
            "    COL.owner = dcc.schema_name" +
            "    and col.TABLE_NAME = dcc.TABLE_NAME" +
            "    and COL.column_name = dcc.column_name" +
            "    join all_objects c on" +
            "    c.object_name = col.table_name" +
            "    and c.object_type = %s" +
            "   AND c.owner = col.owner " +
            "   WHERE " +
            "   COL.owner = %s ";

    //properties
    public static final String SQL_GET_TABLE_PROPERTIES = "select " +
            "    table_name as \"table_name\"," +
            "    table_type as \"table_type\"," +
            "    owner as \"table_schema\"," +
            "    comments as \"table_comment\"" +
            "    from " +
            "   all_tab_comments " +
            "   where " +
            "   owner = %s" +
            "   and table_name =  %s" +
            "   and table_type = %s ";

    /**
     * Three placeholders in order: owner, object name, then object type such as FUNCTION or
     * PROCEDURE.
     */
    public static final String SQL_GET_FUNCTION_PROPERTIES = "select " +
            "    object_name as \"procedure_name\", " +
            "    owner as \"procedure_schema\", " +
            "    object_type as \"procedure_type\", " +
            "    object_id as \"procedure_object_id\" " +
            "    from " +
            "    sys.all_procedures ap " +
            "    where " +
            "    ap.owner = %s " +
            "    and ap.object_name = %s" +
            "    and object_type = %s ";

    /**
     * Subquery A pairs each referencing constraint (type R) with the primary key it names through
     * r_constraint_name and lists the referencing columns. The LEFT JOIN to B adds that key's
     * columns, leaving Ref Column null if none are found, and DISTINCT drops repeated rows. The
     * placeholders are the referencing owner, then its table.
     */
    public static final String SQL_GET_TABLE_FOREIGNKEYS = "select " +
            "   DISTINCT " +
            "    FK AS \"Name\" ," +
            "    FK_COL as \"Column Name\" ," +
            "    FK_TABLE as \"Owner\"," +
            "    PK_TABLE as \"Ref Table\" ," +
            "    A.PK as \"Ref Object\"," +
            "    B.PK_COL AS \"Ref Column\" ," +
            "    DELETE_RULE AS \"On Delete\"" +
            "    FROM " +
            "   (" +
            "    SELECT " +
            "     t1.owner AS FK_OWNER, " +
            "     t1.table_name AS FK_TABLE, " +
            "     t1.constraint_name AS FK , " +
            "     t3.column_name AS FK_COL ," +
            "      T2.OWNER AS PK_OWNER," +
            "      t2.table_name AS PK_TABLE," +
            "      t1.r_constraint_name AS PK ," +
            "      T1.DELETE_RULE AS DELETE_RULE " +
            "   from " +
            "     all_constraints t1, " +
            "     all_constraints t2, " +
            "     all_CONS_COLUMNS t3 " +
            "   where " +
            "     t1.constraint_type = 'R' " +
            "     and t2.constraint_type = 'P' " +
            "     and t2.constraint_name = t1.r_constraint_name " +
            "     and t3.constraint_name = t1.constraint_name " +
            "         ) " +
            "         A " +
            "   LEFT JOIN " +
            "         (" +
            "    SELECT " +
            "     T1.constraint_name AS PK, " +
            "     T2.column_name AS PK_COL " +
            "   FROM " +
            "     all_constraints T1, " +
            "     all_CONS_COLUMNS T2 " +
            "   WHERE " +
            "     T1.CONSTRAINT_TYPE = 'P' " +
            "     AND T1.constraint_name = T2.constraint_name " +
            "         ) " +
            "         B " +
            "   ON " +
            "   A.PK = B.PK " +
            "   where " +
            "   A.FK_OWNER = %s" +
            "   and A.FK_TABLE = %s ";

    /**
     * Returns both primary and unique keys, one row per key column, with the CASE turning 'P' and
     * 'U' into readable labels; the placeholders are owner, then table.
     */
    public static final String SQL_GET_TABLE_UNIQUEKEYS = "select\n" +
            "  distinct acs.constraint_name as \"Name\",\n" +
            "  acs.table_name as \"Owner\",\n" +
            "  acc.COLUMN_NAME as \"Column\",\n" +
            "  case\n" +
            "    acs.constraint_type\n" +
            "    when 'P' then 'PRIMARY KEY'\n" +
            "    when 'U' then 'UNIQUE KEY'\n" +
            "  end as \"Type\"\n" +
            "  from\n" +
            "  all_constraints acs\n" +
            "  inner join ALL_CONS_COLUMNS acc on acs.CONSTRAINT_NAME=acc.CONSTRAINT_NAME\n" +
            "  where\n" +
            "  acs.owner = %s \n" +
            "  and acs.table_name = %s \n" +
            "  and acs.constraint_type in ('P', 'U')";

    /**
     * The three placeholders go straight into dbms_metadata.get_ddl in the given order; the single
     * result column is labelled define.
     */
    public static final String SQL_GET_DDL = "select dbms_metadata.get_ddl(%s, %s, %s) AS \"define\" from dual";

    /**
     * The placeholders are the schema name, then the procedure name. Parameter types containing
     * 'CLASS' are resolved through SF_GET_CLASS_NAME. When SF_GET_BUFFER_LEN returns -2, LENGTH is
     * NULL; otherwise it is that result. NULLABLE$ 'Y' becomes YES and any other value NO. Rows
     * come back in COLID order.
     */
    public static final String SQL_GET_PROCEDURE_COLUMNS = "SELECT DISTINCT " +
            "ARG.COLID AS ORDINAL_POSITION, " +
            "ARG.NAME AS COLUMN_NAME, " +
            "CASE INSTR(ARG.TYPE$,'CLASS',1,1) WHEN 0 THEN ARG.TYPE$ ELSE SF_GET_CLASS_NAME(ARG.TYPE$) END AS TYPE_NAME, " +
            "CASE SF_GET_BUFFER_LEN(ARG.TYPE$, CAST (ARG.LENGTH$ AS INT), CAST (ARG.SCALE AS INT)) WHEN -2 THEN NULL ELSE SF_GET_BUFFER_LEN(ARG.TYPE$, CAST (ARG.LENGTH$ AS INT), CAST (ARG.SCALE AS INT)) END AS LENGTH, " +
            "CASE ARG.NULLABLE$ WHEN 'Y' THEN 'YES' ELSE 'NO' END AS IS_NULLABLE " +
            "FROM " +
            "(SELECT ID, NAME, PID FROM SYS.SYSOBJECTS WHERE TYPE$ = 'SCH' AND NAME=%s )  USERS, " +
            "(SELECT ID, SCHID, NAME FROM SYS.SYSOBJECTS WHERE TYPE$ = 'SCHOBJ' AND SUBTYPE$ = 'PROC' AND NAME= %s ) PROCS, " +
            "SYS.SYSCOLUMNS ARG " +
            "WHERE USERS.ID = PROCS.SCHID AND PROCS.ID = ARG.ID  ORDER BY ORDINAL_POSITION ASC";

    /**
     * The placeholders are the schema name, then the table name. Each row is one index key column:
     * the table joins its columns and its index objects by id, and SF_COL_IS_IDX_KEY = 1 keeps
     * only columns that belong to the index key. CARDINALITY is the literal 0 on every row.
     */
    public static final String SQL_GET_TABLE_INDEXES = "SELECT\n" +
            "  DISTINCT OBJ_INDS.NAME AS INDEX_NAME,\n" +
            "  COLS.NAME AS COLUMN_NAME,\n" +
            "  TAB.NAME AS TABLE_NAME,\n" +
            "  INDS.XTYPE AS \"INDEX_TYPE\",\n" +
            "  SF_GET_INDEX_KEY_ORDER(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID) AS ASC_OR_DESC,\n" +
            "  INDS.ISUNIQUE AS NON_UNIQUE,\n" +
            "  0 AS CARDINALITY\n" +
            "  FROM\n" +
            "  (\n" +
            "    SELECT\n" +
            "      ID,\n" +
            "      NAME,\n" +
            "      PID\n" +
            "    FROM\n" +
            "      SYS.SYSOBJECTS\n" +
            "    WHERE\n" +
            "      TYPE$ = 'SCH'\n" +
            "      AND NAME=%s \n" +
            "  ) AS USERS,\n" +
            "  (\n" +
            "    SELECT\n" +
            "      ID,\n" +
            "      SCHID,\n" +
            "      NAME\n" +
            "    FROM\n" +
            "      SYS.SYSOBJECTS\n" +
            "    WHERE\n" +
            "      TYPE$ = 'SCHOBJ'\n" +
            "      AND SUBTYPE$ = 'UTAB'\n" +
            "      AND NAME = %s\n" +
            "  ) AS TAB,\n" +
            "  (\n" +
            "    SELECT\n" +
            "      ID,\n" +
            "      PID,\n" +
            "      NAME\n" +
            "    FROM\n" +
            "      SYS.SYSOBJECTS\n" +
            "    WHERE\n" +
            "      SUBTYPE$ = 'INDEX'\n" +
            "  ) AS OBJ_INDS,\n" +
            "  SYS.SYSINDEXES AS INDS,\n" +
            "  SYS.SYSCOLUMNS AS COLS\n" +
            "  WHERE\n" +
            "  TAB.ID = COLS.ID\n" +
            "  AND TAB.ID = OBJ_INDS.PID\n" +
            "  AND INDS.ID = OBJ_INDS.ID\n" +
            "  AND TAB.SCHID = USERS.ID\n" +
            "  AND SF_COL_IS_IDX_KEY(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID) = 1\n" +
            "  ORDER BY\n" +
            "  NON_UNIQUE ASC,\n" +
            "  INDEX_TYPE ASC,\n" +
            "  INDEX_NAME ASC";

    /**
     * Primary-key columns only, without DISTINCT, with the alias matching DMCommon.COLUMN_NAME;
     * the placeholders are owner, then table.
     */
    public static final String SQL_GET_PRIMARY_COLUMNS = "select\n" +
            "  acs.constraint_name as \"Name\",\n" +
            "  acs.table_name as \"Owner\",\n" +
            "  acc.COLUMN_NAME as \"COLUMN_NAME\",\n" +
            "  acs.constraint_type as \"Type\" \n" +
            "  from\n" +
            "  all_constraints acs\n" +
            "  inner join ALL_CONS_COLUMNS acc on acs.CONSTRAINT_NAME=acc.CONSTRAINT_NAME\n" +
            "  where\n" +
            "  acs.owner = %s \n" +
            "  and acs.table_name = %s \n" +
            "  and acs.constraint_type in ('P')";
    /**
     * No placeholders; returns every row and column of ALL_USERS.
     */
    public static final String SQL_USERS = "SELECT * FROM \"ALL_USERS\";";

    /**
     * One row per session in V$SESSIONS, limited to the listed columns.
     */
    public static final String SQL_PROCESSLIST = "SELECT SESS_ID, SQL_TEXT, STATE, CURR_SCH, USER_NAME, TRX_ID, CREATE_TIME, CLNT_HOST, CLNT_IP, OSNAME FROM V$SESSIONS";

    /**
     * Every row of V$LOCK, with no filter.
     */
    public static final String SQL_LOCK = "SELECT * FROM V$LOCK";
}
