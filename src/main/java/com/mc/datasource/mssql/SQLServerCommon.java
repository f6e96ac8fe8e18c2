/*
 * Holds SQL Server metadata query templates and generators of random sample values. Each query is
 * a String.format pattern whose %s slots are filled by position. The substituted text goes in
 * unquoted, so an argument for OBJECT_ID(%s) or a "= %s" comparison must already be a complete SQL
 * literal, such as 'dbo.orders' with its quotes. The random methods return values in the 0 to 99
 * range: a money amount as a BigDecimal, and point, line and polygon shapes as WKT text.
 */
package com.mc.datasource.mssql;

import java.math.BigDecimal;
import java.util.Random;

public class SQLServerCommon {
    /**
     * Section labels. NAME and COLUMN_NAME equal the "Name" and "Column Name" aliases that several
     * queries below return.
     */
    public static final String CONSTRAINT = "Constraint";
    public static final String FOREIGN_KEYS = "Foreign Keys";
    public static final String INDEXES = "Indexes";
    public static final String COLUMNS = "Columns";
    public static final String DDL = "DDL";
    public static final String SOURCE = "Source";
    public static final String PARAMETERS = "Parameters";
    public static final String NAME = "Name";
    public static final String COLUMN_NAME = "Column Name";
    /**
     * Six slots in order: the object name three times (twice for the default-constraint subquery,
     * once for the sys.columns join), then table name, catalog and schema. DropId is the name of
     * the column's default constraint, or null if it has none.
     */
    public static final String selectTableColumnsSQL = "select     c.ORDINAL_POSITION as \"#\",    c.COLUMN_NAME as \"Column Name\",    c.DATA_TYPE as \"Type\",    c.CHARACTER_MAXIMUM_LENGTH as \"Length\",    c.NUMERIC_SCALE as \"Scale\",    c.NUMERIC_PRECISION as \"Precision\",    c.IS_NULLABLE as \"Is Null\",    sc.is_identity as \"Identity\",    c.COLUMN_DEFAULT as \"Default\",    (SELECT name FROM sys.default_constraints WHERE parent_object_id = OBJECT_ID(%s) AND parent_column_id = ( SELECT column_id FROM sys.columns WHERE object_id = OBJECT_ID(%s) AND name = c.COLUMN_NAME )) as \"DropId\"  ,  c.COLLATION_NAME as \"Collation\",    ep.value as \"Description\"    from        INFORMATION_SCHEMA.COLUMNS c    left join     sys.columns sc on    (sc.object_id = object_id(%s)      and sc.name = c.COLUMN_NAME )    left join sys.extended_properties ep on    (sc.object_id = ep.major_id      AND sc.column_id  = ep.minor_id)    where      c.TABLE_NAME = %s   and     c.TABLE_CATALOG = %s   and c.TABLE_SCHEMA = %s ";

    /**
     * Four slots: object name, then table name, catalog and schema.
     */
    public static final String SQL_SIMPLY_GETCOLUMNS = "select     c.COLUMN_NAME as \"Column Name\",    c.DATA_TYPE as \"Type\",    c.CHARACTER_MAXIMUM_LENGTH as \"Length\",    c.NUMERIC_SCALE as \"Scale\",    c.NUMERIC_PRECISION as \"Precision\",    ep.value as \"Description\"    from        INFORMATION_SCHEMA.COLUMNS c    left join     sys.columns sc on    (sc.object_id = object_id(%s)      and sc.name = c.COLUMN_NAME )    left join sys.extended_properties ep on    (sc.object_id = ep.major_id      AND sc.column_id  = ep.minor_id)    where      c.TABLE_NAME = %s   and     c.TABLE_CATALOG = %s   and c.TABLE_SCHEMA = %s ";

    /**
     * Three slots: table name, catalog and schema. The object id is built from QUOTENAME of schema
     * and table, so no object name is passed. Seed and increment are null for non-identity columns
     * because of the left join.
     */
    public static final String TABLE_DDL = "select     c.COLUMN_NAME as \"Column Name\",    c.DATA_TYPE as \"Type\",    c.CHARACTER_MAXIMUM_LENGTH as \"Length\",    c.NUMERIC_SCALE as \"Scale\",    c.NUMERIC_PRECISION as \"Precision\",    c.COLLATION_NAME as \"Collation\",    c.IS_NULLABLE as \"Is Null\",    c.COLUMN_DEFAULT as \"Default\",   sc.is_identity as \"Is_identity\",   ic.seed_value as \"Seed_value\",   ic.increment_value as \"Increment_value\"   from        INFORMATION_SCHEMA.COLUMNS c    left join     sys.columns sc on    (sc.object_id = object_id(QUOTENAME(c.TABLE_SCHEMA) + '.' + QUOTENAME(c.TABLE_NAME))      and sc.name = c.COLUMN_NAME )    LEFT JOIN sys.identity_columns ic on sc.object_id = ic.object_id and sc.column_id = ic.column_id   where      c.TABLE_NAME = %s   and     c.TABLE_CATALOG = %s   and c.TABLE_SCHEMA = %s ";


    /**
     * Slot order differs from the column queries: catalog, schema, then table. ORDINAL_POSITION
     * returns composite key columns in key order.
     */
    public static final String TABLEP_PRIMARY = " select   CONSTRAINT_NAME,   COLUMN_NAME   from   INFORMATION_SCHEMA.KEY_COLUMN_USAGE k,   sys.key_constraints kc   where   type = 'PK'   and k.CONSTRAINT_NAME = kc.name and TABLE_CATALOG = %s  and TABLE_SCHEMA = %s  and TABLE_NAME = %s  order by ORDINAL_POSITION";

    /**
     * Two slots: table name, then object name. Unique-constraint and primary-key indexes are
     * excluded by the join condition.
     */
    public static final String GET_TABLE_INDEX = "SELECT    idx.name AS \"Index Name\",    col.name AS \"Column\",    tab.name AS \"Table\",    idx.type_desc as \"Index Type\",      idxCol.is_descending_key as \"Ascending\",      idxCol.is_included_column as \"Included\",    idx.is_unique as \"Unique\"        FROM    sys.indexes idx    JOIN sys.index_columns idxCol           ON    (idx.object_id = idxCol.object_id      AND idx.index_id = idxCol.index_id      AND idx.is_unique_constraint = 0      and is_primary_key = 0)    JOIN sys.tables tab          ON    (idx.object_id = tab.object_id)    JOIN sys.columns col          ON    (idx.object_id = col.object_id      AND idxCol.column_id = col.column_id)   WHERE    tab.name = %s and tab.object_id = object_id(%s)";

    /**
     * Slots are catalog then schema; only base tables are listed, sorted by name.
     */
    public static final String SQL_GETTABLES = "select    TABLE_NAME as \"object_name\"    from    INFORMATION_SCHEMA.TABLES t    where    TABLE_CATALOG = %s   and TABLE_SCHEMA = %s   and TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME";

    /**
     * Same slots as the table list, restricted to views.
     */
    public static final String SQL_GETVIEWS = "select    TABLE_NAME as \"object_name\"    from    INFORMATION_SCHEMA.TABLES t    where    TABLE_CATALOG = %s   and TABLE_SCHEMA = %s   and TABLE_TYPE = 'VIEW' ORDER BY TABLE_NAME";


    /**
     * Slots are catalog then schema.
     */
    public static final String SQL_GETFUNCTIONS = "select     ROUTINE_NAME as \"object_name\"    FROM    INFORMATION_SCHEMA.ROUTINES r    where    ROUTINE_TYPE = 'FUNCTION'    and ROUTINE_CATALOG = %s   and ROUTINE_SCHEMA = %s order by ROUTINE_NAME";

    /**
     * Slots are catalog then schema.
     */
    public static final String SQL_GETPROCEDURES = " select     ROUTINE_NAME as \"object_name\"  FROM    INFORMATION_SCHEMA.ROUTINES r  where    ROUTINE_TYPE = 'PROCEDURE'    and ROUTINE_CATALOG = %s   and ROUTINE_SCHEMA = %s order by ROUTINE_NAME";

    /**
     * Slots are schema then table name. minor_id = 0 picks the table-level extended property
     * rather than a column's.
     */
    public static final String SQL_GETTABLE_PROPERTIES = " select     t.name as \"table_name\" ,    t.object_id as \"table_id\",    ep.value as \"table_comment\",    t.type as \"table_type\"    from    sys.tables t    left join sys.extended_properties ep on    (t.object_id = ep.major_id      AND ep.minor_id = 0),    sys.schemas s    where    t.schema_id = s.schema_id    and s.name = %s   and t.name = %s ";

    /**
     * Slots are schema then view name, with the same view-level property rule.
     */
    public static final String SQL_GETVIEW_PROPERTIES = "select     v.name as \"table_name\" ,    v.object_id as \"table_id\",    ep.value as \"table_comment\",    v.type as \"table_type\"    from    sys.views v    left join sys.extended_properties ep on    (v.object_id = ep.major_id      AND ep.minor_id = 0),    sys.schemas s    where    v.schema_id = s.schema_id    and s.name =  %s   and v.name = %s ";

    /**
     * Slots are schema then object name. Object types outside the two lists give a null
     * function_type.
     */
    public static final String SQL_GETPROCEDURE_PROPERTIES = "select     ao.name as \"function_name\" ,    ao.object_id as \"function_id\",    ep.value as \"function_comment\",    case      when ao.type in ('P', 'PC', 'RF', 'X') then 'PROCEDURE'      when ao.type in ('AF', 'FN', 'FS', 'FT', 'IF', 'TF') then 'FUNCTION'    end    as \"function_type\"    from    sys.all_objects ao    left join sys.extended_properties ep on    (ao.object_id = ep.major_id      AND ep.minor_id = 0),    sys.schemas s    where    ao.schema_id = s.schema_id    and s.name = %s   and ao.name = %s ";

    /**
     * One slot, the table's object name. Each foreign key yields one row per column pair.
     */
    public static final String SQL_GETTABLE_FOREIGNKEYS = "SELECT         f.name AS \"Name\"      ,OBJECT_NAME(f.parent_object_id) AS \"Owner\"       ,COL_NAME(fc.parent_object_id, fc.parent_column_id) AS \"Column Name\"     ,OBJECT_NAME (f.referenced_object_id) AS \"Ref Table\"       ,case f.type  when 'F' then 'FOREIGN KEY' end   AS \"Type\"     ,COL_NAME(fc.referenced_object_id, fc.referenced_column_id) AS \"Ref Object\"     ,f.delete_referential_action_desc   as \"On Delete\"     ,f.update_referential_action_desc  as \"On Update\"     FROM sys.foreign_keys AS f       INNER JOIN sys.foreign_key_columns AS fc        ON f.object_id = fc.constraint_object_id        WHERE f.parent_object_id = OBJECT_ID(%s)     and f.type = 'F' ";

    /**
     * Slots are catalog, schema and table, matched against the column-usage side of the join.
     */
    public static final String SQL_GETTABLE_CONSTRAINTS = "SELECT   tc.CONSTRAINT_NAME as \"Name\",   tc.CONSTRAINT_TYPE as \"Constraint Type\",   ccu.COLUMN_NAME as \"Column Name\",   ccu.TABLE_NAME as \"Table Name\" FROM   INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc   LEFT JOIN INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu   on tc.TABLE_CATALOG = ccu.TABLE_CATALOG AND tc.TABLE_SCHEMA = ccu.TABLE_SCHEMA AND tc.TABLE_NAME = ccu.TABLE_NAME AND tc.CONSTRAINT_NAME = ccu. CONSTRAINT_NAME WHERE   ccu.TABLE_CATALOG = %s   AND ccu.TABLE_SCHEMA = %s   AND ccu.TABLE_NAME = %s";

    /**
     * Slots are catalog, schema and routine name. The default value comes from sys.all_parameters,
     * matched by object id and parameter name.
     */
    public static final String SQL_GETPROCEDURE_COLUMNS = "select     p.PARAMETER_NAME as \"Name\",    p.DATA_TYPE as \"Type\",    p.PARAMETER_MODE as \"Kind\",    p.ORDINAL_POSITION as \"#\",    ap.default_value as \"Default\"    from    INFORMATION_SCHEMA.PARAMETERS p    left join sys.all_parameters ap on    (object_id(p.SPECIFIC_NAME) = ap.object_id    and p.PARAMETER_NAME = ap.name )    where    p.SPECIFIC_CATALOG = %s   and p.SPECIFIC_SCHEMA = %s   and p.SPECIFIC_NAME = %s ";

    /**
     * One slot, the object name; the module row holds the definition text.
     */
    public static final String SQL_GETVIEW_OTHER_DDL = "select * from  sys.all_sql_modules asm where object_id = object_id (%s) ";

    /**
     * The first slot is the TOP row count and the second is the table. For example,
     * format(SQL_GET_SAMPLE_DATA, 10, "dbo.t") gives "SELECT top 10  * from dbo.t".
     */
    public static final String SQL_GET_SAMPLE_DATA = "SELECT top %s  * from %s";

    /**
     * The third slot is the raw WHERE condition text.
     */
    public static final String SQL_GET_SAMPLE_DATA_WHERE = "SELECT top %s  * from %s where %s";

    /**
     * This query and the two after it have no slots and run as written.
     */
    public static final String SQL_USERS = "SELECT name, sid, type, type_desc, is_disabled, create_date, modify_date, default_database_name, default_language_name FROM sys.sql_logins;";

    public static final String SQL_PROCESSLIST = "SELECT session_id, start_time, status, command, wait_type, wait_time, last_wait_type, open_transaction_count, transaction_id, total_elapsed_time, language FROM sys.dm_exec_requests";

    public static final String SQL_LOCKS = "SELECT resource_type, resource_lock_partition, request_mode, request_type, request_status, request_owner_type FROM sys.dm_tran_locks;";

    /**
     * Yields 0.00 to 99.99: 42 and 7 give 42 + 0.07 = 42.07. BigDecimal.valueOf goes through
     * Double.toString, so 42 and 10 give 42.1 with scale 1, not a long binary expansion.
     */
    public static BigDecimal getRandomMoney() {
        // 创建 Random 对象
        Random random = new Random();

        // 生成随机的两位小数部分
        int integerPart = random.nextInt(100); // 0 到 99 之间的随机整数
        int fractionalPart = random.nextInt(100); // 0 到 99 之间的随机整数

        // 组合成浮点数
        double decimal = integerPart + fractionalPart / 100.0;

        // 创建 BigDecimal 对象并返回随机的 money 类型字段
        return BigDecimal.valueOf(decimal);
    }

    /**
     * Always returns a WKT String despite the Object return type; nextInt(3) draws 0, 1 or 2 with
     * equal chance.
     */
    public static Object getRandomGis() {
            Random random = new Random();
            int choice = random.nextInt(3); // 随机选择 0, 1, 或 2 中的一个

            switch (choice) {
                case 0:
                    return getRandomPoint();
                case 1:
                    return getRandomLineString();
                case 2:
                    return getRandomPolygon();
                default:
                    return getRandomPoint();
            }
    }

    public static String getRandomPoint() {
        Random random = new Random();
        // Both coordinates are integers from 0 to 99.
        return "POINT(" + random.nextInt(100) + " " + random.nextInt(100) + ")";
    }

    public static String getRandomLineString() {
        Random random = new Random();
        // The two endpoints are drawn independently and may coincide.
        return "LINESTRING(" + random.nextInt(100) + " " + random.nextInt(100) + "," +
                random.nextInt(100) + " " + random.nextInt(100) + ")";
    }

    public static String getRandomPolygon() {
        Random random = new Random();
        // The start point is drawn once and reused, so the outer ring and the inner ring both
        // begin and end at the same coordinates, which closes each ring as WKT requires.
        int startX = random.nextInt(100);
        int startY = random.nextInt(100);
        return "POLYGON((" + startX + " " + startY + ", " +
                random.nextInt(100) + " " + random.nextInt(100) + ", " +
                random.nextInt(100) + " " + random.nextInt(100) + ", " +
                random.nextInt(100) + " " + random.nextInt(100) + ", " +
                startX + " " + startY + "), (" +
                startX + " " + startY + ", " +
                random.nextInt(100) + " " + random.nextInt(100) + ", " +
                random.nextInt(100) + " " + random.nextInt(100) + ", " +
                random.nextInt(100) + " " + random.nextInt(100) + ", " +
                startX + " " + startY + "))";
    }
}
