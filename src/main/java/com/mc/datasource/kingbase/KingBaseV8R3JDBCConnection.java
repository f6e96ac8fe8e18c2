/*
 * Serves catalog metadata, object source and generated DDL for a KingBase V8R3 database over JDBC.
 * Each query is built against the sys_* catalog views and information_schema, with literals quoted
 * by SQLParse.formatSQLString. Queries run through JDBCExecutor, and the row maps that come back
 * are reshaped into lists and maps keyed by display labels. Many methods read the schema and
 * database name from the datasource map and open a connection with getConnection. Shared helpers
 * include buildRealTypeLocal for readable column types, getTableConstraintNotCombine for key
 * columns and getDDLString for source text. Version-dependent SQL is chosen from the map's
 * "db_version" entry. executeBatchSQL also reads the current web request's datasource map to retry
 * a failed database drop from another database.
 */
package com.mc.datasource.kingbase;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.SQLParse;
import com.mc.datasource.DBObjectDataType;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.datasource.annotation.DatasourceType;
import com.mc.datasource.postgresql.PostgreSQLDataType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Registered under the datasource type value "kingbaseV8R3". Connection handling, name lookup and
 * quoting helpers such as getConnection, getSchemaName, getDBName, convertTableShow and
 * getFullTable come from KingBaseJDBCConnection. Almost every query here reads KingBase's sys_*
 * catalog views rather than pg_* names; the column query inside getCreateTableDDL is the one
 * exception, since it joins pg_description.
 */
@DatasourceType("kingbaseV8R3")
public class KingBaseV8R3JDBCConnection extends KingBaseJDBCConnection implements JDBCConnectionI {


    private static final Logger log = LoggerFactory.getLogger(KingBaseV8R3JDBCConnection.class);


    /**
     * Lists every database name visible in sys_database, in the order the server returns them,
     * because the query has no ORDER BY. Any failure while connecting or querying is rethrown
     * unchanged. An empty catalog yields an empty list rather than null.
     */
    @Override
    public List<String> getDBList(Map datasourceInfo) throws Exception {
        String sqlForDB = String.format("select datname as \"db_name\"  FROM sys_catalog.sys_database");
        List<String> mapObjectList = new ArrayList<>();

        Connection connection = null;
        try {
            connection = this.getConnection(datasourceInfo);
            // Each row map is keyed by the quoted alias "db_name", so the lookup key must match
            // that alias exactly. A row without it would add a null entry to the list.
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, sqlForDB, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("db_name"));
            }
        } catch (Exception ex) {
            throw ex;
        }
        return mapObjectList;
    }

    /**
     * Lists schema names for the current database, sorted by name. It first tries
     * information_schema.schemata filtered by catalog_name. If that query throws, it falls back to
     * sys_namespace, which is not filtered by database.
     */
    @Override
    public List<String> getSchemaList(Map datasourceInfo) throws Exception {
        String dbName = this.getDBName(datasourceInfo);
        dbName = SQLParse.formatSQLString(dbName);

        // The database name is already a quoted literal, because formatSQLString ran on the line
        // above. It is therefore placed into %s without further quoting; quoting it again would
        // break the comparison.
        String sqlForDB = String.format("SELECT schema_name as \"schema_name\" FROM information_schema.schemata where catalog_name = %s order by schema_name", dbName);
        List<String> mapObjectList = new ArrayList<>();

        Connection connection = null;
        try {
            connection = this.getConnection(datasourceInfo);
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, sqlForDB, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("schema_name"));
            }
        } catch (Exception ex) {
            // The fallback reuses the same connection variable. Names gathered before the failure
            // stay in the list, and the fallback rows are appended after them. A failure inside
            // the fallback is rethrown to the caller.
            try {
                sqlForDB = String.format("SELECT nspname as \"schema_name\" FROM sys_catalog.sys_namespace order by schema_name");
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, sqlForDB, false);
                for (int i = 0; i < lstObjects.size(); i++) {
                    mapObjectList.add((String) lstObjects.get(i).get("schema_name"));
                }
            } catch (Exception e) {
                throw e;
            }

        }
        return mapObjectList;
    }


    /**
     * Thin wrapper that fetches table properties and turns any exception into a null result.
     * Callers such as getTableColumsForInfoQuery must therefore check for null before reading
     * "table_comment".
     */
    @Override
    public Map<String, Object> getPostgreSQLTableInfo(Map dataSourceInfo, String objectId) {
        Map<String, Object> mapTableInfo = null;
        try {
            mapTableInfo = this.getPostgreSQLObjectProperties(dataSourceInfo, objectId, "table");
        } catch (Exception e) {
        }
        return mapTableInfo;
    }


    /**
     * Builds one map per column of the table for an information view. Each map carries the raw
     * name, a display-quoted name, the rebuilt type, the column comment and the table name.
     * Columns that belong to a PRIMARY KEY also get "colKey" = "key", and "tableDescription" is
     * added when the table has a comment. The dataType argument is not read.
     */
    @Override
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbName = this.getDBName(dataSourceInfo);

        // Column comments come from sys_description, matched on the table's oid and objsubid equal
        // to the column's ordinal position. The left joins keep columns that have no comment,
        // which then carry a null "description". Rows are ordered by ordinal position, so the
        // result follows the table's column order.
        String selectCommentSQl = String.format(" select  col.column_name as \"column_name\",  col.UDT_NAME as \"data_type\",  col.character_maximum_length as \"character_maximum_length\",  col.numeric_precision as \"numeric_precision\",   col.numeric_scale as \"numeric_scale\",   d.description as \"description\",   col.column_default as \"Default\"  from  information_schema.columns col  left join sys_catalog.sys_namespace pp on col.table_schema = pp.nspname  left join sys_class pc on pc.relname = %s and pp.oid = pc.relnamespace left join sys_description d on  d.objoid = pc.oid  and d.objsubid = col.ordinal_position  where  col.table_schema = %s  and col.table_name = %s  and table_catalog = %s order by  col.ordinal_position; ",
                SQLParse.formatSQLString(objectId),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(objectId),
                SQLParse.formatSQLString(dbName));

        List resultList = new ArrayList();
        Connection connection = this.getConnection(dataSourceInfo);
        try {
            // constraints of the table, used to mark primary key columns
            List<Map> tableConstraints = new ArrayList<>();
            // Constraint lookup failures are swallowed on purpose, so the column list is still
            // returned. In that case no column receives the "colKey" marker.
            try {
                tableConstraints = this.getTableConstraintNotCombine(dataSourceInfo, objectId);
            } catch (Exception e) {

            }

            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectCommentSQl, false);

            // Looked up once before the loop and reused for every column. A missing table or a
            // failed lookup leaves this null, and the null check further down then skips the
            // description.
            Map<String, Object> mapTableInfo = this.getPostgreSQLTableInfo(dataSourceInfo, objectId);

            for (Map value : lstObjects) {
                Map map = new HashMap();

                // The raw UDT name, lengths and default are folded into a single display type. For
                // example, "numeric" with precision 10 and scale 2 becomes "numeric(10,2)".
                String realColType = buildRealTypeLocal((String) value.get("data_type"),
                        value.get("character_maximum_length"),
                        value.get("numeric_precision"),
                        value.get("numeric_scale"),
                        (String) value.get("Default"));

                map.put("colName", value.get("column_name").toString());
                map.put("quoteColName", this.convertTableShow(value.get("column_name").toString()));
                map.put("colType", realColType);
                map.put("colDesp", value.get("description"));

                // key
                for (Map tableUniqueKey : tableConstraints) {
                    // A column is marked as a key only when some constraint row names the same
                    // column and its Type is exactly "PRIMARY KEY". Unique or foreign key rows for
                    // the column leave it unmarked. Because StringUtils.equals is null-safe, rows
                    // with a null column name are simply skipped.
                    if (org.apache.commons.lang3.StringUtils.equals((String) tableUniqueKey.get("Column Name"), (String) value.get("column_name")) &&
                            org.apache.commons.lang3.StringUtils.equals((String) tableUniqueKey.get("Type"), "PRIMARY KEY")) {
                        map.put("colKey", "key");
                    }
                }

                map.put("tableName", objectId);

                // tableDescription
                if (mapTableInfo != null && DataHandler.isNotEmpty(mapTableInfo.get("table_comment"))) {
                    // The table comment is repeated on every column map, so a consumer can read it
                    // from any row. It is omitted when DataHandler.isNotEmpty reports the comment
                    // as empty.
                    map.put("tableDescription", mapTableInfo.get("table_comment"));
                }

                resultList.add(map);
            }

        } catch (Exception ex) {
            // The failing SQL is logged as text, and the cause is rethrown wrapped in a
            // RuntimeException. Callers see an unchecked exception even though the method also
            // declares Exception.
            log.error("Get column comment failed." + selectCommentSQl);
            throw new RuntimeException(ex);
        }
        return resultList;
    }

    /**
     * Turns a catalog type name plus its length, precision, scale and default into a display type
     * string. The branch is chosen by the category number that PostgreSQLDataType.getColumnType
     * reports for the name; categories without a branch return the name unchanged. A null
     * checkType passes through the default branch only if getColumnType accepts null, since the
     * branches below call methods on it.
     */
    private String buildRealTypeLocal(String checkType, Object lenChar, Object lenNum1, Object lenNum2, String defaultString) {

        // The subtype is only consulted in category 8, where it must equal 801 for any rewrite to
        // happen.
        int columnType = PostgreSQLDataType.getColumnType(checkType);
        int columnSubType = PostgreSQLDataType.getColumnSubType(checkType);

        switch (columnType) {
            case 1:
                // Long catalog spellings are shortened before the length is appended: "character
                // varying" becomes "varchar", and "bpchar" becomes "character".
                if (checkType.equals("character varying")) {
                    checkType = "varchar";
                } else if (checkType.equals("bpchar")) {
                    checkType = "character";
                }
                if (lenChar != null) {
                    // Names starting with n or N have their reported length halved by integer
                    // division before it is appended. For example, "nvarchar" with length 20 gives
                    // "nvarchar(10)", and length 7 would give "(3)". A length that is not an
                    // integer string makes Integer.valueOf throw.
                    if (checkType.startsWith("n") || checkType.startsWith("N")) {
                        Integer tempLenChar = Integer.valueOf(lenChar.toString());
                        lenChar = tempLenChar / 2;
                    }
                    checkType = checkType + "(" + lenChar + ")";
                }
                break;
            case 4:
                String tempLenChar = "";
                // Precision is divided by 8 to get a byte count. For example, precision 32 gives
                // "4", and precision 64 gives "8". With no precision the suffix stays empty.
                if (lenNum1 != null) {
                    tempLenChar = (Integer.valueOf(lenNum1.toString()) / 8) + "";
                }
                // Only the exact name "integer" is rewritten. A default starting with nextval
                // turns it into "serial" plus the byte suffix, so precision 32 gives "serial4";
                // otherwise it gives "int4". Any other name in this category is returned
                // unchanged, without a suffix.
                if (checkType.equals("integer")) {
                    if (defaultString != null && defaultString.startsWith("nextval")) {
                        checkType = "serial";
                    } else {
                        checkType = "int";
                    }
                    checkType = checkType + tempLenChar;
                }
                break;
            case 2:
                // Precision and scale are appended when both exist: "numeric", 10, 2 gives
                // "numeric(10,2)". Precision alone gives "numeric(10)". A scale without a
                // precision is ignored, leaving the bare name.
                if (lenNum1 != null && lenNum2 != null) {
                    checkType = checkType + "(" + lenNum1 + "," + lenNum2 + ")";
                } else if (lenNum1 != null && lenNum2 == null) {
                    checkType = checkType + "(" + lenNum1 + ")";
                }
                break;
            case 8:
                // Within category 8, only subtype 801 is handled. "bit varying" becomes "varbit",
                // and a character length of 8 then gives "varbit(8)".
                if (columnSubType == 801) {
                    if (checkType.equals("bit varying")) {
                        checkType = "varbit";
                    }
                    if (lenChar != null) {
                        checkType = checkType + "(" + lenChar + ")";
                    }
                }
                break;
            default:
        }
        return checkType;
    }


    /**
     * Prepares a statement for streaming large reads. It turns autocommit off on the given
     * connection, asks for a forward-only, read-only result set and requests 5000 rows per fetch.
     * The connection keeps autocommit off afterwards, so a caller that reuses it must commit or
     * reset that setting itself.
     */
    @Override
    public Statement getStreamStatement(Connection connection) throws SQLException {
        connection.setAutoCommit(false);
        Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        statement.setFetchSize(5 * 1000);
        return statement;
    }

    /**
     * Returns the first catalog row describing a table, view, materialized view, function or
     * procedure in the current schema, or an empty map when nothing matches. The type is compared
     * case-insensitively, and any other value throws IllegalArgumentException before a connection
     * is opened. The datasource map must contain "db_version"; without it, toString throws.
     */
    @Override
    public Map<String, Object> getPostgreSQLObjectProperties(Map dataSourceInfo, String objectName, String dataType) throws Exception {
        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbVersion = dataSourceInfo.get("db_version").toString();
        String resultSQL = "";
        switch (dataType.toLowerCase()) {
            case "table":
                // For versions starting with "9." the table query leaves out relrowsecurity. The
                // result map then has no "table_has_row_level_security" entry, while later
                // versions include it.
                if (dbVersion.startsWith("9.")) {
                    resultSQL = String.format(" select "
                                    + "    pgc.relname as \"table_name\","
                                    + "    pgc.oid as \"table_object_id\","
                                    + "    pgc.reltablespace as \"table_tablespace\","
                                    + "    pgu.usename as \"table_owner\","
                                    + "    pgc.reloptions as \"table_extra_options\","
                                    + "    pgd.description as \"table_comment\""
                                    + "  from"
                                    + "    sys_user pgu"
                                    + "  inner join sys_catalog.sys_class pgc on pgu.usesysid = pgc.relowner"
                                    + "  left join sys_catalog.sys_namespace pgn on pgc.relnamespace = pgn.oid"
                                    + "  left join sys_catalog.sys_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0"
                                    + "  where"
                                    + "    pgc.relname = %s"
                                    + "  and pgn.nspname = %s ",

                            SQLParse.formatSQLString(objectName),
                            SQLParse.formatSQLString(schemaName)
                    );
                } else {
                    resultSQL = String.format(" select "
                                    + "    pgc.relname as \"table_name\","
                                    + "    pgc.oid as \"table_object_id\","
                                    + "    pgc.reltablespace  as \"table_tablespace\","
                                    + "    pgu.usename as \"table_owner\","
                                    + "    pgc.relrowsecurity as \"table_has_row_level_security\","
                                    + "    pgc.reloptions as \"table_extra_options\","
                                    + "    pgd.description as \"table_comment\""
                                    + "  from"
                                    + "    sys_user pgu"
                                    + "  inner join sys_catalog.sys_class pgc on pgu.usesysid = pgc.relowner"
                                    + " left join sys_catalog.sys_namespace  pgn on pgc.relnamespace = pgn.oid"
                                    + "  left join sys_catalog.sys_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0"
                                    + "  where"
                                    + "    pgc.relname = %s"
                                    + "  and pgn.nspname = %s ",

                            SQLParse.formatSQLString(objectName),
                            SQLParse.formatSQLString(schemaName)
                    );
                }
                break;
            case "view":
                resultSQL = String.format("  select"
                                + "    pgc.relname as \"view_name\","
                                + "    pgc.oid as \"view_object_id\","
                                + "    pgu.usename as \"view_owner\","
                                + "    pgc.reloptions as \"view_extra_options\","
                                + "  pgd.description as \"view_comment\""
                                + "  from"
                                + "    sys_user pgu"
                                + "  inner join sys_catalog.sys_class pgc on pgu.usesysid = pgc.relowner"
                                + " left join sys_catalog.sys_namespace  pgn on pgc.relnamespace = pgn.oid"
                                + "  left join sys_catalog.sys_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0"
                                + "  where"
                                + "    pgc.relname = %s"
                                + "  and pgn.nspname = %s ",
                        SQLParse.formatSQLString(objectName),
                        SQLParse.formatSQLString(schemaName)
                );
                break;
            case "materialized view":
                // Materialized views are found through sys_matviews, joined to sys_class and
                // sys_namespace on both name and schema, so equally named views in other schemas
                // are excluded. The tablespace is reported as a label directly in SQL, and the
                // owner comes from sys_matviews rather than sys_user.
                resultSQL = String.format(""
                                + " select"
                                + " pgm.matviewname as \"mview_name\","
                                + " pgc.oid as \"mview_object_id\","
                                + " case pgc.reltablespace when 0 then 'sys_default' else 'sys_global' end as \"mview_tablespace\","
                                + " pgm.matviewowner as \"posgres_mview_owner\","
                                + " pgc.reloptions as \"mview_extra_options\","
                                + "  pgd.description as \"view_comment\""
                                + " from"
                                + " sys_matviews pgm"
                                + " inner join sys_class pgc on pgm.matviewname = pgc.relname"
                                + " inner join sys_namespace pgn on pgn.\"oid\" = pgc.relnamespace and pgm.schemaname = pgn.nspname"
                                + " left join sys_catalog.sys_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0"
                                + " where"
                                + " pgm.matviewname = %s"
                                + " and pgm.schemaname = %s ",

                        SQLParse.formatSQLString(objectName),
                        SQLParse.formatSQLString(schemaName)
                );
                break;
            case "function":
            case "procedure":
                // Functions and procedures share one query on sys_proc by name and schema.
                // Overloaded routines produce several rows, but only the first row is kept below.
                resultSQL = String.format(""
                                + "select "
                                + "  pgp.proname as \"procedure_name\", "
                                + "  pgp.oid as \"procedure_object_id\","
                                + "  pgd.description as \"procedure_comment\""
                                + " from "
                                + "  sys_proc pgp "
                                + " left join sys_namespace pgn on pgn.oid = pgp.pronamespace "
                                + " left join sys_description pgd on pgd.objoid = pgp.oid and pgd.objsubid = 0"
                                + " where "
                                + "  pgp.proname = %s "
                                + " and pgn.nspname = %s ",

                        SQLParse.formatSQLString(objectName),
                        SQLParse.formatSQLString(schemaName)
                );
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }

        Connection connection = this.getConnection(dataSourceInfo);
        List<Map> lstObjectProperties = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
        Map<String, Object> mapObjectProperties = new LinkedHashMap();
        // The tablespace number is swapped for a label on the first row. Types whose query has no
        // "table_tablespace" column read null here, so they gain a "table_tablespace" entry of
        // "pg_default". The cast requires the driver to return that column as a Long.
        if (lstObjectProperties.size() > 0) {
            mapObjectProperties = lstObjectProperties.get(0);
            Long numTableSpace = (Long) mapObjectProperties.get("table_tablespace");
            mapObjectProperties.put("table_tablespace", this.getRealTableSpace(numTableSpace));
        }
        return mapObjectProperties;
    }

    /**
     * Maps a tablespace number to a label. Null and 0 give "pg_default", and any other number, for
     * example 5, gives "pg_global".
     */
    @Override
    public String getRealTableSpace(Long numTableSpace) {
        String tableSpace = "pg_default";
        if (numTableSpace != null && !numTableSpace.equals(0L)) {
            tableSpace = "pg_global";
        }
        return tableSpace;
    }

    /**
     * Wraps object source in the result shape the caller expects. Tables use the header "DDL",
     * while views, materialized views, functions and procedures use "Source". Any other type
     * throws IllegalArgumentException before getDDLString runs.
     */
    @Override
    public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        String headerENValue = "";

        switch (dataType.toLowerCase()) {
            case "table":
                headerENValue = "DDL";
                break;
            case "view":
            case "materialized view":
            case "function":
            case "procedure":
                headerENValue = "Source";
                break;
            default:
                throw new IllegalArgumentException("the data type is illegal:" + dataType);
        }

        Map mapObjectDDL = new LinkedHashMap();
        Map<String, String> createObject = new HashMap<String, String>();
        createObject.put(headerENValue, this.getDDLString(dataSourceInfo, dataType, objectName));
        // The header maps to a single-element list holding a map with the same header. For a table
        // this gives {"DDL": [{"DDL": "CREATE TABLE ..."}]}.
        mapObjectDDL.put(headerENValue, Arrays.asList(createObject));
        return mapObjectDDL;
    }

    /**
     * Produces source text for one object in the current schema. Tables are delegated to
     * getCreateTableDDL; views and materialized views have their stored definition wrapped in a
     * CREATE statement; functions and procedures return the server-generated definition. The
     * switch only validates the type and prepares SQL, and the later dispatch uses exact
     * lower-case strings.
     */
    @Override
    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        String columnLabel = "";
        String selectObjectDDLSQL = "";
        String schemaName = this.getSchemaName(dataSourceInfo);

        switch (dataType.toLowerCase()) {
            case "table":
                break;
            case "view":
                columnLabel = "definition";
                selectObjectDDLSQL = String.format(""
                                + "SELECT definition FROM sys_views WHERE  schemaname = %s AND viewname = %s"
                        ,
                        SQLParse.formatSQLString(schemaName),
                        SQLParse.formatSQLString(objectName)
                );
                break;
            case "materialized view":
                columnLabel = "matview_ddl";
                // Joining sys_attribute produces one row per column of the materialized view. The
                // GROUP BY on relname and definition collapses them back to one row per view, and
                // attnum > 0 skips the system columns.
                selectObjectDDLSQL = String.format(""
                                + " SELECT "
                                + "  definition AS matview_ddl "
                                + " FROM "
                                + " sys_class "
                                + " JOIN sys_attribute ON sys_attribute.attrelid = sys_class.oid "
                                + " AND attnum > 0 "
                                + " JOIN sys_namespace ON sys_namespace.oid = sys_class.relnamespace "
                                + " LEFT JOIN sys_matviews ON sys_matviews.matviewname = sys_class.relname "
                                + " AND sys_matviews.schemaname = sys_namespace.nspname "
                                + " WHERE "
                                + " sys_class.relkind = 'm' "
                                + " AND sys_namespace.nspname = %s "
                                + " AND sys_matviews.matviewname = %s "
                                + " GROUP BY relname, definition;",

                        SQLParse.formatSQLString(schemaName),
                        SQLParse.formatSQLString(objectName)
                );
                break;
            case "function":
            case "procedure":
                columnLabel = "pg_get_functiondef";
                // sys_get_functiondef returns the full CREATE statement for each matching routine.
                // It is aliased to "pg_get_functiondef" to match columnLabel. With overloads, only
                // the first returned row is used.
                selectObjectDDLSQL = String.format(""
                                + "SELECT sys_get_functiondef ( oid ) as \"pg_get_functiondef\" FROM sys_proc "
                                + "WHERE pronamespace = ( SELECT pgn.oid FROM sys_catalog.sys_namespace pgn "
                                + "LEFT JOIN sys_user pgu ON pgn.nspowner = pgu.usesysid "
                                + "WHERE pgn.nspname = %s ) AND proname = %s "
                        ,
                        SQLParse.formatSQLString(schemaName),
                        SQLParse.formatSQLString(objectName)
                );
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }

        Connection connection = this.getConnection(dataSourceInfo);
        String resultDDL = "";
        try {
            // The table path ignores selectObjectDDLSQL and builds its DDL from columns, keys,
            // indexes and comments. The open connection is passed on so that getCreateTableDDL
            // runs all of its queries on it.
            if ("table".equals(dataType)) {
                resultDDL = getCreateTableDDL(dataSourceInfo, connection, objectName, false);
            } else if ("view".equals(dataType)) {
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
                if (lstObjects.size() > 0) {
                    resultDDL = (String) lstObjects.get(0).get(columnLabel);
                }

                // When the view is not found, resultDDL stays empty. The output is then just the
                // CREATE OR REPLACE VIEW header, for example "CREATE OR REPLACE VIEW s.v AS\n"
                // with nothing after AS.
                resultDDL = "CREATE OR REPLACE VIEW " + this.getFullTable("", schemaName, objectName) + " AS\n" + resultDDL;
            } else if ("materialized view".equals(dataType)) {
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
                if (lstObjects.size() > 0) {
                    resultDDL = (String) lstObjects.get(0).get(columnLabel);
                }

                // The stored definition ends with a semicolon, and it is removed before the
                // definition is placed between AS and WITH DATA. Without this step the output
                // would read "...;\nWITH DATA".
                resultDDL = DataHandler.removeLastCharacter(resultDDL, ";");
                resultDDL = "CREATE MATERIALIZED VIEW " + this.getFullTable("", schemaName, objectName) + "\nAS\n" + resultDDL + "\nWITH DATA";
            } else {
                // Function and procedure source is returned exactly as the server produced it. A
                // missing routine yields an empty string rather than an error.
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
                if (lstObjects.size() > 0) {
                    resultDDL = (String) lstObjects.get(0).get(columnLabel);
                }
            }
        } catch (Exception ex) {
            log.error("Get " + dataType + " ddl failed." + selectObjectDDLSQL);
            throw new RuntimeException(ex);
        }
        return resultDDL;
    }

    /**
     * Lists object names of one type in the current schema, sorted by name. Unknown types and
     * procedures on versions starting with "9." or "10." return an empty list without opening a
     * connection. "db_version" must be present in the map.
     */
    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {
        List<String> mapObjectList = new ArrayList<>();
        String schemaName = this.getSchemaName(dataSourceInfo);
        this.getDBName(dataSourceInfo);
        String dbVersion = dataSourceInfo.get("db_version").toString();
        String columnName = "";
        String selectSQL = "";
        switch (dataType.toLowerCase()) {
            case "table":
                columnName = "table_name";
                selectSQL = String.format(""
                                + " select tablename as \"table_name\" "
                                + "FROM sys_catalog.sys_tables "
                                + "WHERE schemaname = %s order by tablename",

                        SQLParse.formatSQLString(schemaName)
                );
                break;
            case "view":
                columnName = "table_name";
                selectSQL = String.format(""
                                + " select viewname as \"table_name\" "
                                + "FROM sys_catalog.sys_views "
                                + "WHERE schemaname = %s order by viewname",

                        SQLParse.formatSQLString(schemaName)
                );
                break;
            case "materialized view":
                columnName = "matviewname";
                selectSQL = String.format(""
                                + "select "
                                + " matviewname "
                                + "from "
                                + " sys_matviews "
                                + "where "
                                + " schemaname =  %s order by matviewname",

                        SQLParse.formatSQLString(schemaName)
                );
                break;
            case "function":
                columnName = "proname";
                // On versions 9.x and 10.x every routine in the schema is listed as a function.
                // Later versions restrict the list to protype 'f', leaving entries with 'p' to the
                // procedure branch.
                if (dbVersion.startsWith("9.") || dbVersion.startsWith("10.")) {
                    selectSQL = String.format(""
                                    + " select "
                                    + " sys_proc.proname as \"proname\" "
                                    + " from "
                                    + " sys_proc "
                                    + " where "
                                    + " pronamespace = ( "
                                    + " select "
                                    + " sys_namespace.oid "
                                    + " from "
                                    + " sys_namespace "
                                    + " where "
                                    + " nspname =  %s )"
                                    + " order by sys_proc.proname",

                            SQLParse.formatSQLString(schemaName)
                    );
                } else {
                    selectSQL = String.format(""
                                    + " select "
                                    + " sys_proc.proname as \"proname\" "
                                    + " from "
                                    + " sys_proc "
                                    + " where "
                                    + " pronamespace = ( "
                                    + " select "
                                    + " sys_namespace.oid "
                                    + " from "
                                    + " sys_namespace "
                                    + " where "
                                    + " nspname =  %s )"
                                    + " and protype = %s"
                                    + " order by sys_proc.proname",

                            SQLParse.formatSQLString(schemaName),
                            "'f'"
                    );
                }
                break;
            case "procedure":
                columnName = "proname";
                // 数据库版本为9.*或10.*时 不查询存储过程
                if (!dbVersion.startsWith("9.") && !dbVersion.startsWith("10.")) {
                    selectSQL = String.format(""
                                    + " select "
                                    + " sys_proc.proname as \"proname\" "
                                    + " from "
                                    + " sys_proc "
                                    + " where "
                                    + " pronamespace = ( "
                                    + " select "
                                    + " sys_namespace.oid "
                                    + " from "
                                    + " sys_namespace "
                                    + " where "
                                    + " nspname =  %s )"
                                    + " and protype = %s"
                                    + " order by sys_proc.proname",

                            SQLParse.formatSQLString(schemaName),
                            "'p'"
                    );
                } else {
                    return mapObjectList;
                }
                break;
            default:
                // Unrecognised types return the empty list silently, unlike the other dispatchers
                // here, which throw IllegalArgumentException.
                return mapObjectList;
        }
        Connection connection = this.getConnection(dataSourceInfo);

        // Each row is read by the column name chosen in the switch. The view branch reuses the
        // "table_name" alias, and materialized views read the unaliased "matviewname" column.
        List<Map> maps = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
        for (Map map : maps) {
            String objectName = (String) map.get(columnName);
            mapObjectList.add(objectName);
        }

        return mapObjectList;
    }

    /**
     * Routes a detail request to the builder for the object type, compared case-insensitively.
     * Every builder returns a map with "details" and, when isObjectProperty is true, "properties".
     * Any other type throws IllegalArgumentException.
     */
    @Override
    public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty) throws Exception {
        Map result = null;
        switch (dataType.toLowerCase()) {
            case "table":
                result = this.getTableAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            case "view":
                result = this.getViewAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            case "materialized view":
                result = this.getMaterializedViewAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            case "function":
                result = this.getFunctionAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            case "procedure":
                result = this.getProcedureAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            default:
                throw new IllegalArgumentException("the data type is illegal:" + dataType);
        }
        return result;
    }

    /**
     * Fills "details" with exactly one section chosen by subtype, matched case-insensitively. A
     * subtype that matches none of the names leaves "details" empty. The DDL section is merged
     * with putAll, so its "DDL" key sits directly inside "details".
     */
    private Map getTableAllDetails(Map dataSourceInfo, String tableName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapTableDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap<>();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Columns", this.getTableColumns(dataSourceInfo, tableName));
        } else if ("Constraint".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Constraint", this.getTableConstraint(dataSourceInfo, tableName));
        } else if ("Foreign Keys".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Foreign Keys", this.getTableForeignKey(dataSourceInfo, tableName));
        } else if ("Indexes".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Indexes", this.getTableIndexes(dataSourceInfo, tableName));
        } else if ("Statistics".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Statistics", this.getTableStatistics(dataSourceInfo, tableName));
        } else if ("DDL".equalsIgnoreCase(subtype)) {
            mapTableDetails.putAll(this.getObjectDDL(dataSourceInfo, "table", tableName));
        }
        if (isObjectProperty) {
            mapTableAllDetails.put("properties", this.getPostgreSQLObjectProperties(dataSourceInfo, tableName, "table"));
        }
        mapTableAllDetails.put("details", mapTableDetails);
        return mapTableAllDetails;
    }

    /**
     * Views support only the "Columns" and "Source" subtypes. The columns come from the same
     * information_schema query used for tables, and the properties use the view query.
     */
    private Map getViewAllDetails(Map dataSourceInfo, String viewName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapViewDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap<>();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapViewDetails.put("Columns", this.getTableColumns(dataSourceInfo, viewName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapViewDetails.putAll(this.getObjectDDL(dataSourceInfo, DBObjectDataType.VIEW.getType(), viewName));
        }
        if (isObjectProperty) {
            mapTableAllDetails.put("properties", this.getPostgreSQLObjectProperties(dataSourceInfo, viewName, DBObjectDataType.VIEW.getType()));
        }
        mapTableAllDetails.put("details", mapViewDetails);
        return mapTableAllDetails;
    }

    /**
     * Materialized views take their columns from sys_attribute through getMViewColumns.
     * information_schema.columns is not used here, so the labels differ from the table column
     * list.
     */
    private Map getMaterializedViewAllDetails(Map dataSourceInfo, String viewName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapMaterialViewDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap<>();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapMaterialViewDetails.put("Columns", this.getMViewColumns(dataSourceInfo, viewName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapMaterialViewDetails.putAll(this.getObjectDDL(dataSourceInfo, DBObjectDataType.MATERIALIZED_VIEW.getType(), viewName));
        }
        if (isObjectProperty) {
            mapTableAllDetails.put("properties", this.getPostgreSQLObjectProperties(dataSourceInfo, viewName, DBObjectDataType.MATERIALIZED_VIEW.getType()));
        }
        mapTableAllDetails.put("details", mapMaterialViewDetails);
        return mapTableAllDetails;
    }

    /**
     * Functions expose their parameter list under "Function parameters" and their source under
     * "Source". Properties use the function branch of getPostgreSQLObjectProperties.
     */
    private Map getFunctionAllDetails(Map dataSourceInfo, String funcName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapFunctionDetails = new LinkedHashMap<>();
        Map mapFunctionAllDetails = new LinkedHashMap<>();
        if ("Function parameters".equalsIgnoreCase(subtype)) {
            mapFunctionDetails.put("Function parameters", this.getProcedureColumns(dataSourceInfo, funcName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapFunctionDetails.putAll(this.getObjectDDL(dataSourceInfo, DBObjectDataType.FUNCTION.getType(), funcName));
        }
        if (isObjectProperty) {
            mapFunctionAllDetails.put("properties", this.getPostgreSQLObjectProperties(dataSourceInfo, funcName, DBObjectDataType.FUNCTION.getType()));
        }
        mapFunctionAllDetails.put("details", mapFunctionDetails);
        return mapFunctionAllDetails;
    }

    /**
     * Builds the same shape as the function builder, but passes the procedure type to getObjectDDL
     * and to the property lookup. Both types end up on the same sys_proc queries.
     */
    private Map getProcedureAllDetails(Map dataSourceInfo, String procedureName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapProcedureDetails = new LinkedHashMap<>();
        Map mapProcedureAllDetails = new LinkedHashMap<>();
        if ("Function parameters".equalsIgnoreCase(subtype)) {
            mapProcedureDetails.put("Function parameters", this.getProcedureColumns(dataSourceInfo, procedureName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapProcedureDetails.putAll(this.getObjectDDL(dataSourceInfo, DBObjectDataType.PROCEDURE.getType(), procedureName));
        }
        if (isObjectProperty) {
            mapProcedureAllDetails.put("properties", this.getPostgreSQLObjectProperties(dataSourceInfo, procedureName, DBObjectDataType.PROCEDURE.getType()));
        }
        mapProcedureAllDetails.put("details", mapProcedureDetails);
        return mapProcedureAllDetails;
    }

    /**
     * Looks up the current schema in sys_namespace and returns its first row, or an empty map when
     * the schema is not found. The row is keyed by the alias "schemaID".
     */
    private Map getSchemaInfo(Map dataSourceInfo, Connection connection, boolean flag) throws Exception {
        String schemaName = this.getSchemaName(dataSourceInfo);
        String selectSchemaSQl = String.format(""
                        + "    select "
                        + "     pgn.\"NSPNAME\"  as \"schemaID\" "
                        + "    from sys_catalog.sys_namespace pgn left join "
                        + "    sys_user pgu on  pgn.nspowner = pgu.usesysid "
                        + "    where "
                        + "    pgn.nspname = %s",
                SQLParse.formatSQLString(schemaName)
        );
        Map resultMap = new LinkedHashMap();
        List<Map> maps = JDBCExecutor.executeQuerySQL_internal(connection, selectSchemaSQl, false);
        if (!maps.isEmpty()) {
            resultMap = maps.get(0);
        }
        return resultMap;
    }

    /**
     * Requires getSchemaInfo to return a row: with an empty map, get("schemaID") is null and
     * toString throws. Both branches build the same sys_class lookup by relation name and
     * namespace, and the result holds a copy of the first row's entries.
     */
    private Map getObjectInfo(Map dataSourceInfo, Connection connection, String objectName, String type, boolean flag) throws Exception {
        Map schemaName = this.getSchemaInfo(dataSourceInfo, connection, false);
        String schemaId = schemaName.get("schemaID").toString();
        String selectSchemaSQl = "";
        if ("name".equals(type)) {
            selectSchemaSQl = String.format(""
                            + "   select "
                            + "   relname as \"objectName\", "
                            + "   relnamespace as \"schemaID\" "
                            + "  from "
                            + "   sys_class "
                            + "  where "
                            + "   relname = %s "
                            + "  and relnamespace = %s ",
                    SQLParse.formatSQLString(objectName),
                    SQLParse.formatSQLString(schemaId)
            );
        } else {
            selectSchemaSQl = String.format(""
                            + "   select "
                            + "   relname as \"objectName\", "
                            + "   relnamespace as \"schemaID\" "
                            + "  from "
                            + "   sys_class "
                            + "  where "
                            + "   relname = %s "
                            + "  and relnamespace = %s ",
                    SQLParse.formatSQLString(objectName),
                    SQLParse.formatSQLString(schemaId)
            );
        }


        Map resultMap = new LinkedHashMap();
        List<Map> maps = JDBCExecutor.executeQuerySQL_internal(connection, selectSchemaSQl, false);
        if (!maps.isEmpty()) {
            resultMap.putAll(maps.get(0));
        }
        return resultMap;
    }

    /**
     * Lists the columns of a materialized view by number, name, formatted type and not-null flag.
     * attnum > 0 skips system columns, and the attisdropped test skips dropped columns.
     * format_type produces the declared type including any modifier.
     */
    private List<Map> getMViewColumns(Map dataSourceInfo, String mviewName) throws Exception {
        String schemaName = this.getSchemaName(dataSourceInfo);
        String selectTableColumnsSQL = String.format(
                " SELECT " +
                        "  a.attname as \"Column Name\"," +
                        "  a.attnum as \"#\"," +
                        "  sys_catalog.format_type(a.atttypid,a.atttypmod) as \"Data Type\" ," +
                        "  a.attnotnull as \"Not Null\"" +
                        " from " +
                        " sys_attribute a" +
                        " join sys_class t on " +
                        " a.attrelid = t.oid" +
                        " join sys_namespace s on " +
                        " t.relnamespace = s.oid" +
                        " where " +
                        " a.attnum > 0 " +
                        " and not a.attisdropped " +
                        " and t.relname = %s " +
                        " and s.nspname = %s " +
                        " order by " +
                        " a.attnum ",
                SQLParse.formatSQLString(mviewName),
                SQLParse.formatSQLString(schemaName)

        );

        Connection connection = this.getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
        return lstObjects;
    }

    /**
     * Lists a routine's parameters. proargtypes and proargnames are unnested side by side, so each
     * row pairs one type with one name. Every overload with the same name in the schema adds its
     * own rows to the same list.
     */
    private List<Map> getProcedureColumns(Map dataSourceInfo, String procedureName) throws Exception {
        String schemaName = this.getSchemaName(dataSourceInfo);
        String selectProcedureParamsSQl = String.format(
                " select "
                        + " format_type(unnest(proargtypes), NULL) AS data_type, "
                        + " unnest(proargnames) AS proargnames "
                        + " from "
                        + "  sys_proc pgp, "
                        + "  sys_namespace pgn"
                        + " where "
                        + "  pgp.proname = %s "
                        + " and pgn.oid = pgp.pronamespace "
                        + " and pgn.nspname = %s ",
                SQLParse.formatSQLString(procedureName),
                SQLParse.formatSQLString(schemaName)
        );
        List<Map> resultMap = new ArrayList<>();
        Connection connection = this.getConnection(dataSourceInfo);

        List<Map> maps = JDBCExecutor.executeQuerySQL_internal(connection, selectProcedureParamsSQl, false);

        // Rows with a null type are reported as a "table" parameter of kind "out"; every other row
        // is kind "in". Ordinal positions number the rows 1, 2, 3 and so on across the whole
        // result, so with two overloads of two parameters each the positions run 1 to 4.
        for (int i = 0; i < maps.size(); i++) {
            HashMap entryMap = new LinkedHashMap();
            String paraType = (String) maps.get(i).get("data_type");
            String paraInOut = "in";
            if (paraType == null) {
                paraType = "table";
                paraInOut = "out";
            }
            entryMap.put("Parameter Type", paraType);
            entryMap.put("Name", maps.get(i).get("proargnames"));
            entryMap.put("Parameter Kind", paraInOut);
            entryMap.put("Ordinal Position", i + 1);
            resultMap.add(entryMap);
        }

        return resultMap;
    }

    /**
     * Returns the raw column rows for a table or view, ordered by position, with "Data Type"
     * replaced by the display type. The helper fields such as lengths, precision and scale stay in
     * each map alongside "Identity", "Collation", "Is Null", "Default" and "Comment".
     */
    @Override
    public List<Map> getTableColumns(Map dataSourceInfo, String tableName) throws Exception {
        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbName = this.getDBName(dataSourceInfo);

        String selectTableColumnsSQL = String.format(" select "
                        + " isc.ordinal_position as \"#\", "
                        + " isc.column_name as \"Column Name\", "
                        + " isc.UDT_NAME as \"Data Type\",  "
                        + "isc.character_maximum_length as \"character_maximum_length\",\n"
                        + "isc.numeric_precision as \"numeric_precision\",\n"
                        + "isc.numeric_scale as \"numeric_scale\", "
                        + "isc.is_identity as \"Identity\", "
                        + " isc.collation_name as \"Collation\", "
                        + " isc.is_nullable as \"Is Null\", "
                        + " isc.column_default as \"Default\", "
                        + " d.description as \"Comment\" "
                        + " from "
                        + " information_schema.columns isc "
                        + " left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname"
                        + " left join sys_class pc on pc.relname = %s and pp.oid = pc.relnamespace "
                        + " left join sys_description d on "
                        + " d.objoid = pc.oid and d.objsubid = isc.ordinal_position "
                        + " where table_catalog = %s "
                        + " and "
                        + " table_schema = %s "
                        + " and table_name = %s "
                        + " order by isc.ordinal_position",

                SQLParse.formatSQLString(tableName),
                SQLParse.formatSQLString(dbName),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        Connection connection = this.getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);

        for (int i = 0; i < lstObjects.size(); i++) {

            Map mapTemp = lstObjects.get(i);

            // The rows are updated in place, so the list returned is the one produced by the
            // query. A column with UDT "numeric", precision 12 and scale 0, for example, ends up
            // as "numeric(12,0)".
            String realColType = this.buildRealTypeLocal((String) mapTemp.get("Data Type"), mapTemp.get("character_maximum_length"),
                    mapTemp.get("numeric_precision"), mapTemp.get("numeric_scale"), (String) mapTemp.get("Default"));
            mapTemp.put("Data Type", realColType);
        }

        return lstObjects;
    }


    /**
     * Maps each column name to its display type, in ordinal order, using the caller's connection
     * rather than opening one. The isClosed argument is not read.
     */
    @Override
    public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {

        Map<String, String> map = new LinkedHashMap<>();

        String selectTableColumnsSQL = String.format(" select "
                        + " isc.ordinal_position as \"#\", "
                        + " isc.column_name as \"Column Name\", "
                        + " isc.UDT_NAME as \"Data Type\",  "
                        + "isc.character_maximum_length as \"character_maximum_length\",\n"
                        + "isc.numeric_precision as \"numeric_precision\",\n"
                        + "isc.numeric_scale as \"numeric_scale\", "
                        + "isc.is_identity as \"Identity\", "
                        + " isc.collation_name as \"Collation\", "
                        + " isc.is_nullable as \"Is Null\", "
                        + " isc.column_default as \"Default\", "
                        + " d.description as \"Comment\" "
                        + " from "
                        + " information_schema.columns isc "
                        + " left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname"
                        + " left join sys_class pc on pc.relname = %s and pp.oid = pc.relnamespace "
                        + " left join sys_description d on "
                        + " d.objoid = pc.oid and d.objsubid = isc.ordinal_position "
                        + " where table_catalog = %s "
                        + " and "
                        + " table_schema = %s "
                        + " and table_name = %s "
                        + " order by isc.ordinal_position",

                SQLParse.formatSQLString(tableName),
                SQLParse.formatSQLString(dbName),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);


        for (Map mapTemp : lstObjects) {
            String realColType = this.buildRealTypeLocal((String) mapTemp.get("Data Type"), mapTemp.get("character_maximum_length"),
                    mapTemp.get("numeric_precision"), mapTemp.get("numeric_scale"), (String) mapTemp.get("Default"));
            // Keys are column names. Within one table they are distinct, so the map keeps every
            // column in ordinal order.
            map.put((String) mapTemp.get("Column Name"), realColType);
        }
        return map;
    }


    /**
     * Same column query as column2TypeMap, but each name maps to its whole row. "Data Type" keeps
     * the raw UDT name here, because buildRealTypeLocal is not applied.
     */
    @Override
    public Map<String, Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {

        Map<String, Map> map = new LinkedHashMap<>();

        String selectTableColumnsSQL = String.format(" select "
                        + " isc.ordinal_position as \"#\", "
                        + " isc.column_name as \"Column Name\", "
                        + " isc.UDT_NAME as \"Data Type\",  "
                        + "isc.character_maximum_length as \"character_maximum_length\",\n"
                        + "isc.numeric_precision as \"numeric_precision\",\n"
                        + "isc.numeric_scale as \"numeric_scale\", "
                        + "isc.is_identity as \"Identity\", "
                        + " isc.collation_name as \"Collation\", "
                        + " isc.is_nullable as \"Is Null\", "
                        + " isc.column_default as \"Default\", "
                        + " d.description as \"Comment\" "
                        + " from "
                        + " information_schema.columns isc "
                        + " left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname"
                        + " left join sys_class pc on pc.relname = %s and pp.oid = pc.relnamespace "
                        + " left join sys_description d on "
                        + " d.objoid = pc.oid and d.objsubid = isc.ordinal_position "
                        + " where table_catalog = %s "
                        + " and "
                        + " table_schema = %s "
                        + " and table_name = %s "
                        + " order by isc.ordinal_position",

                SQLParse.formatSQLString(tableName),
                SQLParse.formatSQLString(dbName),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);

        for (Map mapTemp : lstObjects) {
            map.put((String) mapTemp.get("Column Name"), mapTemp);
        }
        return map;
    }

    /**
     * Runs the same version-dependent table property query as getPostgreSQLObjectProperties and
     * returns every matching row keyed by table name. "table_tablespace" keeps its raw number
     * here, unlike the property method, which replaces it with a label.
     */
    @Override
    public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception {

        Map<String, Map> map = new LinkedHashMap<>();

        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbVersion = dataSourceInfo.get("db_version").toString();

        String resultSQL = "";
        if (dbVersion.startsWith("9.")) {
            resultSQL = String.format(" select "
                            + "    pgc.relname as \"table_name\","
                            + "    pgc.oid as \"table_object_id\","
                            + "    pgc.reltablespace as \"table_tablespace\","
                            + "    pgu.usename as \"table_owner\","
                            + "    pgc.reloptions as \"table_extra_options\","
                            + "    pgd.description as \"table_comment\""
                            + "  from"
                            + "    sys_user pgu"
                            + "  inner join sys_catalog.sys_class pgc on pgu.usesysid = pgc.relowner"
                            + "  left join sys_catalog.sys_namespace pgn on pgc.relnamespace = pgn.oid"
                            + "  left join sys_catalog.sys_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0"
                            + "  where"
                            + "    pgc.relname = %s"
                            + "  and pgn.nspname = %s ",

                    SQLParse.formatSQLString(tableName),
                    SQLParse.formatSQLString(schemaName)
            );
        } else {
            resultSQL = String.format(" select "
                            + "    pgc.relname as \"table_name\","
                            + "    pgc.oid as \"table_object_id\","
                            + "    pgc.reltablespace  as \"table_tablespace\","
                            + "    pgu.usename as \"table_owner\","
                            + "    pgc.relrowsecurity as \"table_has_row_level_security\","
                            + "    pgc.reloptions as \"table_extra_options\","
                            + "    pgd.description as \"table_comment\""
                            + "  from"
                            + "    sys_user pgu"
                            + "  inner join sys_catalog.sys_class pgc on pgu.usesysid = pgc.relowner"
                            + " left join sys_catalog.sys_namespace  pgn on pgc.relnamespace = pgn.oid"
                            + "  left join sys_catalog.sys_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0"
                            + "  where"
                            + "    pgc.relname = %s"
                            + "  and pgn.nspname = %s ",

                    SQLParse.formatSQLString(tableName),
                    SQLParse.formatSQLString(schemaName)
            );
        }

        Connection connection = this.getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);

        for (Map mapTemp : lstObjects) {
            // Rows that share a table name overwrite one another, so the map keeps the last of
            // them.
            map.put((String) mapTemp.get("table_name"), mapTemp);
        }
        return map;
    }

    /**
     * Returns the table's constraints keyed by "Column Name" after they are combined by constraint
     * name. The "Owner" entry is removed from each row map before it is stored. Two entries with
     * the same combined column value collapse into the later one.
     */
    @Override
    public Map<String, Map> constraint2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {

        Map<String, Map> map = new LinkedHashMap<>();

        List<Map> lstObjects = this.getTableConstraint(dataSourceInfo, tableName);

        for (Map lstObject : lstObjects) {
            lstObject.remove("Owner");
            map.put((String) lstObject.get("Column Name"), lstObject);
        }

        return map;
    }

    /**
     * Returns the table's indexes keyed by index name. Each row comes from getTableIndexes with
     * its "Table" entry removed, and the rows are stored in the order getTableIndexes returns
     * them.
     */
    @Override
    public Map<String, Map> Index2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {

        Map<String, Map> map = new LinkedHashMap<>();
        List<Map> lstObjects = this.getTableIndexes(dataSourceInfo, tableName);

        for (Map lstObject : lstObjects) {
            lstObject.remove("Table");
            map.put((String) lstObject.get("Index Name"), lstObject);
        }

        return map;
    }

    /**
     * Applies DataHandler.combineDataByKey to the per-column constraint rows, with "Name" as the
     * key and "Column Name" as the field to combine. The uncombined form is kept separately for
     * getTableColumsForInfoQuery, which needs one row per column.
     */
    private List<Map> getTableConstraint(Map dataSourceInfo, String tableName) throws Exception {

        List<Map> lstObjects = this.getTableConstraintNotCombine(dataSourceInfo, tableName);

        lstObjects = DataHandler.combineDataByKey(lstObjects, "Name", "Column Name");

        return lstObjects;
    }

    /**
     * Returns one row per constraint and column of the table, ordered by constraint oid. Each row
     * holds the constraint name, column name, owning relation, a readable type and the comment. A
     * composite primary key on columns a and b, for example, yields two rows with the same "Name".
     */
    private List<Map> getTableConstraintNotCombine(Map dataSourceInfo, String tableName) throws Exception {
        Connection connection = this.getConnection(dataSourceInfo);
        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbName = this.getDBName(dataSourceInfo);

        // The derived table lists the target table's columns along with the table's oid. Joining
        // on conrelid and on ordinal_position = any(conkey) keeps only constraints of this table
        // and only the columns each one covers. Constraint type letters are upper-cased and mapped
        // to words; an unknown letter gives a null Type.
        String selectTableConstraintSQL = String.format(
                "select "
                        + "  c.conname as \"Name\", "
                        + "  baseinfo.column_name AS \"Column Name\", "
                        + "  baseinfo.relname as \"Owner\", "
                        + "  case upper(c.contype) "
                        + "    when 'C' then 'CHECK' "
                        + "    when 'F' then 'FOREIGN KEY' "
                        + "    when 'P' then 'PRIMARY KEY' "
                        + "    when 'U' then 'UNIQUE KEY' "
                        + "    when 'T' then 'TRIGGER' "
                        + "    when 'X' then 'EXCLUSIVE' "
                        + "    else null "
                        + "  end as \"Type\", "
                        + "    d.description as \"Comment\" "
                        + "  from "
                        + "  sys_catalog.sys_constraint c "
                        + "  inner join ( "
                        + " select "
                        + "  pc.relname,  "
                        + "  pp.nspname,  "
                        + "  isc.column_name,  "
                        + "  isc.ordinal_position,  "
                        + "  pc.oid as oid "
                        + "  from  "
                        + "  information_schema.columns isc  "
                        + "  left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname  "
                        + "  left join sys_class pc on pc.relname = %s  "
                        + "  and pp.oid = pc.relnamespace  "
                        + "  where  "
                        + "  isc.table_catalog = %s  "
                        + "  and isc.table_schema = %s  "
                        + "  and isc.table_name = %s  "
                        + "  order by  "
                        + "  isc.ordinal_position  "
                        + " ) as  baseinfo on c.conrelid = baseinfo.oid and baseinfo.ordinal_position = any(c.conkey) "
                        + "  left outer join sys_catalog.sys_description d on d.objoid = c.oid "
                        + "  order by "
                        + "  c.oid",

                SQLParse.formatSQLString(tableName),
                SQLParse.formatSQLString(dbName),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableConstraintSQL, false);
        return lstObjects;
    }

    /**
     * Returns foreign keys of the table, one row per local column and referenced column pair
     * before combining. For a two-column key the local join gives two rows and the sys_attribute
     * join on confkey gives two referenced columns, so four rows reach combineDataByKey. Match
     * type, delete rule and update rule are the raw catalog letters.
     */
    private List<Map> getTableForeignKey(Map dataSourceInfo, String tableName) throws Exception {
        Connection connection = this.getConnection(dataSourceInfo);
        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbName = this.getDBName(dataSourceInfo);

        String selectTableConstraintSQL = String.format(
                "select "
                        + "  c.conname as \"Name\", "
                        + "  baseinfo.relname as \"Owner\", "
                        + "  case "
                        + "  upper(c.contype) when 'C' then 'CHECK' "
                        + "    when 'F' then 'FOREIGN KEY' "
                        + "    when 'P' then 'PRIMARY KEY' "
                        + "    when 'U' then 'UNIQUE KEY' "
                        + "    when 'T' then 'TRIGGER' "
                        + "    when 'X' then 'EXCLUSIVE' "
                        + "    else null "
                        + "  end as \"Type\", "
                        + "  baseinfo.column_name as \"ForeignKey Column\", "
                        + "  af.attname as \"Referenced Column\", "
                        + "  (select relname from sys_class where oid = c.confrelid) as \"Associated Entity\", "
                        + "  c.confmatchtype as \"Match Type\", "
                        + "  c.confdeltype as \"Delete Rule\", "
                        + "  c.confupdtype as \"Update Rule\", "
                        + "  d.description as \"Comment\" "
                        + "  from "
                        + "  sys_catalog.sys_constraint c "
                        + "  inner join ( "
                        + "   select "
                        + "   pc.relname,  "
                        + "   pp.nspname,  "
                        + "   isc.column_name,  "
                        + "   isc.ordinal_position,  "
                        + "   pc.oid as oid "
                        + "   from  "
                        + "   information_schema.columns isc  "
                        + "   left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname  "
                        + "   left join sys_class pc on pc.relname = %s  "
                        + "   and pp.oid = pc.relnamespace  "
                        + "   where  "
                        + "   isc.table_catalog = %s  "
                        + "   and isc.table_schema = %s  "
                        + "   and isc.table_name = %s  "
                        + "   order by  "
                        + "   isc.ordinal_position  "
                        + " ) as  baseinfo on c.conrelid = baseinfo.oid and baseinfo.ordinal_position = any(c.conkey) "
                        + "  left outer join sys_catalog.sys_description d on d.objoid = c.oid "
                        + " inner join sys_attribute af ON af.attnum = ANY(c.confkey) AND af.attrelid = c.confrelid"
                        + " where  "
                        + "   c.contype = 'f' "
                        + "  order by "
                        + "  c.oid",

                SQLParse.formatSQLString(tableName),
                SQLParse.formatSQLString(dbName),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableConstraintSQL, false);
        // Rows are combined by constraint name with "Referenced Column" as the combined field, so
        // each foreign key appears as one entry.
        lstObjects = DataHandler.combineDataByKey(lstObjects, "Name", "Referenced Column");
        return lstObjects;
    }

    /**
     * Returns the table's indexes, one row per index and column before combining. Each row carries
     * uniqueness, size in bytes from sys_relation_size, the access method oid, the tablespace
     * number and the comment. The rows are ordered by table name and then combined by "Index Name"
     * on "Column Name".
     */
    private List<Map> getTableIndexes(Map dataSourceInfo, String tableName) throws Exception {
        Connection connection = this.getConnection(dataSourceInfo);
        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbName = this.getDBName(dataSourceInfo);

        String selectTableIndexSQL = String.format(
                "   select "
                        + "     c.relname as \"Index Name\",  "
                        + "     baseinfo.relname as \"Table\",  "
                        + "     baseinfo.column_name AS \"Column Name\",  "
                        + "     i.indisunique as \"Unique\",  "
                        + "     sys_catalog.sys_relation_size(i.indexrelid) as \"Rel Size\" ,  "
                        + "     c.relam as \"Access Method\",  "
                        + "     c.reltablespace as \"Tablespace\" ,  "
                        + "    dsc.description as \"Comment\"  "
                        + "     from  "
                        + "     sys_catalog.sys_index i  "
                        + "     inner join sys_catalog.sys_class c on  "
                        + "     c.oid = i.indexrelid  "
                        + "     inner join ( "
                        + "    select  "
                        + "    pc.relname,  "
                        + "    pp.nspname,  "
                        + "    isc.column_name,  "
                        + "    isc.ordinal_position,  "
                        + "    pc.oid as oid  "
                        + "    from  "
                        + "    information_schema.columns isc  "
                        + "    left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname  "
                        + "    left join sys_class pc on pc.relname = %s  "
                        + "    and pp.oid = pc.relnamespace  "
                        + "    where  "
                        + "    isc.table_catalog = %s  "
                        + "    and isc.table_schema = %s  "
                        + "    and isc.table_name = %s  "
                        + "    order by  "
                        + "    isc.ordinal_position  "
                        + "  ) as  baseinfo on i.indrelid = baseinfo.oid AND baseinfo.ordinal_position = any(i.indkey) "
                        + "   left join sys_catalog.sys_description dsc on  "
                        + "     i.indexrelid = dsc.objoid  "
                        + "    order by  "
                        + "    baseinfo.relname",

                SQLParse.formatSQLString(tableName),
                SQLParse.formatSQLString(dbName),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableIndexSQL, false);

        lstObjects = DataHandler.combineDataByKey(lstObjects, "Index Name", "Column Name");
        return lstObjects;
    }

    /**
     * 查询表的数据内容 top countNum
     **/
    @Override
    public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum, Consumer<String> consumer) throws Exception {
        // Reads up to countNum rows from the schema-qualified table. The where text, when not
        // empty, is inserted after WHERE exactly as given. The finished SQL is passed to the
        // optional consumer before getSampleDataInfo runs it, so a caller can record or show the
        // statement even if execution fails.
        String schemaName = this.getSchemaName(dataSourceInfo);
        String sampleSQL = "";
        if (DataHandler.isNotEmpty(where)) {
            sampleSQL = String.format(" SELECT "
                            + " * "
                            + " from "
                            + " %s "
                            + " where %s limit "
                            + " %d",

                    this.formatObject(schemaName) + "." + this.formatObject(tableName),
                    where,
                    countNum
            );
        } else {
            sampleSQL = String.format(" SELECT "
                            + " * "
                            + " from "
                            + " %s "
                            + " limit "
                            + " %d",

                    this.formatObject(schemaName) + "." + this.formatObject(tableName),

                    countNum
            );
        }

        if (consumer != null) {
            consumer.accept(sampleSQL);
        }

        JSONObject result = this.getSampleDataInfo(dataSourceInfo, sampleSQL, countNum, tableName);

        return result;
    }

    /**
     * 获取查询表主键列名的SQL
     **/
    @Override
    public String getTablePrimaryColumnsSQL(Map dataSourceInfo, String objectName) throws Exception {
        this.getConnection(dataSourceInfo);
        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbName = this.getDBName(dataSourceInfo);

        // Builds, but does not run, a query for the table's primary key name and columns, ordered
        // by constraint oid. getCreateTableDDL runs it to assemble the CONSTRAINT clause. Only
        // constraints with contype 'p' are returned, one row per key column.
        String selectSql = String.format(
                "select "
                        + "  c.conname as \"pk_name\", "
                        + "  baseinfo.column_name AS \"column_name\" "
                        + "  from "
                        + "  sys_catalog.sys_constraint c "
                        + "  inner join ( "
                        + " select "
                        + "  pc.relname,  "
                        + "  pp.nspname,  "
                        + "  isc.column_name,  "
                        + "  isc.ordinal_position,  "
                        + "  pc.oid as oid "
                        + "  from  "
                        + "  information_schema.columns isc  "
                        + "  left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname  "
                        + "  left join sys_class pc on pc.relname = %s  "
                        + "  and pp.oid = pc.relnamespace  "
                        + "  where  "
                        + "  isc.table_catalog = %s  "
                        + "  and isc.table_schema = %s  "
                        + "  and isc.table_name = %s  "
                        + "  order by  "
                        + "  isc.ordinal_position  "
                        + " ) as  baseinfo on c.conrelid = baseinfo.oid and baseinfo.ordinal_position = any(c.conkey) "
                        + "  where "
                        + "  c.contype = 'p' "
                        + "  order by "
                        + "  c.oid",

                SQLParse.formatSQLString(objectName),
                SQLParse.formatSQLString(dbName),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(objectName)
        );

        return selectSql;
    }

    /**
     * 获取服务端版本信息
     **/
    @Override
    public String getServerVersion(Connection conn) throws Exception {
        // Returns the server's version string through the inherited single-value query helper,
        // using the connection the caller passes in.
        String versionSQL = " show server_version ";
        return this.getStringFromQuery(conn, versionSQL);
    }

    /**
     * Produces one kind of SQL text per call and returns it in a map under the lower-case option
     * name. Only "ddl" uses dataType, routing through getDDLString. Any other option value throws
     * IllegalArgumentException.
     */
    @Override
    public Map getObjectGenerateSql(Map dataSourceInfo, String dbName, String
            schemaName, String dataType, String objectName, String option, Boolean withComment) throws Exception {

        Map generateSQLResult = new HashMap();
        switch (option.toLowerCase()) {
            case "insert":
                generateSQLResult.put("insert", this.getGenerateInsertSql(dataSourceInfo, schemaName, objectName));
                break;
            case "delete":
                generateSQLResult.put("delete", this.getGenerateDeleteSql(dataSourceInfo, schemaName, objectName));
                break;
            case "select":
                generateSQLResult.put("select", this.getGenerateSelectSql(dataSourceInfo, schemaName, objectName, withComment));
                break;
            case "update":
                generateSQLResult.put("update", this.getGenerateUpdateSql(dataSourceInfo, schemaName, objectName));
                break;
            case "ddl":
                generateSQLResult.put("ddl", this.getDDLString(dataSourceInfo, dataType, objectName));
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }
        return generateSQLResult;

    }


    /**
     * Assembles CREATE TABLE text from information_schema columns, then appends the primary key
     * clause, COMMENT ON COLUMN statements and CREATE INDEX statements, all on the caller's
     * connection. Column and index queries that fail inside the primary key or index steps are
     * only logged. Any other failure is wrapped in a RuntimeException.
     */
    @Override
    public String getCreateTableDDL(Map dataSourceInfo, Connection connection, String objectId, boolean isClosed) {
        String ddl = "";
        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbName = this.getDBName(dataSourceInfo);
        String initFullName = getFullTable(dbName, schemaName, objectId);
        // The full name is later placed into a String.format template and into other formatted
        // statements. Percent signs are swapped for a marker first, so a name containing % is not
        // read as a format specifier.
        String fullName = initFullName.replace("%", "*#-##!!#");
        // The two %s slots receive the column list and the optional primary key clause. That is
        // why the primary key text starts with its own comma and newline.
        String sql = "CREATE TABLE " + fullName + " (\n%s%s\n);\n";

        // This query joins pg_description instead of sys_description for column comments, matched
        // by the table oid and ordinal position. The rows keep the table's column order, which
        // fixes the order of the generated column list.
        String selectDDlSQl = String.format("select "
                        + "  isc.column_name as \"column_name\","
                        + "  isc.UDT_NAME as \"data_type\","
                        + "  isc.character_maximum_length as \"character_maximum_length\","
                        + "  isc.numeric_precision as \"numeric_precision\","
                        + "  isc.numeric_scale as \"numeric_scale\","
                        + "  isc.is_nullable as \"is_nullable\","
                        + "  isc.column_default as \"column_default\","
                        + "  d.description as \"comment\""
                        + "  from "
                        + "   information_schema.columns isc "
                        + "   left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname "
                        + "   left join sys_class pc on pc.relname = %s "
                        + "   and pp.oid = pc.relnamespace "
                        + "   left join pg_description d on d.objoid = pc.oid "
                        + "   and d.objsubid = isc.ordinal_position "
                        + "   where "
                        + "   isc.table_catalog = %s "
                        + "   and isc.table_schema = %s "
                        + "   and isc.table_name = %s "
                        + "   order by "
                        + "   isc.ordinal_position",

                SQLParse.formatSQLString(objectId),
                SQLParse.formatSQLString(dbName),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(objectId));

        StringBuilder commentDDL = new StringBuilder();

        try {
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectDDlSQl, false);

            String columns = "";
            for (int i = 0; i < lstObjects.size(); i++) {
                // Single-element arrays let the forEach lambda below write per-column results,
                // because Java lambdas can only capture effectively final locals.
                String[] column = {""};
                String[] data_type = {""};
                String[] character_maximum_length = {null};
                String[] numeric_precision = {null};
                String[] numeric_scale = {null};
                String[] column_default = {null};
                String[] other = {""};
                lstObjects.get(i).forEach((k, v) -> {

                    if ("column_name".equals((String) k)) {
                        column[0] = this.convertTableShow((String) v);
                    } else if ("data_type".equals((String) k)) {
                        if (v != null) {

                            if ("real".equalsIgnoreCase(v.toString())) {
                                data_type[0] = "float";
                            } else if ("double precision".equalsIgnoreCase(v.toString())) {
                                data_type[0] = "float";
                            } else {
                                data_type[0] = v.toString();
                            }

                        }
                    } else if ("is_nullable".equals((String) k)) {
                        // The lambda parameter v is reassigned to the SQL fragment. Because
                        // "is_nullable" is not excluded below, that fragment, either "" or " NOT
                        // NULL ", is appended to other.
                        if ("YES".equalsIgnoreCase((String) v)) {
                            v = "";
                        } else {
                            v = " NOT NULL ";
                        }
                    } else if ("character_maximum_length".equals((String) k)) {
                        if (v != null) {
                            character_maximum_length[0] = v.toString();
                            if (StringUtils.isBlank(character_maximum_length[0])) {
                                character_maximum_length[0] = null;
                            }
                        }
                    } else if ("numeric_precision".equals((String) k)) {
                        if (v != null) {
                            numeric_precision[0] = v.toString();
                            if (StringUtils.isBlank(numeric_precision[0])) {
                                numeric_precision[0] = null;
                            }
                        }
                    } else if ("numeric_scale".equals((String) k)) {
                        if (v != null) {
                            numeric_scale[0] = v.toString();
                            if (StringUtils.isBlank(numeric_scale[0])) {
                                numeric_scale[0] = null;
                            }
                        }
                    } else if ("column_default".equals((String) k)) {
                        // A nextval(...::regclass) default is dropped from the text, because
                        // buildRealTypeLocal already turns such an integer column into a serial
                        // type. Other defaults become " DEFAULT <expr>", and the raw default is
                        // kept for the serial test.
                        if (v == null) {
                            v = "";
                        } else {
                            column_default[0] = v.toString();
                            if (v.toString().startsWith("nextval(") &&
                                    v.toString().contains("::regclass") && v.toString().endsWith(")")) {
                                v = "";
                            } else {
                                v = " DEFAULT " + v;
                            }
                        }
                    } else if ("comment".equals(k)) {

                        // The COMMENT statement uses column[0] as it stands when this key is
                        // visited. The row map must therefore yield "column_name" before
                        // "comment". Single quotes in the comment are doubled so that the SQL
                        // literal stays intact.
                        if (DataHandler.isNotEmpty(v)) {
                            String commentForColumn = "\nCOMMENT ON COLUMN " + fullName + "." + column[0] + " IS '"
                                    + String.valueOf(v).replace("'", "''") + "';";
                            commentDDL.append(commentForColumn);
                        }
                    }


                    // Only the nullability and default fragments reach other, in the order the row
                    // map yields them. Name, type, comment, lengths, precision and scale are
                    // handled separately.
                    if ((!"column_name".equals((String) k)) && (!"data_type".equals((String) k)) && (!"comment".equals(k))
                            && (!"character_maximum_length".equals((String) k))
                            && (!"numeric_precision".equals((String) k))
                            && (!"numeric_scale".equals((String) k))) {
                        other[0] += v;
                    }
                });
                // The converted type name and the collected lengths and default go through the
                // same type builder as the column listings. A "real" or "double precision" type is
                // first renamed "float".
                data_type[0] = this.buildRealTypeLocal(data_type[0].trim(), character_maximum_length[0], numeric_precision[0], numeric_scale[0], column_default[0]);


                column[0] += " " + data_type[0] + other[0];

                // Every column but the last gets a tab prefix and a trailing ",\n". For example,
                // "id int4 NOT NULL" becomes "\tid int4 NOT NULL,\n", and the last column has no
                // comma.
                if (i != lstObjects.size() - 1) {
                    column[0] = "\t" + column[0].trim() + ",\n";
                } else {
                    column[0] = "\t" + column[0].trim();
                }


                columns += column[0];
            }

            // PK
            try {
                // The primary key query reuses lstObjects. A failure here is logged and the DDL is
                // still built from whatever lstObjects then holds.
                String selectPrimaryKeySql = this.getTablePrimaryColumnsSQL(dataSourceInfo, objectId);
                lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectPrimaryKeySql, false);
            } catch (Exception e) {
                log.error("getCreateTableDDL primary key error, errorMessage: ", e);
            }

            String cpk = "";
            String pkName = "";
            // The primary key name is taken from the last row; every row comes from the same 'p'
            // constraint. For key columns a and b the clause is ",\n\tCONSTRAINT <pk> PRIMARY KEY
            // (a,b)" with each name passed through convertTableShow.
            if (!lstObjects.isEmpty()) {
                String PK = ",\n\tCONSTRAINT %s PRIMARY KEY (%s)";
                String columnName = "";
                for (Map lstObject : lstObjects) {
                    pkName = (String) lstObject.get("pk_name");
                    String colName = (String) lstObject.get("column_name");
                    columnName += this.convertTableShow(colName) + ",";
                }
                if (columnName.endsWith(",")) {
                    columnName = columnName.substring(0, columnName.length() - 1);
                }
                cpk = String.format(PK, this.convertTableShow(pkName), columnName);
            }

            // Index
            try {
                // The index query is the same as in getTableIndexes, but its rows stay uncombined
                // so that they can be grouped by index name below. A failure here is logged and
                // lstObjects keeps its previous rows.
                String selectTableIndexSQL = String.format(
                        "   select "
                                + "     c.relname as \"Index Name\",  "
                                + "     baseinfo.relname as \"Table\",  "
                                + "     baseinfo.column_name AS \"Column Name\",  "
                                + "     i.indisunique as \"Unique\",  "
                                + "     sys_catalog.sys_relation_size(i.indexrelid) as \"Rel Size\" ,  "
                                + "     c.relam as \"Access Method\",  "
                                + "     c.reltablespace as \"Tablespace\" ,  "
                                + "    dsc.description as \"Comment\"  "
                                + "     from  "
                                + "     sys_catalog.sys_index i  "
                                + "     inner join sys_catalog.sys_class c on  "
                                + "     c.oid = i.indexrelid  "
                                + "     inner join ( "
                                + "    select  "
                                + "    pc.relname,  "
                                + "    pp.nspname,  "
                                + "    isc.column_name,  "
                                + "    isc.ordinal_position,  "
                                + "    pc.oid as oid  "
                                + "    from  "
                                + "    information_schema.columns isc  "
                                + "    left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname  "
                                + "    left join sys_class pc on pc.relname = %s  "
                                + "    and pp.oid = pc.relnamespace  "
                                + "    where  "
                                + "    isc.table_catalog = %s  "
                                + "    and isc.table_schema = %s  "
                                + "    and isc.table_name = %s  "
                                + "    order by  "
                                + "    isc.ordinal_position  "
                                + "  ) as  baseinfo on i.indrelid = baseinfo.oid AND baseinfo.ordinal_position = any(i.indkey) "
                                + "   left join sys_catalog.sys_description dsc on  "
                                + "     i.indexrelid = dsc.objoid  "
                                + "    order by  "
                                + "    baseinfo.relname",

                        SQLParse.formatSQLString(objectId),
                        SQLParse.formatSQLString(dbName),
                        SQLParse.formatSQLString(schemaName),
                        SQLParse.formatSQLString(objectId)
                );

                lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableIndexSQL, false);
            } catch (Exception e) {
                log.error("getCreateTableDDL index error, errorMessage: ", e);
            }

            String indexs = "";
            if (!lstObjects.isEmpty()) {
                String INDEX = "CREATE INDEX %s ON %s USING btree (%s)";
                String UNIQUE = "CREATE UNIQUE INDEX %s ON %s USING btree (%s)";
                String finalPkName = pkName;
                // The index that backs the primary key is filtered out by case-insensitive name
                // match, since the CONSTRAINT clause already creates it. With no primary key,
                // pkName stays "" and no index is filtered. groupingBy returns a HashMap, so the
                // order of the index statements is not fixed.
                Map<String, List<Map>> collects = lstObjects.stream()
                        .filter((Map map) -> {
                            String indexName = (String) map.get("Index Name");
                            return finalPkName != null && !finalPkName.equalsIgnoreCase(indexName);
                        })
                        .collect(Collectors.groupingBy((Map map) -> {
                            return (String) map.get("Index Name");
                        }));

                List<String> indexSqls = new ArrayList<>();

                collects.forEach((indexName, maps) -> {

                    String indexColumnName = "";
                    boolean isUnique = false;
                    for (Map map : maps) {

                        // An index is written as UNIQUE if any of its rows reports Unique as
                        // "true". Its columns are listed in row order, joined by commas, with the
                        // trailing comma stripped below.
                        if ("true".equalsIgnoreCase(map.get("Unique").toString())) {
                            isUnique = true;
                        }

                        indexColumnName += this.convertTableShow((String) map.get("Column Name")) + ",";
                    }

                    if (indexColumnName.endsWith(",")) {
                        indexColumnName = indexColumnName.substring(0, indexColumnName.length() - 1);
                    }

                    String indexSql = "";
                    if (isUnique) {
                        indexSql = String.format(UNIQUE, this.convertTableShow(indexName), fullName, indexColumnName);
                    } else {
                        indexSql = String.format(INDEX, this.convertTableShow(indexName), fullName, indexColumnName);
                    }

                    indexSqls.add(indexSql);
                });


                // The statements are joined with ";\n" and a final ";" is added when any exist.
                // Two indexes, for example, give "CREATE INDEX ...;\nCREATE UNIQUE INDEX ...;".
                indexs = String.join(";\n", indexSqls);
                if (!"".equals(indexs.trim())) {
                    indexs += ";";
                }
            }


            // The pieces are assembled in this order: the CREATE TABLE block with its closing
            // ");", then the column comments, then a newline and the index statements.
            ddl = String.format(sql, columns, cpk);

            // Comment
            ddl += commentDDL.toString();

            // Index
            ddl += "\n" + indexs;

            // Trimming removes the trailing newline left when there are no indexes.
            ddl = ddl.trim();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        return ddl;
    }


    /**
     * Returns name and value pairs for the statistics names listed in
     * KingbaseV8R3Common.TUPLE_STATISTICS. Each value is read from the table's statistics row, and
     * the result is empty when the table has no columns in information_schema.
     */
    private List<Map> getTableStatistics(Map dataSourceInfo, String tableName) throws Exception {
        String schemaName = this.getSchemaName(dataSourceInfo);
        String dbName = this.getDBName(dataSourceInfo);
        String fullName = getFullTable(dbName, schemaName, tableName);

        // The row count comes from reltuples, the planner's estimate rather than an exact count.
        // The size is sys_total_relation_size of the full name passed as a literal, formatted by
        // sys_size_pretty. The query returns one identical row per column, because it scans
        // information_schema.columns.
        String selectSQL = String.format(
                "select  "
                        + " pc.relname as \"table_name\",  "
                        + " pc.reltuples as \"table_rows\",  "
                        + " sys_size_pretty(sys_total_relation_size(%s)) as \"table_size\"  "
                        + " from  "
                        + " information_schema.columns isc  "
                        + " left join sys_catalog.sys_namespace pp on isc.table_schema = pp.nspname  "
                        + " left join sys_class pc on pc.relname = %s  "
                        + " and pp.oid = pc.relnamespace  "
                        + " where  "
                        + " isc.table_catalog = %s  "
                        + " and isc.table_schema = %s  "
                        + " and isc.table_name = %s  "
                        + " order by  "
                        + " isc.ordinal_position",

                SQLParse.formatSQLString(fullName),
                SQLParse.formatSQLString(tableName),
                SQLParse.formatSQLString(dbName),
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        Connection connection = this.getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);

        List<Map> returnObjects = new ArrayList<>();
        // Only the first of those identical rows is read. A name missing from the row map gives a
        // null value.
        if (lstObjects.size() > 0) {
            Map mapTemp = lstObjects.get(0);
            for (String strColumn : KingbaseV8R3Common.TUPLE_STATISTICS) {
                Map rowValue = new LinkedHashMap();
                rowValue.put("name", strColumn);
                rowValue.put("value", mapTemp.get(strColumn));
                returnObjects.add(rowValue);
            }
        }
        return returnObjects;
    }

    /**
     * Runs the statements as one batch. If the error message mentions dropping the currently open
     * database, the method switches the current request's datasource map to another database,
     * prepends a statement that ends the other sessions on the old database, and retries once on
     * the new connection. Every other error is rethrown unchanged.
     */
    @Override
    public int[] executeBatchSQL(Connection connection, List<String> lstUpdateSql) throws Exception {
        try {
            return JDBCExecutor.executeBatchSQL(connection, lstUpdateSql);
        } catch (Exception e) {
            // The test is a substring match, so any failure whose message contains "DROP DATABASE"
            // in any case also takes the retry path.
            if (e.getMessage().contains("cannot drop the currently open database")
                    || e.getMessage().toUpperCase().contains("DROP DATABASE")) {
                // 在postgresql数据库中 无法删除当前打开的数据库，需要切换到另一个数据库并断开此数据库的所有连接，此时方可删除。
                RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
                if (requestAttributes != null) {
                    Object datasourceInfo = requestAttributes.getAttribute("datasourceInfo", RequestAttributes.SCOPE_REQUEST);
                    if (datasourceInfo != null) {
                        Map map = (Map) datasourceInfo;
                        String dbName = (String) map.get("db_name");
                        List<String> dbList;
                        try {
                            // The database list is read through the original connection, and that
                            // connection is released afterwards even when the listing fails.
                            dbList = this.getDBList(map);
                        } finally {
                            JDBCExecutor.releaseConnection(null, null, map, true);
                        }

                        String switchDbName = "";
                        // The first listed database whose name differs from the current one is
                        // chosen. If none exists, the original exception is rethrown.
                        for (String s : dbList) {
                            if (!s.equals(dbName)) {
                                switchDbName = s;
                                break;
                            }
                        }
                        if (switchDbName.isEmpty()) {
                            throw e;
                        }
                        map.put("db_name", switchDbName);     // 切换数据库
                        // The request's datasource map now points to the new database, so later
                        // use of that map in the same request connects there as well. The
                        // session-ending statement is inserted at index 0 of the caller's list, so
                        // it runs before the drop and stays in that list afterwards.
                        Connection connectionNewDb = this.getConnection(map);     // 新的数据库连接
                        // 断开此数据库的所有连接
                        lstUpdateSql.add(0, String.format("SELECT sys_terminate_backend(sys_stat_activity.pid) FROM sys_stat_activity WHERE datname=%s AND pid<>sys_backend_pid();", SQLParse.formatSQLString(dbName)));
                        return JDBCExecutor.executeBatchSQL(connectionNewDb, lstUpdateSql);
                    }
                }
            }
            // Errors that do not match, or that lack request attributes or datasource info, reach
            // the caller unchanged.
            throw e;
        }
    }

    /**
     * Lists database users with their id, create-database flag and superuser flag from sys_user.
     * Checked exceptions are wrapped in a RuntimeException.
     */
    @Override
    public List<Map> getUserInfoList(Map datasourceInfo) {
        try {
            Connection connection = this.getConnection(datasourceInfo);
            return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT usename, usesysid, usecreatedb, usesuper FROM sys_user;", true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists server sessions with their pid, user, database, state, start time and current query
     * from sys_stat_activity. Checked exceptions are wrapped in a RuntimeException.
     */
    @Override
    public List<Map> getSessions(Map datasourceInfo) {
        try {
            Connection connection = this.getConnection(datasourceInfo);
            return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT pid,usename,datname,state,query_start,query FROM sys_stat_activity;", true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins sys_stat_activity to sys_locks by pid and returns one row per distinct combination of
     * session, lock mode and lock type. A session holding several locks of the same mode and type
     * appears once.
     */
    @Override
    public List<Map> getLocks(Map datasourceInfo) {
        try {
            Connection connection = this.getConnection(datasourceInfo);
            return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT\n" +
                    "    distinct sys_locks.pid,\n" +
                    "    sys_stat_activity.datname,\n" +
                    "    sys_stat_activity.usename,\n" +
                    "    sys_stat_activity.query,\n" +
                    "    sys_stat_activity.query_start,\n" +
                    "    sys_locks.mode,\n" +
                    "    sys_locks.locktype\n" +
                    "FROM sys_stat_activity\n" +
                    "JOIN sys_locks ON sys_stat_activity.pid = sys_locks.pid", true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 将模式名和表名转换为带双引号的表名字符串
     */
    @Override
    public String getSimpleTable(String schema, String tableName) {

        // Both parts are wrapped in double quotes as given, without further change. For example,
        // ("public", "orders") gives "public"."orders".
        return "\"" + schema + "\".\"" + tableName + "\"";
    }
}
