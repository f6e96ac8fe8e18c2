/*
 * Collects fixed values for a MySQL data source: result labels, SQL text templates over
 * information_schema, performance_schema and mysql.user, and generators of random column values
 * for ENUM, SET and spatial types. Each template holds %s slots that are filled in order, schema
 * first, then table or object name, then index name where there is one. The values go in as given,
 * so a schema slot expects a quoted literal such as 'shop'. Each random helper makes its own
 * Random and shares no state with the others, so calls need no particular order.
 */
package com.mc.datasource.mysql;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and either a constant or a stateless helper.
 */
public class MysqlCommon {
    /**
     * Dotted version strings. The _B51, _B57 and _B80 queries below each have a second form of the
     * same lookup that differs in the columns or tables it reads.
     */
    public final static String MYSQL_CHECK_VERSION_5_1_0 = "5.1.0";
    public final static String MYSQL_CHECK_VERSION_5_1_16 = "5.1.16";

    public final static String MYSQL_CHECK_VERSION_5_7_6 = "5.7.6";
    public final static String MYSQL_CHECK_VERSION = "8.0.16";
    /**
     * Plain labels. The DDL_* values further down are different: each must equal a result column
     * header exactly.
     */
    public final static String COLUMNS = "Columns";
    public final static String CONSTRAINT = "Constraint";
    public final static String FOREIGN_KEY = "Foreign Keys";
    public final static String TRIGGERS = "Triggers";
    public final static String INDEXES = "Indexes";
    public final static String PARTITIONS = "Partitions";
    public final static String DDL = "DDL";
    public final static String PARAMETERS = "Parameters";
    public final static String SOURCE = "Source";

    public final static String STATISTICS = "Statistics";

    /**
     * Each entry names a column of INFORMATION_SCHEMA.TABLES. SQL_GETTABLE_STATISTICS returns all
     * of these through SELECT *, so this list selects which of its fields to read.
     */
    public final static String[] TUPLE_STATISTICS = {
            "TABLE_ROWS",
            "AVG_ROW_LENGTH",
            "DATA_LENGTH",
            "MAX_DATA_LENGTH",
            "DATA_FREE",
            "INDEX_LENGTH",
            "ROW_FORMAT",
            "CREATE_TIME",
            "UPDATE_TIME",
            "CHECK_TIME"};

    /**
     * Header of the column that SHOW CREATE returns the statement text in. The trigger variant is
     * headed "SQL Original Statement" rather than "Create Trigger".
     */
    public final static String DDL_PROCEDURE = "Create Procedure";
    public final static String DDL_TRIGGER = "SQL Original Statement";
    public final static String DDL_FUNCTION = "Create Function";
    public final static String DDL_TABLE = "Create Table";
    public final static String DDL_VIEW = "Create View";

    public final static String INDEX_COLUMNS = "Index columns";

    /**
     * The next three names match result columns of the constraint, key and index queries, so rows
     * can be read or grouped by these keys.
     */
    public final static String CONSTRAINT_NAME = "CONSTRAINT_NAME";

    public final static String COLUMN_NAME = "COLUMN_NAME";

    public final static String INDEX_NAME = "INDEX_NAME";

    public static final String SQL_GETVERSION = "SELECT VERSION()";

    /**
     * The first slot takes the object kind and the second the object name. For example, "table"
     * and "orders" give "show create table  orders"; the doubled spaces are harmless to the
     * parser.
     */
    public static final String SQL_GETDDL = "show create %s  %s ";

    /**
     * select SCHEMA_NAME as "schema_name" from INFORMATION_SCHEMA.SCHEMATA
     */
    public static final String SQL_GETDBS = "select SCHEMA_NAME as \"schema_name\" from INFORMATION_SCHEMA.SCHEMATA";
    /**
     * Returns the same schema list as SQL_GETDBS, but under the header Database instead of
     * schema_name, so whoever reads the rows must match the header to the query that was run.
     */
    public static final String SQL_GETDBS_BACKUP = "SHOW DATABASES";

    /**
     * The name is spliced in bare. A name that needs quoting must arrive already wrapped in
     * backticks, e.g. `my db`.
     */
    public static final String SQL_GETTABLES_BACKUP = "show tables in %s";
    public static final String SQL_GETCOLUMNS_BACKUP = "describe %s";

    /**
     * The slot sits unquoted in the text, so the caller passes 'shop', giving TABLE_SCHEMA =
     * 'shop'. Rows of type SYSTEM VIEW are listed with base tables.
     */
    public static final String SQL_GETTABLES =
            " SELECT  t.table_name AS object_name " +
                    " FROM INFORMATION_SCHEMA.TABLES t " +
                    " WHERE t.TABLE_SCHEMA = %s " +
                    " and (t.table_type = 'BASE TABLE' or t.table_type = 'SYSTEM VIEW') " +
                    " ORDER BY table_name";

    public static final String SQL_GETVIEWS =
            "SELECT TABLE_NAME AS object_name FROM INFORMATION_SCHEMA.VIEWS " +
                    " WHERE TABLE_SCHEMA = %s " +
                    " ORDER BY TABLE_NAME";

    /**
     * STATISTICS has one row per indexed column across every table of the schema. An index over
     * two columns, or indexes that share a name on different tables, yield repeated names.
     */
    public static final String SQL_GETINDEXS =
            "SELECT  s.INDEX_NAME as object_name " +
                    " FROM information_schema.STATISTICS s " +
                    " where s.TABLE_SCHEMA = %s " +
                    " ORDER BY INDEX_NAME";
    /**
     * Differs from SQL_GETPROCEDURES only in the ROUTINE_TYPE filter, which keeps a function and a
     * procedure of the same name apart.
     */
    public static final String SQL_GETFUNCTIONS =
            " SELECT ROUTINE_NAME AS object_name " +
                    " FROM information_schema.ROUTINES " +
                    " WHERE ROUTINE_SCHEMA =  %s  AND ROUTINE_TYPE = 'FUNCTION' " +
                    " ORDER BY ROUTINE_NAME";
    public static final String SQL_GETPROCEDURES =
            " SELECT ROUTINE_NAME AS object_name " +
                    " FROM information_schema.ROUTINES " +
                    " WHERE ROUTINE_SCHEMA =  %s  AND ROUTINE_TYPE = 'PROCEDURE' " +
                    " ORDER BY ROUTINE_NAME";
    public static final String SQL_GETTRIGGERS =
            "SELECT TRIGGER_NAME AS object_name FROM INFORMATION_SCHEMA.TRIGGERS " +
                    " WHERE TRIGGER_SCHEMA =  %s " +
                    " ORDER BY  TRIGGER_NAME ";

    /**
     * Adds GENERATION_EXPRESSION before COLUMN_COMMENT, so the comment is the ninth column here
     * but the eighth in SQL_GETCOLUMNS. A reader working by position must know which form ran.
     */
    public static final String SQL_GETCOLUMNS_B57 =
            "SELECT COL.ORDINAL_POSITION, COL.COLUMN_NAME, COL.COLUMN_TYPE, COL.IS_NULLABLE, COL.COLUMN_KEY, COL.COLUMN_DEFAULT, COL.EXTRA, COL.GENERATION_EXPRESSION, COL.COLUMN_COMMENT " +
                    " FROM information_schema.COLUMNS COL " +
                    " WHERE TABLE_SCHEMA =  %s  AND TABLE_NAME =  %s " +
                    " order by COL.ORDINAL_POSITION";

    /**
     * Two slots, schema then table. Rows come back in table column order via ORDINAL_POSITION.
     */
    public static final String SQL_GETCOLUMNS =
            "SELECT COL.ORDINAL_POSITION, COL.COLUMN_NAME, COL.COLUMN_TYPE, COL.IS_NULLABLE, COL.COLUMN_KEY, COL.COLUMN_DEFAULT, COL.EXTRA, COL.COLUMN_COMMENT " +
                    " FROM information_schema.COLUMNS COL " +
                    " WHERE TABLE_SCHEMA =  %s  AND TABLE_NAME =  %s " +
                    " order by COL.ORDINAL_POSITION";


    /**
     * Filters on schema only, so it returns every column of every table in one pass. The
     * one-letter aliases t, a, b and c keep the result keys short.
     */
    public static final String SQL_SIMPLY_GETCOLUMNS =
            "SELECT TABLE_NAME AS \"t\"," +
                    "  COL.COLUMN_NAME AS \"a\" " +
                    ", COL.COLUMN_TYPE AS \"b\" " +
                    ", COL.COLUMN_COMMENT AS \"c\" " +
                    " FROM  information_schema.COLUMNS COL " +
                    " WHERE TABLE_SCHEMA =  %s ";

    /**
     * Same rows as SQL_GETCONSTRAINS plus a left join to CHECK_CONSTRAINTS on constraint name; no
     * column of that join is selected. Foreign keys are excluded here and fetched by the foreign
     * key queries. A two-column primary key gives two rows that share one CONSTRAINT_NAME.
     */
    public static final String SQL_GETCONSTRAINS_B80 =
            "select" +
                    "  tc.CONSTRAINT_NAME," +
                    "  kcu.COLUMN_NAME," +
                    "  tc.CONSTRAINT_TYPE ," +
                    "  tc.TABLE_NAME " +
                    " from " +
                    " information_schema.TABLE_CONSTRAINTS tc," +
                    "  information_schema.KEY_COLUMN_USAGE kcu " +
                    " left join " +
                    " information_schema.CHECK_CONSTRAINTS cc on " +
                    " (kcu.CONSTRAINT_NAME = cc.CONSTRAINT_NAME) " +
                    " where " +
                    " tc.TABLE_SCHEMA =  %s " +
                    " and tc.TABLE_NAME = %s " +
                    " and tc.TABLE_SCHEMA = kcu.TABLE_SCHEMA " +
                    " and tc.TABLE_NAME = kcu.TABLE_NAME " +
                    " and tc.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME " +
                    " and tc.CONSTRAINT_TYPE != 'FOREIGN KEY'";


    /**
     * Joins TABLE_CONSTRAINTS to KEY_COLUMN_USAGE on schema, table and constraint name. This
     * yields one row per constrained column.
     */
    public static final String SQL_GETCONSTRAINS =
            "select" +
                    "  tc.CONSTRAINT_NAME," +
                    "  kcu.COLUMN_NAME," +
                    "  tc.CONSTRAINT_TYPE ," +
                    "  tc.TABLE_NAME " +
                    " from " +
                    " information_schema.TABLE_CONSTRAINTS tc," +
                    "  information_schema.KEY_COLUMN_USAGE kcu " +
                    " where " +
                    " tc.TABLE_SCHEMA =  %s " +
                    " and tc.TABLE_NAME = %s " +
                    " and tc.TABLE_SCHEMA = kcu.TABLE_SCHEMA " +
                    " and tc.TABLE_NAME = kcu.TABLE_NAME " +
                    " and tc.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME " +
                    " and tc.CONSTRAINT_TYPE != 'FOREIGN KEY'";

    /**
     * Also reads REFERENTIAL_CONSTRAINTS, which adds UNIQUE_CONSTRAINT_NAME, DELETE_RULE and
     * UPDATE_RULE to each foreign key column row. The referenced table therefore comes from rc
     * rather than kcu.
     */
    public static final String SQL_GETFOREIGNKEY_B51 =
            "SELECT rc.CONSTRAINT_NAME, kcu.COLUMN_NAME, kcu.TABLE_NAME, rc.REFERENCED_TABLE_NAME, tc.CONSTRAINT_TYPE, rc.UNIQUE_CONSTRAINT_NAME, rc.DELETE_RULE, rc.UPDATE_RULE " +
                    " FROM information_schema.REFERENTIAL_CONSTRAINTS rc, " +
                    " information_schema.TABLE_CONSTRAINTS tc, " +
                    " information_schema.KEY_COLUMN_USAGE kcu " +
                    " WHERE " +
                    " rc.CONSTRAINT_NAME = tc.CONSTRAINT_NAME " +
                    " AND kcu.CONSTRAINT_NAME = tc.CONSTRAINT_NAME " +
                    " AND kcu .TABLE_NAME = rc.TABLE_NAME " +
                    " AND rc.TABLE_NAME = tc.TABLE_NAME " +
                    " AND tc.CONSTRAINT_TYPE = 'FOREIGN KEY' " +
                    " AND kcu.TABLE_SCHEMA =  %s " +
                    " AND kcu.TABLE_NAME =  %s ";

    //FOREIGN KEYS
    public static final String SQL_GETFOREIGNKEY =
            "SELECT tc.CONSTRAINT_NAME, kcu.COLUMN_NAME, kcu.TABLE_NAME, kcu.REFERENCED_TABLE_NAME, tc.CONSTRAINT_TYPE" +
                    " FROM information_schema.TABLE_CONSTRAINTS tc, " +
                    " information_schema.KEY_COLUMN_USAGE kcu " +
                    " WHERE " +
                    " kcu.CONSTRAINT_NAME = tc.CONSTRAINT_NAME " +
                    " AND kcu.TABLE_NAME = tc.TABLE_NAME " +
                    " AND tc.CONSTRAINT_TYPE = 'FOREIGN KEY' " +
                    " AND kcu.TABLE_SCHEMA =  %s " +
                    " AND kcu.TABLE_NAME =  %s ";

    /**
     * One row per index column. NON_UNIQUE is 0 for a unique index, and COLLATION gives the sort
     * order of that column in the index.
     */
    public static final String SQL_GETINDEX =
            "SELECT S.INDEX_NAME, S.COLUMN_NAME, S.TABLE_NAME, S.INDEX_TYPE, S.COLLATION, S.NULLABLE, S.NON_UNIQUE, S.CARDINALITY, S.COMMENT " +
                    " FROM information_schema.STATISTICS S " +
                    " WHERE TABLE_SCHEMA =  %s " +
                    " AND TABLE_NAME =  %s ";

    /**
     * A table without partitions still has one PARTITIONS row, with null name and position. The
     * CASE branches turn that row into name 'PARTITION' and position 0, so callers never see nulls
     * in those two columns.
     */
    public static final String SQL_GETPARTITIONS =
            "SELECT CASE WHEN PARTITION_NAME IS NULL then 'PARTITION' " +
                    " ELSE " +
                    " PARTITION_NAME " +
                    " END as 'PARTITION_NAME', " +
                    " CASE WHEN PARTITION_ORDINAL_POSITION IS NULL then 0 " +
                    " ELSE " +
                    " PARTITION_ORDINAL_POSITION " +
                    " END as 'PARTITION_ORDINAL_POSITION', " +
                    " P.TABLE_NAME, P.SUBPARTITION_METHOD, P.PARTITION_EXPRESSION, P.PARTITION_DESCRIPTION, P.TABLE_ROWS, P.AVG_ROW_LENGTH, P.DATA_LENGTH, P.MAX_DATA_LENGTH, P.INDEX_LENGTH, P.DATA_FREE, P.CHECKSUM, P.PARTITION_COMMENT, P.NODEGROUP " +
                    " FROM information_schema.PARTITIONS P " +
                    " WHERE TABLE_SCHEMA =  %s " +
                    " AND TABLE_NAME =  %s ";

    /**
     * Charset is not stored on TABLES. It is found by joining the table collation to
     * COLLATION_CHARACTER_SET_APPLICABILITY, e.g. utf8mb4_general_ci gives utf8mb4.
     */
    public static final String SQL_GETPROPERTY_TABLE =
            "SELECT t.TABLE_NAME as table_name, t.ENGINE as table_engine, " +
                    "  t.AUTO_INCREMENT as table_auto_increment,  " +
                    " ccsa.CHARACTER_SET_NAME as table_charset,  " +
                    " t.TABLE_COLLATION as table_collation,  " +
                    " t.TABLE_COMMENT  as table_comment " +
                    " from  " +
                    " information_schema.TABLES t,  " +
                    " information_schema.COLLATION_CHARACTER_SET_APPLICABILITY ccsa  " +
                    " where  " +
                    " t.TABLE_SCHEMA = %s " +
                    " and    t.TABLE_NAME = %s " +
                    " and    ccsa.collation_name = t.table_collation";
    /**
     * View fields are aliased to the table property names, e.g. IS_UPDATABLE as table_engine and
     * definer as table_charset. A single mapping can then read both this result and
     * SQL_GETPROPERTY_TABLE.
     */
    public static final String SQL_GETPROPERTY_VIEW =
            "select  " +
                    " v.TABLE_NAME as table_name,  " +
                    " v.IS_UPDATABLE as table_engine,  " +
                    " v.CHECK_OPTION as table_auto_increment,  " +
                    " v.definer  as table_charset " +
                    " from  " +
                    " information_schema.VIEWS v  " +
                    " where  " +
                    " TABLE_SCHEMA = %s " +
                    " and    TABLE_NAME = %s ";
    /**
     * Takes schema, table and index name. group_concat folds the index columns into one
     * comma-separated string, e.g. "a,b", and group by INDEX_NAME leaves one row. index_table
     * joins schema and table with an underscore, e.g. shop_orders.
     */
    public static final String SQL_GETPROPERTY_INDEX =
            "select   " +
                    " s.INDEX_NAME as index_name,  " +
                    " group_concat(s.COLUMN_NAME separator ',' ) as index_column,   " +
                    " s.INDEX_TYPE as index_type,    " +
                    " concat_ws('_',s.TABLE_SCHEMA, s.TABLE_NAME) as index_table,  " +
                    " s.NON_UNIQUE as index_unique,  " +
                    " s.`CARDINALITY` as index_cardinality,  " +
                    " s.COMMENT as index_comment,  " +
                    " c.COLUMN_COMMENT as index_additional  " +
                    " from   " +
                    " information_schema.STATISTICS s ,  " +
                    "  information_schema.COLUMNS c  " +
                    "  where   " +
                    " s.TABLE_SCHEMA = %s  " +
                    " and s.TABLE_SCHEMA = c.TABLE_SCHEMA   " +
                    " and s.TABLE_NAME = c.TABLE_NAME   " +
                    " and s.COLUMN_NAME = c.COLUMN_NAME   " +
                    " and s.TABLE_NAME = %s  " +
                    " and s.INDEX_NAME = %s  " +
                    " group by INDEX_NAME ";
    /**
     * Matches a routine on schema, name and type 'FUNCTION'. The procedure query below has the
     * same shape with procedure_ aliases.
     */
    public static final String SQL_GETPROPERTY_FUNCTION =
            "select  " +
                    " r.ROUTINE_NAME as function_name,  " +
                    " r.DTD_IDENTIFIER as function_result_type,  " +
                    " r.IS_DETERMINISTIC as function_deterministic,  " +
                    " r.ROUTINE_COMMENT as function_description,  " +
                    " r.ROUTINE_BODY as function_body_type  " +
                    " from  " +
                    " information_schema.ROUTINES r  " +
                    " where  " +
                    " ROUTINE_SCHEMA = %s " +
                    "  and ROUTINE_NAME = %s " +
                    "  and ROUTINE_TYPE = 'FUNCTION'";

    public static final String SQL_GETPROPERTY_PROCUDURE =
            "select  " +
                    " r.ROUTINE_NAME as procedure_name,  " +
                    " r.DTD_IDENTIFIER as procedure_result_type,  " +
                    " r.IS_DETERMINISTIC as procedure_deterministic,  " +
                    " r.ROUTINE_COMMENT as procedure_description,  " +
                    " r.ROUTINE_BODY as procedure_body_type  " +
                    " from  " +
                    " information_schema.ROUTINES r  " +
                    " where  " +
                    " ROUTINE_SCHEMA = %s " +
                    "  and ROUTINE_NAME = %s " +
                    "  and ROUTINE_TYPE = 'PROCEDURE'";

    /**
     * trigger_table joins schema and table with a dot, e.g. shop.orders, unlike the underscore
     * used for index_table.
     */
    public static final String SQL_GETPROPERTY_TRIGGER =
            "select  " +
                    " T.TRIGGER_NAME as trigger_name,  " +
                    "T.ACTION_TIMING as trigger_timing,  " +
                    "T.EVENT_MANIPULATION as trigger_type, " +
                    " concat_ws('.',T.TRIGGER_SCHEMA, T.EVENT_OBJECT_TABLE) as trigger_table,  "
                    + " T.CHARACTER_SET_CLIENT as trigger_client_charset,    "
                    + " T.SQL_MODE as sql_mode  " +
                    " from    " +
                    " information_schema.triggers T    " +
                    " where    " +
                    " T.TRIGGER_SCHEMA = %s " +
                    "  and      T.TRIGGER_NAME  = %s ";

    /**
     * Returns five columns, the first two both holding the column name, with index collation and
     * the column's nullability and EXTRA. It joins COLUMNS on schema, table and column name.
     */
    public static final String SQL_GETINDEX_ALL =
            "select  " +
                    " S.COLUMN_NAME ,  " +
                    " S.COLUMN_NAME ,  " +
                    " S.collation ,  " +
                    " C.IS_NULLABLE ,  " +
                    " C.EXTRA   " +
                    " from  " +
                    " INFORMATION_SCHEMA.STATISTICS S, " +
                    "  information_schema.COLUMNS C  " +
                    " where  " +
                    " S.TABLE_SCHEMA = %s  " +
                    " and S.TABLE_SCHEMA = C.TABLE_SCHEMA  " +
                    " and S.TABLE_NAME = C.TABLE_NAME  " +
                    " and S.COLUMN_NAME = C.COLUMN_NAME  " +
                    " and S.TABLE_NAME = %s  " +
                    " and S.INDEX_NAME = %s ";

    /**
     * A function's return value appears in PARAMETERS as a row with null mode and name. The CASE
     * branches label both fields 'RETURN' so that row can be told apart from real arguments.
     */
    public static final String SQL_GETFUNCTION_COLUMNS =
            "select  " +
                    " CASE WHEN p.PARAMETER_MODE IS NULL then 'RETURN'  " +
                    " ELSE  " +
                    " p.PARAMETER_MODE  " +
                    " END as 'PARAMETER_MODE',  " +
                    " CASE WHEN p.PARAMETER_NAME IS NULL then 'RETURN'  " +
                    " ELSE  " +
                    " p.PARAMETER_NAME  " +
                    " END as 'PARAMETER_NAME',  " +
                    " p.ORDINAL_POSITION ,  " +
                    " p.DATA_TYPE ,  " +
                    " p.NUMERIC_PRECISION  " +
                    " from  " +
                    " information_schema.PARAMETERS p  " +
                    " where  " +
                    " p.SPECIFIC_SCHEMA =  %s " +
                    "  and p.SPECIFIC_NAME =  %s " +
                    "  and p.ROUTINE_TYPE = 'FUNCTION'";

    /**
     * Procedures have no return row in PARAMETERS, so mode and name are read as stored, without
     * the CASE labelling used for functions.
     */
    public static final String SQL_GETPROCUDRE_COLUMNS =
            "select   " +
                    " p.PARAMETER_MODE ,   " +
                    " p.PARAMETER_NAME ,   " +
                    " p.ORDINAL_POSITION ,   " +
                    " p.DATA_TYPE ,   " +
                    " p.NUMERIC_PRECISION   " +
                    " from   " +
                    " information_schema.PARAMETERS p   " +
                    " where   " +
                    " p.SPECIFIC_SCHEMA =   %s " +
                    " and p.SPECIFIC_NAME =  %s " +
                    " and p.ROUTINE_TYPE = 'PROCEDURE'";

    /**
     * A composite key comes back in table column order through ORDINAL_POSITION. This can differ
     * from the order the columns are listed in the key definition.
     */
    public static final String SQL_GETPRIMARYKEY_COLUMNS =
            "SELECT COL.COLUMN_NAME as \"COLUMN_NAME\" " +
                    " FROM information_schema.COLUMNS COL " +
                    " WHERE TABLE_SCHEMA =  %s " +
                    " AND TABLE_NAME =  %s " +
                    " AND COLUMN_KEY =  'PRI' " +
                    " order by COL.ORDINAL_POSITION";

    /**
     * Finds triggers by the table they fire on, whereas SQL_GETPROPERTY_TRIGGER finds one trigger
     * by its own name.
     */
    public static final String SQL_GETTRIGGERS_COLUMNS =
            "select  " +
                    " TRIGGER_NAME,   ACTION_TIMING,  " +
                    " EVENT_MANIPULATION,  " +
                    " EVENT_OBJECT_TABLE,  " +
                    " ACTION_STATEMENT  " +
                    " from  " +
                    " information_schema.triggers  " +
                    " where  " +
                    " EVENT_OBJECT_SCHEMA = %s  " +
                    " and EVENT_OBJECT_TABLE = %s ";

    public static final String SQL_GETTABLE_STATISTICS =
            "  SELECT * " +
                    " from information_schema.TABLEs " +
                    " WHERE table_schema = %s " +
                    "  AND table_name = %s ";


    /**
     * Reads the mysql.user system table directly, so the connected account needs read access to
     * that schema.
     */
    public static final String SQL_USERS = "SELECT Host, User, plugin, max_questions, max_connections, max_user_connections, ssl_type FROM mysql.user";
    public static final String SQL_PROCESSLIST = "SHOW PROCESSLIST";


    /**
     * Both lock queries alias their columns to the same eight names. The data_locks form and the
     * INNODB_LOCKS form can therefore be read by one mapping; lock_rec stands in as lock_status in
     * the latter.
     */
    public static final String SQL_LOCKS_8_V_UP =
            "SELECT ENGINE_LOCK_ID AS \"lock_id\", ENGINE_TRANSACTION_ID AS \"lock_trx_id\", OBJECT_NAME AS \"object_name\", INDEX_NAME AS \"lock_index\", LOCK_TYPE AS \"lock_type\", LOCK_MODE AS \"lock_mode\", LOCK_STATUS AS \"lock_status\", LOCK_DATA AS \"lock_data\" " +
                    "FROM performance_schema.data_locks";

    public static final String SQL_LOCKS_8_V_DOWN =
            "SELECT lock_id AS \"lock_id\", lock_trx_id AS \"lock_trx_id\", lock_table AS \"object_name\", lock_index AS \"lock_index\", lock_type AS \"lock_type\", lock_mode AS \"lock_mode\", lock_rec AS \"lock_status\", lock_data AS \"lock_data\" " +
                    "FROM INFORMATION_SCHEMA.INNODB_LOCKS";

    /**
     * Returns one randomly chosen quoted value from a column type text such as
     * "enum('red','green','')". With that input the result is red or green, each with equal odds.
     * Returns null when no non-blank quoted value is found.
     */
    public static String getRandomEnumString(String enums) {
        List<String> strings = new ArrayList<>();
        // The lazy group stops at the first closing quote, so each match captures one item.
        Pattern pattern = Pattern.compile("'(.*?)'");
        Matcher matcher = pattern.matcher(enums);

        while (matcher.find()) {
            String value = matcher.group(1);
            // Blank items such as '' or ' ' are dropped so they can never be chosen.
            if (!StringUtils.isBlank(value)) {
                strings.add(value);
            }
        }
        if (strings.isEmpty()) {
            return null;
        }
        // nextInt's bound is exclusive, so the index stays within 0 to size-1.
        return strings.get(new Random().nextInt(strings.size()));
    }

    /**
     * Builds a random subset of a SET type's quoted values and returns it comma-joined. For
     * "set('x','y','z')" the subset holds one or two distinct values, e.g. "z,x", in random order.
     * Returns null when there are no non-blank values.
     */
    public static String getRandomSetString(String enums) {
        List<String> originalList = new ArrayList<>();
        Pattern pattern = Pattern.compile("'(.*?)'");
        Matcher matcher = pattern.matcher(enums);

        while (matcher.find()) {
            String value = matcher.group(1);
            if (!StringUtils.isBlank(value)) {
                originalList.add(value);
            }
        }
        if (originalList.isEmpty()) {
            return null;
        }
        Random random = new Random();
        int subListSize;
        // a single member can only yield a one-element subset
        if (originalList.size() == 1) {
            subListSize = 1;
        } else {
            // nextInt(size) gives 0 to size-1, and zero is redrawn. With three values the size is
            // 1 or 2, so the full set is never picked when there are two or more values.
            do {
                subListSize = random.nextInt(originalList.size());
            } while (subListSize == 0);
        }

        List<String> sublist = new ArrayList<>();
        // Chosen values are removed from a copy, which keeps them distinct without altering
        // originalList.
        List<String> tempList = new ArrayList<>(originalList);

        while (sublist.size() < subListSize && tempList.size() > 0) {
            int index = random.nextInt(tempList.size());
            String element = tempList.get(index);
            sublist.add(element);
            tempList.remove(index);
        }
        // Joins with a bare comma and no spaces, e.g. "x,y".
        return String.join(",", sublist);
    }


    /**
     * Builds WKT text with both coordinates drawn from 0 to 99, e.g. "POINT (12 87)".
     */
    public static String getRandomPoint() {
        Random random = new Random();
        return "POINT (" + random.nextInt(100) + " " + random.nextInt(100) + ")";
    }

    /**
     * Two random points joined into one segment, each coordinate from 0 to 99.
     */
    public static String getRandomLineString() {
        Random random = new Random();
        return "LINESTRING (" + random.nextInt(100) + " " + random.nextInt(100) + "," + random.nextInt(100) + " " + random.nextInt(100) + ")";
    }

    /**
     * Builds two rings, each of four random points plus a repeat of its first point to close it.
     * Closing the ring this way is what WKT polygons require. The shared start and end values make
     * both rings begin and end at the same point.
     */
    public static String getRandomPolygon() {
        Random random = new Random();
        int start = random.nextInt(100);
        int end = random.nextInt(100);
        return "POLYGON ((" + start + " " + end + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + start + " " + end + ")"
                + ", (" + start + " " + end + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + start + " " + end + ")" + ")";
    }

    /**
     * Five points, each wrapped in its own parentheses, e.g. "MULTIPOINT ((1 2), (3 4), ...)".
     */
    public static String getRandomMultiPoint() {
        Random random = new Random();
        return "MULTIPOINT ("
                + "(" + random.nextInt(100) + " " + random.nextInt(100) + ")"
                + ", (" + random.nextInt(100) + " " + random.nextInt(100) + ")"
                + ", (" + random.nextInt(100) + " " + random.nextInt(100) + ")"
                + ", (" + random.nextInt(100) + " " + random.nextInt(100) + ")"
                + ", (" + random.nextInt(100) + " " + random.nextInt(100) + ")"
                + ")";
    }


    /**
     * A single line string of four random points inside the outer parentheses.
     */
    public static String getRandomMultiLineString() {
        Random random = new Random();

        return "MULTILINESTRING (("
                + random.nextInt(100) + " "
                + random.nextInt(100) + ","
                + random.nextInt(100) + " "
                + random.nextInt(100) + ","
                + random.nextInt(100) + " "
                + random.nextInt(100) + ","
                + random.nextInt(100) + " "
                + random.nextInt(100) + ")"
                + ")";
    }


    /**
     * One polygon whose two rings each have five random points plus the shared start point
     * repeated to close, giving six positions per ring. The extra parentheses nest that polygon
     * inside the multi-polygon.
     */
    public static String getRandomMultiPolygon() {
        Random random = new Random();
        int start = random.nextInt(100);
        int end = random.nextInt(100);
        return "MULTIPOLYGON (("
                + "(" + start + " " + end + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + start + " " + end + ")"
                + ", (" + start + " " + end + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + random.nextInt(100) + " " + random.nextInt(100) + ", " + start + " " + end + ")" + ")" + ")";
    }

    /**
     * Concatenates the full WKT of each generator in a fixed order. Each call makes its own
     * Random, so the members are drawn independently.
     */
    public static String getRandomGeomCollection() {
        return "GEOMETRYCOLLECTION (" + getRandomPoint() + "," + getRandomLineString() + "," + getRandomPolygon() + "," +
                getRandomMultiPoint() + "," + getRandomMultiLineString() + "," + getRandomMultiPolygon() + ")";
    }

}
