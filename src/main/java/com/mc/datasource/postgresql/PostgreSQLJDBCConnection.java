/*
 * Implements PostgreSQL support for the JDBC datasource layer: opening driver connections from a
 * datasource map, reading system catalogs to list databases, schemas, objects, columns,
 * constraints and indexes, rebuilding DDL, and converting values for import, export, INSERT
 * scripts and random test data. Catalog methods share one map, taking the schema from schema_name
 * (public when absent), the database from getDBName and, where catalog layouts differ, a query
 * variant from the db_version prefix. Names enter the SQL text through SQLParse.formatSQLString
 * and queries run through JDBCExecutor. buildRealTypeLocal turns information_schema type columns
 * back into declared type text for column lists, SQL tips and CREATE TABLE output.
 */
package com.mc.datasource.postgresql;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.dialect.postgresql.visitor.PGSchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.SQLParse;
import com.mc.datasource.BaseJDBCConnection;
import com.mc.datasource.DBObjectDataType;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.datasource.annotation.DatasourceType;
import com.mc.utils.CharacterUtil;
import com.mc.utils.ClassLoaderManager;
import com.mc.utils.IpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKTReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * postgresql数据库操作
 */
@DatasourceType("postgresql")
public class PostgreSQLJDBCConnection extends BaseJDBCConnection implements JDBCConnectionI {
    private static final Logger log = LoggerFactory.getLogger(PostgreSQLJDBCConnection.class);

    /**
     * Probe statement for connection checks; select version() returns one row on any PostgreSQL
     * server and reads no user table, so it works whatever database or schema the connection
     * points at.
     */
    @Override
    public String validationQuery() {
        return "select version()";
    }

    /**
     * Opens a connection without the pool by loading the driver straight from a version-specific
     * driver jar. The URL and base properties come from getRealConnStringAndProperties, and
     * credentials are added on top. select_class must be present in the map, because its toString
     * is called unconditionally, and it must name a java.sql.Driver implementation inside the
     * loaded jar, otherwise loadClass or the cast fails.
     */
    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception{
        // 通过本地隧道创建连接
        Pair<String, Properties> realConnStringAndProperties = getRealConnStringAndProperties(dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();
        // 用户名是必须的，但密码也许为空
        String username = dataSourceInfo.get("username") == null ? "" : dataSourceInfo.get("username").toString();
        // Missing credentials become empty strings rather than being left out, so the driver
        // receives both keys either way.
        String password = dataSourceInfo.get("password") == null ? "" : dataSourceInfo.get("password").toString();
        String selectVersion = "";
        // Passing jdbcProperties to the constructor makes them the defaults table: getProperty
        // falls back to them, while user and password written here sit in the new table and win
        // over any same-named default.
        Properties properties = new Properties(jdbcProperties);
        properties.put("user", username);
        properties.put("password", password);
        // select_version is cast straight to String, so a non-string value there raises
        // ClassCastException; null or blank text falls through to the enum's default driver
        // version.
        selectVersion = (String) dataSourceInfo.get("select_version");
        if (StringUtils.isBlank(selectVersion)) {
            selectVersion = JdbcDriverClassEnum.POSTGRESQL.getDriverVersion();
        }
        String selectClass = dataSourceInfo.get("select_class").toString();
        // loadDriverJar is asked for a class loader holding the postgresql driver jar of the
        // selected version, and the driver class is resolved through that loader instead of the
        // caller's one.
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.POSTGRESQL.getType(), selectVersion);
        // newInstance calls the public no-argument constructor reflectively; its checked
        // reflection exceptions reach the caller through the throws Exception clause.
        Driver driver = ((Driver) classLoader.loadClass(selectClass).newInstance());
        // Under the JDBC Driver contract connect returns null rather than throwing when the driver
        // does not accept the URL, and that null is returned unchanged.
        Connection conn = driver.connect(jdbcString, properties);
        return conn;
    }

    /**
     * Builds the base URL from host, port, database and schema, then lets the inherited
     * getConnProperties attach the connection and driver settings. Host and port come from
     * DataHandler.getFinalIpAndPortCheckSSH. Example: database sales and schema public on dbhost
     * port 5432 give jdbc:<type>://dbhost:5432/sales?currentSchema=public, where <type> is the
     * type of the POSTGRESQL enum entry.
     */
    private Pair<String, Properties> getRealConnStringAndProperties(Map dataSourceInfo) {
        String jdbcString = "";

        String connName = getDBName(dataSourceInfo);
        String schemaName = getSchemaName(dataSourceInfo);
        try {
            // Both names are URL-encoded so spaces and reserved characters survive inside the URL;
            // a schema named my schema becomes my+schema and a & becomes %26.
            connName = URLEncoder.encode(connName, "utf-8");
            schemaName = URLEncoder.encode(schemaName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this handler is not expected to run; if
            // it did, the names would keep whatever form they had reached.
            log.error("getRealConnStringAndProperties error, errorMessage: ", e);
        }
        Pair<String, String> finalIpAndPort = DataHandler.getFinalIpAndPortCheckSSH(dataSourceInfo);
        String ip = finalIpAndPort.getLeft();
        String port = finalIpAndPort.getRight();
        String ip_port = ip + ":" + port;
        jdbcString = "jdbc:" + JdbcDriverClassEnum.POSTGRESQL.getType() + "://" + ip_port + "/" + connName + "?currentSchema=" + schemaName;

        return getConnProperties(jdbcString, dataSourceInfo);
    }

    /**
     * Appends connection settings to the URL as query parameters and collects driver settings as
     * Properties. Example: URL ...?currentSchema=public with connection map {ssl=true,
     * ApplicationName=my app} becomes ...?currentSchema=public&ssl=true&ApplicationName=my+app,
     * and a driver map {loginTimeout=10, socketTimeout=blank} yields Properties holding only
     * loginTimeout=10. A null map contributes nothing.
     */
    @Override
    public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString, Map<String, String> defaultMap, Map<String, String> connPropertieMap, Map<String, String> driverPropertieMap) {
        Properties properties = new Properties();
        StringBuilder connStringBuilder = new StringBuilder();
        if (connPropertieMap != null) {
            // 构建连接信息字符串
            connPropertieMap.forEach((key, value) -> {
                // Blank values are dropped before encoding, so a key mapped to null, empty or
                // whitespace text is not written at all, not even as key=.
                if (!StringUtils.isBlank(value)) {
                    try {
                        // Each accepted pair ends with &, and the separator after the last pair is
                        // cut once the loop finishes. Pairs follow the map's iteration order.
                        connStringBuilder.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
                    } catch (Exception e) {
                        log.error("buildJdbcUrlAndProp error, errorMessage: ", e);
                    }
                }
            });
        }
        // Once the trailing & is removed, an empty result means every value was blank and the URL
        // is returned untouched.
        String connStr = connStringBuilder.toString();
        // 去掉最后的&
        if (connStr.endsWith("&")) {
            connStr = connStr.substring(0, connStr.length() - 1);
        }
        if (!StringUtils.isBlank(connStr)) {
            // A URL that already carries a query string, such as the currentSchema one built
            // earlier, gets & as joiner; otherwise ? starts a new query string.
            if (jdbcString.contains("?")) {
                jdbcString = jdbcString + "&" + connStr;
            } else {
                jdbcString = jdbcString + "?" + connStr;
            }
        }
        if (driverPropertieMap != null) {
            // 构建驱动器参数配置
            driverPropertieMap.forEach((key, value) -> {
                if (!StringUtils.isBlank(value)) {
                    // Driver settings stay out of the URL and travel as Properties, with no URL
                    // encoding applied.
                    properties.setProperty(key, value);
                }
            });
        }
        return Pair.of(jdbcString, properties);
    }

    /**
     * Lists tablespace names from pg_tablespace as single strings.
     */
    @Override
    public List<String> getTableSpaces(Map dataSourceInfo) throws Exception {
        String selectSQL = "SELECT spcname FROM pg_tablespace";
        // 获得连接
        try {
            Connection connection = getConnection(dataSourceInfo);
            List<String> mapObjectList = JDBCExecutor.executeQuerySQL_internal_1_Column(connection, selectSQL, false);
            return mapObjectList;
        } catch (Exception ex) {
            // The failing statement is logged before the exception is rethrown unchanged, so
            // callers still see the original error type.
            log.error("Get tablespace list failed, sql is: {}", selectSQL, ex);
            throw ex;
        } finally {
        }
    }

    /**
     * Reads every row of pg_database without a filter, so template and non-connectable databases
     * are listed as well. executeBatchSQL relies on this list to pick another database to switch
     * to.
     */
    @Override
    public List<String> getDBList(Map datasourceInfo) throws Exception {
        String sqlForDB = String.format("select datname as \"db_name\"  FROM pg_catalog.pg_database");
        List<String> mapObjectList = new ArrayList<>();
        Connection connection = null;
        try {
            connection = getConnection(datasourceInfo);
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, sqlForDB, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("db_name"));
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
        }
        return mapObjectList;
    }

    @Override
    public List<String> getSchemaList(Map datasourceInfo) throws Exception {
        String dbName = getDBName(datasourceInfo);
        // formatSQLString supplies the literal compared with catalog_name; the same helper
        // produces every name literal placed into SQL text in this class.
        dbName = SQLParse.formatSQLString(dbName);
        // information_schema.schemata restricts rows to the current database through catalog_name,
        // and rows come back sorted by schema name.
        String sqlForDB = String.format("SELECT schema_name as \"schema_name\" FROM information_schema.schemata where catalog_name = %s order by schema_name", dbName);
        List<String> mapObjectList = new ArrayList<>();
        Connection connection = null;
        // The connection is obtained outside the try, so a connection failure propagates directly
        // and does not trigger the pg_namespace fallback.
        connection = getConnection(datasourceInfo);
        try {
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, sqlForDB, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("schema_name"));
            }
        } catch (Exception e) {
            // If the information_schema query fails, pg_catalog.pg_namespace is read instead on
            // the same connection; that fallback has no database filter and also sorts by name. If
            // the fallback fails too, its exception is the one rethrown and the first error is
            // discarded.
            try {
                sqlForDB = String.format("SELECT nspname as \"schema_name\" FROM pg_catalog.pg_namespace order by schema_name");
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, sqlForDB, false);
                for (int i = 0; i < lstObjects.size(); i++) {
                    mapObjectList.add((String) lstObjects.get(i).get("schema_name"));
                }
            } catch (Exception ex) {
                throw ex;
            }
        } finally {
        }
        return mapObjectList;
    }

    /**
     * Thin wrapper around getPostgreSQLObjectProperties for tables that turns any failure into a
     * null result, so a caller gathering column info can go on without table properties.
     */
    public Map<String, Object> getPostgreSQLTableInfo(Map dataSourceInfo, String objectId) {
        Map<String, Object> mapTableInfo = null;
        try {
            mapTableInfo = getPostgreSQLObjectProperties(dataSourceInfo, objectId, "table");
        } catch (Exception e) {
        }

        return mapTableInfo;
    }

    /**
     * Returns one map per column of the table in catalog order, with the name, the display form
     * from convertTableShow, the rebuilt declared type, the column comment, a key marker and, when
     * present, the table comment. Columns come from information_schema.columns; comments are
     * joined from pg_description by matching objsubid to ordinal_position. A failure of the main
     * query is logged and rethrown wrapped in RuntimeException.
     */
    @Override
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        String selectCommentSQl = String.format(
                " select "
                        + " col.column_name, "
                        + " col.data_type, "
                        + " col.character_maximum_length, "
                        + " col.numeric_precision,  "
                        + " col.numeric_scale,  "
                        + " d.description,  "
                        + " col.column_default as \"Default\" "
                        + " from "
                        + " information_schema.columns col "
                        + " left join pg_catalog.pg_namespace pp on col.table_schema = pp.nspname "
                        + " left join pg_class pc on pc.relname = %s and pp.oid = pc.relnamespace"
                        + " left join pg_description d on "
                        + " d.objoid = pc.oid "
                        + " and d.objsubid = col.ordinal_position "
                        + " where "
                        + " col.table_schema = %s "
                        + " and col.table_name = %s "
                        + " and table_catalog = %s"
                        + " order by "
                        + " col.ordinal_position; "

                , SQLParse.formatSQLString(objectId)
                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(objectId)
                , SQLParse.formatSQLString(dbName)
        );
        List resultList = new ArrayList<>();
        // The connection is taken outside the try, so a connection failure propagates as is
        // instead of being logged and wrapped.
        Connection connection = getConnection(dataSourceInfo);
        try {
            List<Map> tableConstraints = new ArrayList<>();
            // Constraint lookup is best effort: on any failure the list stays empty and no column
            // gets a key marker. The uncombined variant keeps one row per constraint column, so
            // every column of a composite primary key matches on its own.
            try {
                tableConstraints = getTableConstraintNotCombine(dataSourceInfo, objectId);
            } catch (Exception e) {

            }
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectCommentSQl, false);

            // Table properties may be null when their query failed; the null check below keeps the
            // column rows intact in that case and just omits tableDescription.
            Map<String, Object> mapTableInfo = getPostgreSQLTableInfo(dataSourceInfo, objectId);
            for (Map value : lstObjects) {
                // realColType is the rebuilt type from buildRealTypeLocal; for example data_type
                // character varying with character_maximum_length 40 becomes varchar(40).
                Map map = new HashMap();
                // 修正PostgreSQL的数据精度类型
                String realColType = buildRealTypeLocal((String) value.get("data_type"), value.get("character_maximum_length"), value.get("numeric_precision"), value.get("numeric_scale"), (String) value.get("Default"));
                map.put("colName", value.get("column_name").toString());
                map.put("quoteColName", convertTableShow(value.get("column_name").toString()));
                map.put("colType", realColType);
                map.put("colDesp", value.get("description"));
                // 是否为key
                for (Map tableUniqueKey : tableConstraints) {
                    // A column is marked colKey=key only when some constraint row names it and
                    // that row's Type is PRIMARY KEY; unique, foreign-key and check constraints
                    // leave the entry out.
                    if (StringUtils.equals((String) tableUniqueKey.get("Column Name"), (String) value.get("column_name"))) {
                        if (StringUtils.equals((String) tableUniqueKey.get("Type"), "PRIMARY KEY")) {
                            map.put("colKey", "key");
                        }
                    }
                }
                map.put("tableName", objectId);
                // 加入表的描述
                if (mapTableInfo != null && DataHandler.isNotEmpty(mapTableInfo.get("table_comment"))) {
                    // The table comment is copied onto every column row, since the result has no
                    // separate table-level entry.
                    map.put("tableDescription", mapTableInfo.get("table_comment"));
                }
                resultList.add(map);
            }
            return resultList;
        } catch (Exception ex) {
            log.error("Get column comment failed." + selectCommentSQl);
            throw new RuntimeException(ex);
        } finally {
        }
    }


    /**
     * 所有的表和视图的列信息
     */
    private List<Map> getAllTableViewColumnsSimple(Map dataSourceInfo) throws Exception {
        // Fetches every column of every table and view in the current schema in one query, for the
        // SQL tips builder. Unlike the single-table queries, pg_class is joined on col.table_name,
        // so comments line up per table. Each row is reduced to short keys: t table name, a column
        // name, b rebuilt type, c comment. On any failure the error is logged and the rows
        // gathered so far are returned, possibly none.
        String schemaName = getSchemaName(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        String selectCommentSQl = String.format(
                " select "
                        + " col.table_name, "
                        + " col.column_name, "
                        + " col.data_type, "
                        + " col.character_maximum_length, "
                        + " col.numeric_precision,  "
                        + " col.numeric_scale,  "
                        + " d.description "
                        + " from "
                        + " information_schema.columns col "
                        + " left join pg_catalog.pg_namespace pp on col.table_schema = pp.nspname "
                        + " left join pg_class pc on pp.oid = pc.relnamespace and pc.relname = col.table_name"
                        + " left join pg_description d on "
                        + " d.objoid = pc.oid "
                        + " and d.objsubid = col.ordinal_position "
                        + " where "
                        + " col.table_schema = %s "
                        + " and table_catalog = %s "

                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(dbName)
        );
        List resultList = new ArrayList<>();
        Connection connection = getConnection(dataSourceInfo);
        try {
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectCommentSQl, false);
            for (Map value : lstObjects) {
                // remove reads each field while taking it out of the raw row. Default is not
                // selected in this query, so buildRealTypeLocal receives null and an integer
                // column reaching its integer branch comes out as int plus its byte width, such as
                // int4 for numeric_precision 32, and not as serial.
                Map map = new HashMap();
                // 修正PostgreSQL的数据精度类型
                String realColType = buildRealTypeLocal((String) value.remove("data_type"), value.remove("character_maximum_length"), value.remove("numeric_precision"), value.remove("numeric_scale"), (String) value.remove("Default"));
                map.put("t", value.get("table_name").toString());
                map.put("a", value.remove("column_name").toString());
                map.put("b", realColType);
                map.put("c", value.remove("description"));
                resultList.add(map);
            }
        } catch (Exception ex) {
            log.error("Get column comment failed." + selectCommentSQl);
        } finally {
        }
        return resultList;
    }

    /**
     * Collects what an SQL editor needs for completion: names of tables, views, materialized
     * views, functions, procedures, databases and schemas, plus column lists per table and per
     * view. The inherited Anyway helpers provide the name lists; columns come from one schema-wide
     * query in getAllTableViewColumnsSimple and are grouped in memory. The LinkedHashMap keeps the
     * output keys in the order they are put at the end.
     */
    @Override
    public Map<String, Object> getDBAllForSqlTips(Map dataSourceInfo) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        List<String> tableList = getObjectsAnyway(dataSourceInfo, "table");
        List<String> viewList = getObjectsAnyway(dataSourceInfo, "view");
        List<String> functionList = getObjectsAnyway(dataSourceInfo, "function");
        List<String> procedureList = getObjectsAnyway(dataSourceInfo, "procedure");
        List<String> databaseList = getDBListAnyway(dataSourceInfo);
        List<String> schemaList = getSchemaListAnyway(dataSourceInfo);
        List<String> mViewList = getObjectsAnyway(dataSourceInfo, "materialized view");

        Map<String, Object> columnsForTable = new HashMap<>();
        Map<String, Object> columnsForView = new HashMap<>();
        try {
            // One query serves all tables and views; the matching below makes one pass over the
            // column rows per object name, so 50 tables with 1,000 column rows in total mean
            // 50,000 comparisons.
            List<Map> allTableColumns = getAllTableViewColumnsSimple(dataSourceInfo);
            if (tableList != null && tableList.size() > 0) {
                for (String tableName : tableList) {
                    List<Map> tableColumns = new ArrayList<>();

                    for (int j = 0; j < allTableColumns.size(); j++) {
                        Map lineColumn = allTableColumns.get(j);
                        String tempTableName = (String) lineColumn.get("t");
                        if (tempTableName == null) {
                            continue;
                        }
                        if (tempTableName.equals(tableName)) {
                            // Removing t both strips the key from the returned column map and
                            // marks the row as used: a later pass sees t as null and skips it. A
                            // row claimed by a table is therefore not attached to a view of the
                            // same name, and the view loop only sees leftover rows.
                            lineColumn.remove("t");
                            tableColumns.add(lineColumn);
                        }
                    }

                    columnsForTable.put(tableName, tableColumns);
                }
            }

            if (viewList != null && viewList.size() > 0) {

                for (String viewName : viewList) {
                    List<Map> viewColumns = new ArrayList<>();
                    for (int j = 0; j < allTableColumns.size(); j++) {
                        Map lineColumn = allTableColumns.get(j);
                        String tempTableName = (String) lineColumn.get("t");
                        if (tempTableName == null) {
                            continue;
                        }
                        if (tempTableName.equals(viewName)) {
                            lineColumn.remove("t");
                            viewColumns.add(lineColumn);
                        }
                    }
                    columnsForView.put(viewName, viewColumns);
                }
            }
        } catch (Exception ex) {
            // A failure here is only logged; the name lists are still returned, and the column
            // maps hold whatever was grouped before the error.
            log.error("getColumnsAnyway error, datasourceInfo is: {}, error message is: {}", dataSourceInfo.toString(), ex.getMessage());
        }
        // table_column and view_column map object names to their column lists, while the remaining
        // keys hold plain name lists.
        map.put("table_column", columnsForTable);
        map.put("view_column", columnsForView);
        map.put("table", tableList);
        map.put("view", viewList);
        map.put("materialized view", mViewList);
        map.put("function", functionList);
        map.put("procedure", procedureList);
        map.put("database", databaseList);
        map.put("schema", schemaList);
        return map;
    }

    /**
     * @param checkType         检查的数据类型
     * @param lenChar           字节的长度
     * @param lenNum1           整型的长度
     * @param lenNum2           小数的长度
     * @param default_Value     此字段的默认值
     * @return 标准的类型设置
     */
    private String buildRealTypeLocal(String checkType, Object lenChar, Object lenNum1, Object lenNum2, String default_Value) {
        // Turns an information_schema data_type plus its length, precision and scale back into
        // declared type text. PostgreSQLDataType classifies the name into a main class and a
        // subtype; only classes 1, 2, 4 and 8 are rewritten, and any other class returns checkType
        // as given. Lengths arrive either as catalog numbers or as strings from getCreateTableDDL,
        // so they are read through toString.
        int columnType = PostgreSQLDataType.getColumnType(checkType);
        int columnSubType = PostgreSQLDataType.getColumnSubType(checkType);
        Integer tempLenChar = null;
        switch (columnType) {
            // Class 1 holds the branch that renames character varying to varchar and bpchar to
            // character before a length is appended; with a null length only the renaming applies.
            case 1:
                if (checkType.equals("character varying")) {
                    checkType = "varchar";
                } else if (checkType.equals("bpchar")) {
                    checkType = "character";
                }
                if (lenChar != null) {
                    // Names starting with n or N have their catalog length halved with integer
                    // division before printing, so a length of 21 prints as 10. The value must
                    // parse as an int, or Integer.valueOf throws.
                    if (checkType.startsWith("n") || checkType.startsWith("N")) {
                        tempLenChar = Integer.valueOf(lenChar.toString());
                        lenChar = tempLenChar / 2;
                    }
                    // Example: character varying with length 255 becomes varchar(255).
                    checkType = checkType + "(" + lenChar + ")";
                }
                break;
            case 2:
                // 拼接精度和小数位
                if (lenNum1 != null && lenNum2 != null) {
                    // Class 2: precision and scale both present turn numeric, 10, 2 into
                    // numeric(10,2); precision alone gives numeric(10); scale without precision
                    // leaves the name unchanged.
                    checkType = checkType + "(" + lenNum1 + "," + lenNum2 + ")";
                } else if (lenNum1 != null && lenNum2 == null) {
                    checkType = checkType + "(" + lenNum1 + ")";
                }
                break;
            // Class 4 rewrites only a type named exactly integer; any other name in this class is
            // returned unchanged, with no width added.
            case 4:
                String tempLenChar2 = "";
                if (lenNum1 != null) {
                    // numeric_precision is divided by 8, so 32 becomes 4 and 64 becomes 8. The
                    // value must parse as an int; with no precision the suffix stays empty.
                    tempLenChar2 = (Integer.valueOf(lenNum1.toString()) / 8) + "";
                }
                if (checkType.equals("integer")) {
                    if (default_Value != null) {
                        // A default that starts with nextval marks a sequence-fed column, so
                        // integer with precision 32 and default nextval('t_id_seq'::regclass)
                        // becomes serial4; any other default, or none, gives int4.
                        if (default_Value.startsWith("nextval")) {
                            checkType = "serial";
                        } else {
                            checkType = "int";
                        }
                    } else {
                        checkType = "int";
                    }
                    //追加位数
                    checkType = checkType + tempLenChar2;
                }
                break;
            case 8:
                // Class 8 only touches subtype 801: bit varying is renamed varbit and a non-null
                // length is appended, so bit varying with length 8 becomes varbit(8). Other
                // subtypes in this class return unchanged.
                if (columnSubType == 801) {
                    if (checkType.equals("bit varying")) {
                        checkType = "varbit";
                    }
                    if (lenChar != null) {
                        checkType = checkType + "(" + lenChar + ")";
                    }
                }
                break;
        }
        return checkType;
    }

    /**
     * Prepares a statement for streaming large result sets. The PostgreSQL driver fetches rows in
     * batches through a cursor only when autocommit is off and the result set is forward-only;
     * otherwise it loads the whole result into memory. Autocommit stays off on the connection
     * afterwards, so its owner has to end the transaction or reset the flag. Each round trip
     * brings up to 5000 rows.
     */
    @Override
    public Statement getStreamStatement(Connection connection) throws SQLException {
        connection.setAutoCommit(false);
        // fixme PreparedStatement？
        final Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        //  必须告诉我们要读多少数据 , 0 为无穷大;
        statement.setFetchSize(5000);
        return statement;
    }

    /**
     * 获得Postgresql的对象属性信息
     *
     * @param dataSourceInfo 数据源的连接
     * @param objectName     对象名称（表或者视图名称）
     * @param dataType       对象类型
     * @return 属性Map
     */
    public Map<String, Object> getPostgreSQLObjectProperties(Map dataSourceInfo, String objectName, String dataType) throws Exception {
        // Reads descriptive properties of one table, view, materialized view, function or
        // procedure, filtered by name and the current schema, and returns the first row as a map.
        // db_version must be present, since toString is called on it directly. The inner join to
        // pg_user keeps only objects whose owner appears in that view, which lists roles that can
        // log in; for any other owner the result is an empty map.
        String schemaName = getSchemaName(dataSourceInfo);

        String dbVersion = dataSourceInfo.get("db_version").toString();

        String resultSQL = "";
        // The type is lowercased first, so TABLE and Table select the same query; an unknown type
        // throws IllegalArgumentException before any connection is taken.
        switch (dataType.toLowerCase()) {
            case "table":
                // Version text starting with 9. selects a query that leaves out relrowsecurity,
                // relispartition and pg_get_partkeydef; every other version, including a blank
                // one, uses the fuller query.
                if (dbVersion.startsWith("9.")) {
                    resultSQL = String.format(" select "
                                    + "    pgc.relname as \"table_name\", "
                                    + "    pgc.oid as \"table_object_id\", "
                                    + "    pgc.reltablespace as \"table_tablespace\", "
                                    + "    pgu.usename as \"table_owner\", "
                                    + "    pgc.reloptions as \"table_extra_options\", "
                                    + "    pgd.description as \"table_comment\" "
                                    + "  from "
                                    + "    pg_user pgu "
                                    + "  inner join pg_catalog.pg_class pgc on pgu.usesysid = pgc.relowner "
                                    + "  left join pg_catalog.pg_namespace pgn on pgc.relnamespace = pgn.oid "
                                    + "  left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 "
                                    + "  where "
                                    + "    pgc.relname = %s "
                                    + "  and pgn.nspname = %s "
                            , SQLParse.formatSQLString(objectName)
                            , SQLParse.formatSQLString(schemaName)
                    );
                } else {
                    resultSQL = String.format(" select "
                                    + "    pgc.relname as \"table_name\", "
                                    + "    pgc.oid as \"table_object_id\", "
                                    + "    pgc.reltablespace  as \"table_tablespace\", "
                                    + "    pgu.usename as \"table_owner\", "
                                    + "    pgc.relrowsecurity as \"table_has_row_level_security\", "
                                    + "    pgc.relispartition as \"table_partitions\", "
                                    + "    pgc.reloptions as \"table_extra_options\", "
                                    + "    pg_get_partkeydef(pgc.oid) as \"table_partition_by\", "
                                    + "  pgd.description as \"table_comment\" "
                                    + "  from "
                                    + "    pg_user pgu "
                                    + "  inner join pg_catalog.pg_class pgc on pgu.usesysid = pgc.relowner"
                                    + "  left join pg_catalog.pg_namespace  pgn on pgc.relnamespace = pgn.oid "
                                    + "  left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 "
                                    + "  where "
                                    + "    pgc.relname = %s "
                                    + "  and pgn.nspname = %s "
                            , SQLParse.formatSQLString(objectName)
                            , SQLParse.formatSQLString(schemaName)
                    );
                }
                break;
            case "view": {
                resultSQL = String.format(" " +
                                " select "
                                + "    pgc.relname as \"view_name\", "
                                + "    pgc.oid as \"view_object_id\", "
                                + "    pgu.usename as \"view_owner\", "
                                + "    pgc.reloptions as \"view_extra_options\", "
                                + "  pgd.description as \"view_comment\" "
                                + "  from "
                                + "    pg_user pgu "
                                + "  inner join pg_catalog.pg_class pgc on pgu.usesysid = pgc.relowner "
                                + " left join pg_catalog.pg_namespace  pgn on pgc.relnamespace = pgn.oid "
                                + "  left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 "
                                + "  where "
                                + "    pgc.relname = %s "
                                + "  and pgn.nspname = %s "
                        , SQLParse.formatSQLString(objectName)
                        , SQLParse.formatSQLString(schemaName)
                );
                break;
            }
            case "materialized view":
                // Materialized views resolve the tablespace in SQL, reporting pg_default for
                // reltablespace 0 and pg_global for anything else, and label their owner column
                // posgres_mview_owner.
                resultSQL = String.format(
                        " select "
                                + " pgm.matviewname as \"mview_name\", "
                                + " pgc.oid as \"mview_object_id\", "
                                + " case pgc.reltablespace when 0 then 'pg_default' else 'pg_global' end as \"mview_tablespace\", "
                                + " pgm.matviewowner as \"posgres_mview_owner\", "
                                + " pgc.reloptions as \"mview_extra_options\",  "
                                + "  pgd.description as \"view_comment\" "
                                + " from "
                                + " pg_matviews pgm "
                                + " inner join pg_class pgc on pgm.matviewname = pgc.relname "
                                + " inner join pg_namespace pgn on pgn.\"oid\" = pgc.relnamespace and pgm.schemaname = pgn.nspname "
                                + " left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 "
                                + " where "
                                + " pgm.matviewname = %s "
                                + " and pgm.schemaname = %s "
                        , SQLParse.formatSQLString(objectName)
                        , SQLParse.formatSQLString(schemaName)
                );
                break;
            case "function":
            case "procedure":
                // Functions and procedures share one pg_proc query; overloaded routines produce
                // one row each, and only the first is kept below.
                resultSQL = String.format(
                        "select "
                                + "  pgp.proname as \"procedure_name\", "
                                + "  pgp.oid as \"procedure_object_id\", "
                                + "  pgd.description as \"procedure_comment\" "
                                + " from "
                                + "  pg_proc pgp "
                                + " left join pg_namespace pgn on pgn.oid = pgp.pronamespace "
                                + " left join pg_description pgd on pgd.objoid = pgp.oid and pgd.objsubid = 0 "
                                + " where "
                                + "  pgp.proname = %s "
                                + " and pgn.nspname = %s "
                        , SQLParse.formatSQLString(objectName)
                        , SQLParse.formatSQLString(schemaName)
                );
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }
        // 获得连接
        Connection connection = getConnection(dataSourceInfo);
        // Rows come back as maps keyed by the quoted aliases, so keys keep the exact spelling
        // written in the SQL, such as table_comment.
        List<Map> lstObjectProperties = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
        Map<String, Object> mapObjectProperties = new LinkedHashMap<>();
        // Only the first row is used. table_tablespace and table_extra_options are rewritten on
        // whatever row comes back, so view, function and materialized-view results also gain
        // table_tablespace=pg_default and table_extra_options=null. For a table with reltablespace
        // 0 the entry becomes pg_default.
        if (lstObjectProperties.size() > 0) {
            mapObjectProperties = lstObjectProperties.get(0);
            // table_tablespace
            Long numTableSpace = (Long) mapObjectProperties.get("table_tablespace");
            mapObjectProperties.put("table_tablespace", getRealTableSpace(numTableSpace));
            // table_extra_options
            Object tableExtraOptions = mapObjectProperties.get("table_extra_options");
            mapObjectProperties.put("table_extra_options", getRealTableExtraOptions(tableExtraOptions));
        }
        return mapObjectProperties;
    }

    /**
     * Renders the driver's array object for reloptions through its toString; null, meaning no
     * storage options, stays null.
     */
    public String getRealTableExtraOptions(Object pgArrayObject) {
        if (pgArrayObject == null) {
            return null;
        }
        return pgArrayObject.toString();
    }

    /**
     * Maps a reltablespace number to a name: null and 0 give pg_default, and any other value gives
     * pg_global, so 16400 returns pg_global.
     */
    public String getRealTableSpace(Long numTableSpace) {
        String tableSpace = "pg_default";
        if (numTableSpace == null) {
        } else if (numTableSpace.equals(Long.valueOf(0))) {
        } else {
            tableSpace = "pg_global";
        }
        return tableSpace;
    }

    /**
     * 获得对象的DDL对象
     *
     * @param dataType       表 视图 函数 存储过程
     */
    @Override
    public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        // Wraps the DDL text into the table-shaped result the details view expects, {header:
        // [{header: text}]}, where header is DDL for tables and Source for the other four kinds.
        // The type is checked before any query runs, so an unsupported type fails without touching
        // the database.
        String headerENValue = "";
        switch (dataType.toLowerCase()) {
            case "table":
                // pg 中表的标题为DDL
                headerENValue = "DDL";
                break;
            case "view":
            case "materialized view":
            case "function":
            case "procedure":
                // 其他对象的标题为Source
                headerENValue = "Source";
                break;
            default:
                throw new IllegalArgumentException("the data type is illegal:" + dataType);
        }
        Map mapObjectDDL = new LinkedHashMap();
        Map<String, String> createObject = new HashMap<>();
        createObject.put(headerENValue, getDDLString(dataSourceInfo, dataType, objectName));
        mapObjectDDL.put(headerENValue, Arrays.asList(createObject));
        return mapObjectDDL;
    }

    /**
     * Produces the CREATE statement or source text for one object in the current schema. Views and
     * materialized views take their definition from pg_views or pg_matviews and get a CREATE
     * header added here; routines use pg_get_functiondef; tables are assembled by
     * getCreateTableDDL. The switch lowercases the type but the dispatch below compares exact
     * lowercase strings, so callers pass lowercase names. A missing definition leaves an empty
     * body, wrapped in the header for views and materialized views.
     */
    @Override
    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        String columnLabel = "";
        String selectObjectDDLSQL = "";
        String schemaName = getSchemaName(dataSourceInfo);
        switch (dataType.toLowerCase()) {
            case "table":
                break;
            case "view":
                columnLabel = "definition";
                selectObjectDDLSQL = String.format("SELECT definition FROM pg_views WHERE schemaname = %s AND viewname = %s", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName));
                break;
            case "materialized view":
                columnLabel = "matview_ddl";
                // pg_attribute is joined and the result grouped by relname and definition, so the
                // single definition comes back once despite one joined row per column.
                selectObjectDDLSQL = String.format(" SELECT "
                                + " definition AS matview_ddl "
                                + " FROM "
                                + " pg_class "
                                + " JOIN pg_attribute ON pg_attribute.attrelid = pg_class.oid "
                                + " AND attnum > 0 "
                                + " JOIN pg_namespace ON pg_namespace.oid = pg_class.relnamespace "
                                + " LEFT JOIN pg_matviews ON pg_matviews.matviewname = pg_class.relname "
                                + " AND pg_matviews.schemaname = pg_namespace.nspname "
                                + " WHERE "
                                + " pg_class.relkind = 'm' "
                                + " AND pg_namespace.nspname = %s "
                                + " AND pg_matviews.matviewname = %s "
                                + " GROUP BY relname, definition;"
                        , SQLParse.formatSQLString(schemaName)
                        , SQLParse.formatSQLString(objectName)
                );
                break;
            case "function":
            case "procedure":
                columnLabel = "pg_get_functiondef";
                // The namespace subquery picks the schema oid; pg_get_functiondef returns a
                // complete CREATE OR REPLACE statement, so no header is added. Overloaded routines
                // return several rows and only the first is used.
                selectObjectDDLSQL = String.format("SELECT pg_get_functiondef ( oid ) "
                                + "FROM pg_proc "
                                + "WHERE pronamespace = ( "
                                + "SELECT pgn.oid FROM pg_catalog.pg_namespace pgn "
                                + "LEFT JOIN pg_user pgu ON pgn.nspowner = pgu.usesysid "
                                + "WHERE pgn.nspname = %s ) "
                                + "AND proname = %s "
                        , SQLParse.formatSQLString(schemaName)
                        , SQLParse.formatSQLString(objectName)
                );
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }
        // 获得连接
        Connection connection = getConnection(dataSourceInfo);
        // 具体的DDL语句
        String resultDDL = "";
        try {
            // 根据对象类型进行获取,表获取增加索引的信息
            if ("table".equals(dataType)) {
                resultDDL = getCreateTableDDL(dataSourceInfo, connection, objectName, false);
            } else if ("view".equals(dataType)) {
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
                if (lstObjects.size() > 0) {
                    resultDDL = (String) lstObjects.get(0).get(columnLabel);
                }
                // pg_views.definition holds only the query body, so the header is added in front,
                // giving CREATE OR REPLACE VIEW, the name from getFullTable, AS, a newline, then
                // the select.
                resultDDL = "CREATE OR REPLACE VIEW " + getFullTable("", schemaName, objectName) + " AS\n" + resultDDL;
            } else if ("materialized view".equals(dataType)) {
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
                if (lstObjects.size() > 0) {
                    resultDDL = (String) lstObjects.get(0).get(columnLabel);
                }
                // The trailing semicolon is cut so WITH DATA can follow the query, giving CREATE
                // MATERIALIZED VIEW with the name, AS on its own line, the select, then WITH DATA
                // on the last line.
                resultDDL =  DataHandler.removeLastCharacter(resultDDL, ";");
                resultDDL = "CREATE MATERIALIZED VIEW " + getFullTable("", schemaName, objectName) + "\nAS\n" + resultDDL + "\nWITH DATA";
            } else {
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
                if (lstObjects.size() > 0) {
                    resultDDL = (String) lstObjects.get(0).get(columnLabel);
                }
            }

            return resultDDL;
        } catch (Exception ex) {
            // The failing SQL is logged, empty for tables since their text is built elsewhere, and
            // the cause is rethrown wrapped in RuntimeException.
            log.error("Get " + dataType + " ddl failed." + selectObjectDDLSQL);
            throw new RuntimeException(ex);
        } finally {
        }
    }

    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {
        List<String> mapObjectList = new ArrayList<String>();
        // 查询数据库、表、列表的字符串信息
        String schemaName = getSchemaName(dataSourceInfo);
        getDBName(dataSourceInfo);
        String dbVersion = dataSourceInfo.get("db_version").toString();
        String columnName = "";
        String selectSQL = "";
        switch (dataType.toLowerCase()) {
            case "table":
                columnName = "table_name";
                selectSQL = String.format(" select tablename as \"table_name\" "
                        + " FROM pg_catalog.pg_tables"
                        + " WHERE schemaname = %s order by tablename"
                        , SQLParse.formatSQLString(schemaName));
                break;
            case "view":
                columnName = "table_name";
                selectSQL = String.format(" select viewname as \"table_name\" "
                        + " FROM pg_catalog.pg_views"
                        + " WHERE schemaname = %s order by viewname"
                        , SQLParse.formatSQLString(schemaName));
                break;
            case "materialized view":
                // Materialized-view names are read under their catalog column matviewname, so
                // columnName has to match it.
                columnName = "matviewname";
                selectSQL = String.format("select "
                                + " matviewname from "
                                + " pg_matviews "
                                + "where "
                                + " schemaname =  %s order by matviewname"
                        , SQLParse.formatSQLString(schemaName)
                );
                break;
            case "function":
                columnName = "proname";
                // 9.和10.版本不按prokind过滤
                if (dbVersion.startsWith("9.") || dbVersion.startsWith("10.")) {
                    // Servers whose version starts with 9. or 10. get the query without a prokind
                    // filter, which returns every routine in the schema; later versions keep only
                    // prokind f.
                    selectSQL = String.format(" select "
                                    + " pg_proc.proname "
                                    + " from "
                                    + " pg_proc "
                                    + " where "
                                    + " pronamespace = ( "
                                    + " select "
                                    + " pg_namespace.oid "
                                    + " from "
                                    + " pg_namespace "
                                    + " where "
                                    + " nspname =  %s "
                                    + ") order by pg_proc.proname"
                            , SQLParse.formatSQLString(schemaName)
                    );
                } else {
                    selectSQL = String.format(" select "
                                    + " pg_proc.proname "
                                    + " from "
                                    + " pg_proc "
                                    + " where "
                                    + " pronamespace = ( "
                                    + " select "
                                    + " pg_namespace.oid "
                                    + " from "
                                    + " pg_namespace "
                                    + " where "
                                    + " nspname =  %s "
                                    + ") and prokind = %s order by pg_proc.proname"
                            , SQLParse.formatSQLString(schemaName)
                            , "'f'"
                    );
                }

                break;
            case "procedure":
                columnName = "proname";
                // 9.和10.版本姑且认为无存储过程
                if (dbVersion.startsWith("9.") || dbVersion.startsWith("10.")) {
                    // For 9. and 10. an empty list is returned without connecting; other versions
                    // list pg_proc rows with prokind p.
                    return mapObjectList;
                } else {
                    selectSQL = String.format(" select "
                                    + " pg_proc.proname "
                                    + " from "
                                    + " pg_proc "
                                    + " where "
                                    + " pronamespace = ( "
                                    + " select "
                                    + " pg_namespace.oid "
                                    + " from "
                                    + " pg_namespace "
                                    + " where "
                                    + " nspname =  %s "
                                    + ") and prokind = %s order by pg_proc.proname"
                            , SQLParse.formatSQLString(schemaName)
                            , "'p'"
                    );
                }
                break;
            default:
                return mapObjectList;
        }
        // 获得连接
        Connection connection = getConnection(dataSourceInfo);
        // Each row is read by the column label chosen above; overloaded functions share a name, so
        // the same name can appear more than once.
        List<Map> maps = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
        for (Map map : maps) {
            String objectName = (String) map.get(columnName);
            mapObjectList.add(objectName);
        }
        return mapObjectList;
    }

    @Override
    public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty) throws Exception {
        Map result = null;
        switch (dataType.toLowerCase()) {
            case "table":
                result = getTableAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            case "view":
                result = getViewAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            case "materialized view":
                result = getMaterializedViewAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            case "function":
                result = getFunctionAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            case "procedure":
                result = getProcedureAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            default:
                throw new IllegalArgumentException("the data type is illegal:" + dataType);
        }
        return result;
    }

    /**
     * subtype picks one section, matched ignoring case; an unknown or null subtype gives an empty
     * details map. DDL is merged with putAll, so details gets the DDL key from getObjectDDL
     * directly. properties is added only on request and reruns the properties query.
     */
    private Map getTableAllDetails(Map dataSourceInfo, String tableName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapTableDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Columns", getTableColumns(dataSourceInfo, tableName));
        } else if ("Constraint".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Constraint", getTableConstraint(dataSourceInfo, tableName));
        } else if ("Foreign Keys".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Foreign Keys", getTableForeignKey(dataSourceInfo, tableName));
        } else if ("Indexes".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Indexes", getTableIndexes(dataSourceInfo, tableName));
        } else if ("Statistics".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Statistics", getTableStatistics(dataSourceInfo, tableName));
        } else if ("DDL".equalsIgnoreCase(subtype)) {
            mapTableDetails.putAll(getObjectDDL(dataSourceInfo, "table", tableName));
        }
        if (isObjectProperty) {
            mapTableAllDetails.put("properties", getPostgreSQLObjectProperties(dataSourceInfo, tableName, "table"));
        }
        mapTableAllDetails.put("details", mapTableDetails);
        return mapTableAllDetails;
    }

    /**
     * Views reuse getTableColumns, since information_schema.columns lists view columns too; Source
     * comes from getObjectDDL with the view type.
     */
    private Map getViewAllDetails(Map dataSourceInfo, String viewName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapViewDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapViewDetails.put("Columns", getTableColumns(dataSourceInfo, viewName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapViewDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.VIEW.getType(), viewName));
        }
        if (isObjectProperty) {
            mapTableAllDetails.put("properties", getPostgreSQLObjectProperties(dataSourceInfo, viewName, DBObjectDataType.VIEW.getType()));
        }
        mapTableAllDetails.put("details", mapViewDetails);
        return mapTableAllDetails;
    }

    /**
     * Materialized-view columns come from pg_attribute through getMViewColumns, because
     * information_schema.columns does not list materialized views.
     */
    private Map getMaterializedViewAllDetails(Map dataSourceInfo, String viewName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapMaterialViewDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapMaterialViewDetails.put("Columns", getMViewColumns(dataSourceInfo, viewName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapMaterialViewDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.MATERIALIZED_VIEW.getType(), viewName));
        }
        if (isObjectProperty) {
            mapTableAllDetails.put("properties", getPostgreSQLObjectProperties(dataSourceInfo, viewName, DBObjectDataType.MATERIALIZED_VIEW.getType()));
        }
        mapTableAllDetails.put("details", mapMaterialViewDetails);
        return mapTableAllDetails;
    }

    /**
     * Function and procedure details share getProcedureColumns for the parameter section; only the
     * type passed to getObjectDDL and to the properties query differs.
     */
    private Map getFunctionAllDetails(Map dataSourceInfo, String funcName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapFunctionDetails = new LinkedHashMap<>();
        Map mapFunctionAllDetails = new LinkedHashMap();
        if ("Function parameters".equalsIgnoreCase(subtype)) {
            mapFunctionDetails.put("Function parameters", getProcedureColumns(dataSourceInfo, funcName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapFunctionDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.FUNCTION.getType(), funcName));
        }
        if (isObjectProperty) {
            mapFunctionAllDetails.put("properties", getPostgreSQLObjectProperties(dataSourceInfo, funcName, DBObjectDataType.FUNCTION.getType()));
        }
        mapFunctionAllDetails.put("details", mapFunctionDetails);
        return mapFunctionAllDetails;
    }

    private Map getProcedureAllDetails(Map dataSourceInfo, String procedureName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapProcedureDetails = new LinkedHashMap<>();
        Map mapProcedureAllDetails = new LinkedHashMap();
        if ("Function parameters".equalsIgnoreCase(subtype)) {
            mapProcedureDetails.put("Function parameters", getProcedureColumns(dataSourceInfo, procedureName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapProcedureDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.PROCEDURE.getType(), procedureName));
        }
        if (isObjectProperty) {
            mapProcedureAllDetails.put("properties", getPostgreSQLObjectProperties(dataSourceInfo, procedureName, DBObjectDataType.PROCEDURE.getType()));
        }
        mapProcedureAllDetails.put("details", mapProcedureDetails);
        return mapProcedureAllDetails;
    }

    /**
     * Looks up the oid of the current schema on the caller's connection and returns it as
     * schemaID, or an empty map when no namespace has that name.
     */
    private Map getSchemaInfo(Map dataSourceInfo, Connection connection, boolean flag) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String selectSchemaSQl = String.format(
                "    select "
                        + "     pgn.\"oid\"  as \"schemaID\""
                        + "    from pg_catalog.pg_namespace pgn left join "
                        + "    pg_user pgu on  pgn.nspowner = pgu.usesysid "
                        + "    where "
                        + "    pgn.nspname = %s"
                , SQLParse.formatSQLString(schemaName)
        );
        Map resultMap = new LinkedHashMap();
        List<Map> maps = JDBCExecutor.executeQuerySQL_internal(connection, selectSchemaSQl, false);
        if (!maps.isEmpty()) {
            resultMap = maps.get(0);
        }
        return resultMap;
    }

    /**
     * Resolves one pg_class entry in the current schema into objectID, objectName and schemaID.
     * When type is name, objectName is matched against relname; any other type treats it as an
     * oid. The schema must exist: with an empty schema map get returns null and toString throws
     * NullPointerException. An unknown object yields an empty map.
     */
    private Map getObjectInfo(Map dataSourceInfo, Connection connection, String objectName, String type, boolean flag) throws Exception {
        Map schemaName = getSchemaInfo(dataSourceInfo, connection, false
        );
        // The namespace oid is turned to text so formatSQLString can render it for the comparison
        // with relnamespace.
        String schemaId = schemaName.get("schemaID").toString();
        String selectSchemaSQl = "";
        if ("name".equals(type)) {
            selectSchemaSQl = String.format(
                    "   select "
                            + "   oid as \"objectID\","
                            + "   relname as \"objectName\","
                            + "   relnamespace as \"schemaID\""
                            + "  from "
                            + "   pg_class "
                            + "  where "
                            + "   relname = %s "
                            + "  and relnamespace = %s "
                    , SQLParse.formatSQLString(objectName)
                    , SQLParse.formatSQLString(schemaId)
            );
        } else {
            selectSchemaSQl = String.format(
                    "   select "
                            + "   oid as \"objectID\","
                            + "   relname as \"objectName\","
                            + "   relnamespace as \"schemaID\""
                            + "  from "
                            + "   pg_class "
                            + "  where "
                            + "   oid = %s "
                            + "  and relnamespace = %s "
                    , SQLParse.formatSQLString(objectName)
                    , SQLParse.formatSQLString(schemaId)
            );
        }
        Map resultMap = new LinkedHashMap();
        List<Map> maps = JDBCExecutor.executeQuerySQL_internal(connection, selectSchemaSQl, false);
        if (!maps.isEmpty()) {
            // putAll copies the first row into a fresh map; relname is unique within a namespace
            // and oid is unique, so at most one row matches either filter.
            resultMap.putAll(maps.get(0));
        }
        return resultMap;
    }

    /**
     * Lists materialized-view columns from pg_attribute; attnum > 0 skips system columns and not
     * attisdropped skips dropped ones. format_type includes the type modifier, so a varchar column
     * shows as character varying(20) without a rebuild step.
     */
    private List<Map> getMViewColumns(Map dataSourceInfo, String mviewName) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String selectTableColumnsSQL = String.format(" SELECT "
                        + "  a.attname as \"Column Name\", "
                        + " a.attnum as \"#\", "
                        + " pg_catalog.format_type(a.atttypid,a.atttypmod) as \"Data Type\" , "
                        + " a.attnotnull as \"Not Null\" "
                        + " from "
                        + " pg_attribute a "
                        + " join pg_class t on "
                        + " a.attrelid = t.oid "
                        + " join pg_namespace s on "
                        + " t.relnamespace = s.oid "
                        + " where "
                        + " a.attnum > 0 "
                        + " and not a.attisdropped "
                        + " and t.relname = %s "
                        + " and s.nspname = %s "
                        + " order by "
                        + " a.attnum "
                , SQLParse.formatSQLString(mviewName)
                , SQLParse.formatSQLString(schemaName)
        );
        // 获得连接
        Connection connection = getConnection(dataSourceInfo);
        return JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
    }

    /**
     * Lists parameters of every routine with this name in the schema. proargtypes holds input
     * types only while proargnames names every argument, so when the two unnest results are paired
     * row by row the extra names get a null type; those rows are reported as type table, kind out.
     * Example: f(a integer, OUT b text) yields (integer, a, in, 1) and (table, b, out, 2).
     */
    private List<Map> getProcedureColumns(Map dataSourceInfo, String procedureName) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String selectProcedureParamsSQl = String.format(" select "
                        + "format_type(unnest(proargtypes), NULL) AS data_type, "
                        + " unnest(proargnames) AS proargnames "
                        + " from "
                        + "  pg_proc pgp, "
                        + " pg_namespace pgn "
                        + " where "
                        + "  pgp.proname = %s "
                        + " and pgn.oid = pgp.pronamespace "
                        + " and pgn.nspname = %s "
                , SQLParse.formatSQLString(procedureName)
                , SQLParse.formatSQLString(schemaName)
        );
        List<Map> resultMap = new ArrayList<>();
        // 获得连接
        Connection connection = getConnection(dataSourceInfo);
        List<Map> maps = JDBCExecutor.executeQuerySQL_internal(connection, selectProcedureParamsSQl, false);

        for (int i = 0; i < maps.size(); i++) {
            String paraInOut;
            HashMap entryMap = new LinkedHashMap();
            String paraType = (String) maps.get(i).get("data_type");
            paraInOut = "in";
            if (paraType == null) {
                paraType = "table";
                paraInOut = "out";
            }
            entryMap.put("Parameter Type", paraType);
            entryMap.put("Name", maps.get(i).get("proargnames"));
            entryMap.put("Parameter Kind", paraInOut);
            // Ordinal Position counts rows across the whole result starting at 1, so parameters of
            // overloaded routines are numbered consecutively.
            entryMap.put("Ordinal Position", i + 1);
            resultMap.add(entryMap);
        }
        return resultMap;
    }

    /**
     * Returns the table's columns in ordinal order under display labels such as #, Column Name,
     * Data Type, Is Null, Default and Comment. Data Type is replaced by the rebuilt declared type,
     * so numeric with precision 10 and scale 2 shows numeric(10,2); the raw
     * character_maximum_length, numeric_precision and numeric_scale keys stay in each row.
     * Comments come from pg_description matched on ordinal_position.
     */
    @Override
    public List<Map> getTableColumns(Map dataSourceInfo, String tableName) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        String selectTableColumnsSQL = String.format(
                " select "
                        + "  isc.ordinal_position as \"#\", "
                        + " isc.column_name as \"Column Name\", "
                        + " isc.data_type as \"Data Type\", "
                        + " isc.character_maximum_length,\n"
                        + " isc.numeric_precision,\n"
                        + " isc.numeric_scale, "
                        + " isc.is_identity as \"Identity\", "
                        + " isc.collation_name as \"Collation\", "
                        + " isc.is_nullable as \"Is Null\", "
                        + " isc.column_default as \"Default\", "
                        + " d.description as \"Comment\" "
                        + " from "
                        + "  information_schema.columns isc "
                        + " left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname"
                        + " left join pg_class pc on pc.relname = %s and pp.oid = pc.relnamespace "
                        + " left join pg_description d on "
                        + " d.objoid = pc.oid"
                        + " and d.objsubid = isc.ordinal_position "
                        + " where table_catalog = %s "
                        + " and  table_schema = %s "
                        + " and table_name = %s "
                        + " order by isc.ordinal_position"
                , SQLParse.formatSQLString(tableName)
                , SQLParse.formatSQLString(dbName)
                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(tableName)
        );
        // 获得连接
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
        String realColType = "";
        for (int i = 0; i < lstObjects.size(); i++) {
            Map mapTemp = lstObjects.get(i);
            // 修正PostgreSQL的数据精度类型
            realColType = buildRealTypeLocal((String) mapTemp.get("Data Type"), mapTemp.get("character_maximum_length"), mapTemp.get("numeric_precision"), mapTemp.get("numeric_scale"), (String) mapTemp.get("Default"));
            mapTemp.put("Data Type", realColType);
        }
        return lstObjects;
    }

    /**
     * Maps each column name to its rebuilt declared type in ordinal order, using the caller's
     * connection and the given database and schema instead of the datasource map. A result might
     * read {id=serial4, name=varchar(50)}; a missing table gives an empty map.
     */
    @Override
    public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        String selectTableColumnsSQL = String.format(
                " select "
                        + "  isc.ordinal_position as \"#\", "
                        + " isc.column_name as \"Column Name\", "
                        + " isc.data_type as \"Data Type\", "
                        + " isc.character_maximum_length,\n"
                        + " isc.numeric_precision,\n"
                        + " isc.numeric_scale, "
                        + " isc.is_identity as \"Identity\", "
                        + " isc.collation_name as \"Collation\", "
                        + " isc.is_nullable as \"Is Null\", "
                        + " isc.column_default as \"Default\", "
                        + " d.description as \"Comment\" "
                        + " from "
                        + "  information_schema.columns isc "
                        + " left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname"
                        + " left join pg_class pc on pc.relname = %s and pp.oid = pc.relnamespace "
                        + " left join pg_description d on "
                        + " d.objoid = pc.oid"
                        + " and d.objsubid = isc.ordinal_position "
                        + " where table_catalog = %s "
                        + " and  table_schema = %s "
                        + " and table_name = %s "
                        + " order by isc.ordinal_position"
                , SQLParse.formatSQLString(tableName)
                , SQLParse.formatSQLString(dbName)
                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(tableName)
        );
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
        String realColType = "";
        for (Map mapTemp : lstObjects) {
            realColType = buildRealTypeLocal((String) mapTemp.get("Data Type"), mapTemp.get("character_maximum_length"), mapTemp.get("numeric_precision"), mapTemp.get("numeric_scale"), (String) mapTemp.get("Default"));
            map.put((String) mapTemp.get("Column Name"), realColType);
        }
        return map;
    }

    /**
     * Same column query as column2TypeMap, but each column name maps to its raw row, so Data Type
     * keeps the information_schema spelling such as character varying.
     */
    @Override
    public Map<String, Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        Map<String, Map> map = new LinkedHashMap<>();
        String selectTableColumnsSQL = String.format(
                " select "
                        + "  isc.ordinal_position as \"#\", "
                        + " isc.column_name as \"Column Name\", "
                        + " isc.data_type as \"Data Type\", "
                        + " isc.character_maximum_length,\n"
                        + " isc.numeric_precision,\n"
                        + " isc.numeric_scale, "
                        + " isc.is_identity as \"Identity\", "
                        + " isc.collation_name as \"Collation\", "
                        + " isc.is_nullable as \"Is Null\", "
                        + " isc.column_default as \"Default\", "
                        + " d.description as \"Comment\" "
                        + " from "
                        + "  information_schema.columns isc "
                        + " left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname"
                        + " left join pg_class pc on pc.relname = %s and pp.oid = pc.relnamespace "
                        + " left join pg_description d on "
                        + " d.objoid = pc.oid"
                        + " and d.objsubid = isc.ordinal_position "
                        + " where table_catalog = %s "
                        + " and  table_schema = %s "
                        + " and table_name = %s "
                        + " order by isc.ordinal_position"
                , SQLParse.formatSQLString(tableName)
                , SQLParse.formatSQLString(dbName)
                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(tableName)
        );
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
        for (Map mapTemp : lstObjects) {
            map.put((String) mapTemp.get("Column Name"), mapTemp);
        }
        return map;
    }

    /**
     * Runs the table-properties query of getPostgreSQLObjectProperties and keys the raw row by
     * table_name. relname is unique within a namespace, so the map holds at most one entry;
     * tablespace and options are left as the driver returned them.
     */
    @Override
    public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception {
        Map<String, Map> map = new LinkedHashMap<>();
        String schemaName = getSchemaName(dataSourceInfo);
        String dbVersion = dataSourceInfo.get("db_version").toString();
        String resultSQL = "";
        if (dbVersion.startsWith("9.")) {
            resultSQL = String.format(" select "
                            + "    pgc.relname as \"table_name\", "
                            + "    pgc.oid as \"table_object_id\", "
                            + "    pgc.reltablespace as \"table_tablespace\", "
                            + "    pgu.usename as \"table_owner\", "
                            + "    pgc.reloptions as \"table_extra_options\", "
                            + "    pgd.description as \"table_comment\" "
                            + "  from "
                            + "    pg_user pgu "
                            + "  inner join pg_catalog.pg_class pgc on pgu.usesysid = pgc.relowner "
                            + "  left join pg_catalog.pg_namespace pgn on pgc.relnamespace = pgn.oid "
                            + "  left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 "
                            + "  where "
                            + "    pgc.relname = %s "
                            + "  and pgn.nspname = %s "
                    , SQLParse.formatSQLString(tableName)
                    , SQLParse.formatSQLString(schemaName)
            );
        } else {
            resultSQL = String.format(" select "
                            + "    pgc.relname as \"table_name\", "
                            + "    pgc.oid as \"table_object_id\", "
                            + "    pgc.reltablespace  as \"table_tablespace\", "
                            + "    pgu.usename as \"table_owner\", "
                            + "    pgc.relrowsecurity as \"table_has_row_level_security\", "
                            + "    pgc.relispartition as \"table_partitions\", "
                            + "    pgc.reloptions as \"table_extra_options\", "
                            + "    pg_get_partkeydef(pgc.oid) as \"table_partition_by\", "
                            + "  pgd.description as \"table_comment\" "
                            + "  from "
                            + "    pg_user pgu "
                            + "  inner join pg_catalog.pg_class pgc on pgu.usesysid = pgc.relowner"
                            + "  left join pg_catalog.pg_namespace  pgn on pgc.relnamespace = pgn.oid "
                            + "  left join pg_catalog.pg_description pgd on pgd.objoid = pgc.oid and pgd.objsubid = 0 "
                            + "  where "
                            + "    pgc.relname = %s "
                            + "  and pgn.nspname = %s "
                    , SQLParse.formatSQLString(tableName)
                    , SQLParse.formatSQLString(schemaName)
            );
        }
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
        for (Map mapTemp : lstObjects) {
            map.put((String) mapTemp.get("table_name"), mapTemp);
        }
        return map;
    }

    @Override
    public Map<String, Map> constraint2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
        Map<String, Map> map = new LinkedHashMap<>();
        List<Map> lstObjects = getTableConstraint(dataSourceInfo, tableName);
        for (Map lstObject : lstObjects) {
            lstObject.remove("Owner");
            map.put((String) lstObject.get("Column Name"), lstObject);
        }
        return map;
    }

    @Override
    public Map<String, Map> Index2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
        Map<String, Map> map = new LinkedHashMap<>();
        List<Map> lstObjects = getTableIndexes(dataSourceInfo, tableName);
        for (Map lstObject : lstObjects) {
            lstObject.remove("Table");
            map.put((String) lstObject.get("Index Name"), lstObject);
        }
        return map;
    }

    /**
     * Passes the per-column constraint rows to DataHandler.combineDataByKey with Name as the
     * grouping key and Column Name as the field to combine.
     */
    private List<Map> getTableConstraint(Map dataSourceInfo, String tableName) throws Exception {
        List<Map> lstObjects = getTableConstraintNotCombine(dataSourceInfo, tableName);
        lstObjects = DataHandler.combineDataByKey(lstObjects, "Name", "Column Name");
        return lstObjects;
    }

    /**
     * Lists constraints on the table with one row per constraint and column. The subquery yields
     * the table's columns with ordinal positions and the table oid; a constraint joins when its
     * conrelid is that oid and a column position is in conkey. For check constraints the
     * expression starts at character 7 of pg_get_constraintdef, dropping the leading CHECK and
     * space, so CHECK ((price > 0)) gives ((price > 0)).
     */
    private List<Map> getTableConstraintNotCombine(Map dataSourceInfo, String tableName) throws Exception {
        Connection connection = getConnection(dataSourceInfo);
        String schemaName = getSchemaName(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        String selectTableConstraintSQL = String.format("select "
                        + "    c.conname as \"Name\", "
                        + "    baseinfo.column_name AS \"Column Name\", "
                        + "    baseinfo.relname as \"Owner\", "
                        + "    case upper(c.contype) "
                        + "       when 'C' then 'CHECK' "
                        + "       when 'F' then 'FOREIGN KEY' "
                        + "       when 'P' then 'PRIMARY KEY' "
                        + "       when 'U' then 'UNIQUE KEY' "
                        + "       when 'T' then 'TRIGGER' "
                        + "       when 'X' then 'EXCLUSIVE' "
                        + "       else null "
                        + "    end as \"Type\", "
                        + "    case "
                        + "       when c.contype = 'c' then \"substring\"(pg_get_constraintdef(c.oid), "
                        + "       7) "
                        + "       else null "
                        + "    end as \"Expression\", "
                        + "       d.description as \"Comment\" "
                        + "     from "
                        + "    pg_catalog.pg_constraint c "
                        + "    inner join "
                        + "   ( "
                        + "select "
                        + "     pc.relname, "
                        + "     pp.nspname, "
                        + "     isc.column_name, "
                        + "     isc.ordinal_position, "
                        + "     pc.oid as oid "
                        + "     from "
                        + "     information_schema.columns isc "
                        + "     left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname "
                        + "     left join pg_class pc on pc.relname = %s "
                        + "     and pp.oid = pc.relnamespace "
                        + "     where "
                        + "     isc.table_catalog = %s "
                        + "     and isc.table_schema = %s "
                        + "     and isc.table_name = %s "
                        + "     order by "
                        + "     isc.ordinal_position ) as  baseinfo on c.conrelid = baseinfo.oid and baseinfo.ordinal_position = any(c.conkey) "
                        + "   left outer join pg_catalog.pg_description d on d.objoid = c.oid "
                        + "  order by "
                        + "   c.oid"
                , SQLParse.formatSQLString(tableName)
                , SQLParse.formatSQLString(dbName)
                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(tableName)
        );
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableConstraintSQL, false);
        return lstObjects;
    }

    /**
     * Lists foreign keys of the table. Each local column in conkey is paired with each referenced
     * column in confkey through the pg_attribute join, so a two-column key gives four rows before
     * DataHandler.combineDataByKey groups them by Name over Referenced Column. Match type and the
     * delete and update rules are raw catalog letters, such as s for simple match, a for no action
     * and c for cascade.
     */
    private List<Map> getTableForeignKey(Map dataSourceInfo, String tableName) throws Exception {
        Connection connection = getConnection(dataSourceInfo);
        String schemaName = getSchemaName(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        String selectTableConstraintSQL = String.format("select "
                        + "    c.conname as \"Name\", "
                        + "    baseinfo.relname as \"Owner\", "
                        + "    case "
                        + "       upper(c.contype) when 'C' then 'CHECK' "
                        + "       when 'F' then 'FOREIGN KEY' "
                        + "       when 'P' then 'PRIMARY KEY' "
                        + "       when 'U' then 'UNIQUE KEY' "
                        + "       when 'T' then 'TRIGGER' "
                        + "       when 'X' then 'EXCLUSIVE' "
                        + "       else null "
                        + "    end as \"Type\", "
                        + "    baseinfo.column_name as \"ForeignKey Column\", "
                        + "    af.attname as \"Referenced Column\", "
                        + "    (select relname from pg_class where oid = c.confrelid) as \"Associated Entity\", "
                        + "    c.confmatchtype as \"Match Type\", "
                        + "    c.confdeltype as \"Delete Rule\", "
                        + "    c.confupdtype as \"Update Rule\", "
                        + "    d.description as \"Comment\" "
                        + "     from "
                        + "     pg_catalog.pg_constraint c "
                        + "     inner join "
                        + "    ( "
                        + "select "
                        + "     pc.relname, "
                        + "     pp.nspname, "
                        + "     isc.column_name, "
                        + "     isc.ordinal_position, "
                        + "     pc.oid as oid "
                        + "     from "
                        + "     information_schema.columns isc "
                        + "     left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname "
                        + "     left join pg_class pc on pc.relname = %s "
                        + "     and pp.oid = pc.relnamespace "
                        + "     where "
                        + "     isc.table_catalog = %s "
                        + "     and isc.table_schema = %s "
                        + "     and isc.table_name = %s "
                        + "     order by "
                        + "     isc.ordinal_position ) as  baseinfo on c.conrelid = baseinfo.oid and baseinfo.ordinal_position = any(c.conkey) "
                        + "   left outer join pg_catalog.pg_description d on d.objoid = c.oid "
                        + "  inner join pg_attribute af ON af.attnum = ANY(c.confkey) AND af.attrelid = c.confrelid "
                        + "  where "
                        + "    c.contype = 'f' "
                        + "     order by "
                        + "   c.oid"
                , SQLParse.formatSQLString(tableName)
                , SQLParse.formatSQLString(dbName)
                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(tableName)
        );
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableConstraintSQL, false);
        lstObjects = DataHandler.combineDataByKey(lstObjects, "Name", "Referenced Column");
        return lstObjects;
    }

    /**
     * Lists indexes on the table with one row per index and column: a column joins when its
     * ordinal position is in indkey, so expression entries, stored as 0, match no column. Rel Size
     * is the index size in bytes; Access Method and Tablespace are raw oids, a tablespace of 0
     * meaning the database default. Rows are then grouped by Index Name over Column Name.
     */
    private List<Map> getTableIndexes(Map dataSourceInfo, String tableName) throws Exception {
        Connection connection = getConnection(dataSourceInfo);
        String schemaName = getSchemaName(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        String selectTableIndexSQL = String.format("  "
                        + " select "
                        + "     c.relname as \"Index Name\", "
                        + "     baseinfo.relname as \"Table\", "
                        + "     baseinfo.column_name AS \"Column Name\", "
                        + "     i.indisunique as \"Unique\", "
                        + "     pg_catalog.pg_relation_size(i.indexrelid) as \"Rel Size\" , "
                        + "     c.relam as \"Access Method\", "
                        + "     c.reltablespace as \"Tablespace\" , "
                        + "    dsc.description as \"Comment\" "
                        + "     from "
                        + "     pg_catalog.pg_index i "
                        + "     inner join pg_catalog.pg_class c on "
                        + "     c.oid = i.indexrelid "
                        + "     inner join "
                        + "    ( "
                        + "select "
                        + "     pc.relname, "
                        + "     pp.nspname, "
                        + "     isc.column_name, "
                        + "     isc.ordinal_position, "
                        + "     pc.oid as oid "
                        + "     from "
                        + "     information_schema.columns isc "
                        + "     left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname "
                        + "     left join pg_class pc on pc.relname = %s "
                        + "     and pp.oid = pc.relnamespace "
                        + "     where "
                        + "     isc.table_catalog = %s "
                        + "     and isc.table_schema = %s "
                        + "     and isc.table_name = %s "
                        + "     order by "
                        + "     isc.ordinal_position ) as  baseinfo on i.indrelid = baseinfo.oid AND baseinfo.ordinal_position = any(i.indkey) "
                        + "   left join pg_catalog.pg_description dsc on "
                        + "     i.indexrelid = dsc.objoid "
                        + "     order by "
                        + "   baseinfo.relname"
                , SQLParse.formatSQLString(tableName)
                , SQLParse.formatSQLString(dbName)
                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(tableName)
        );
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableIndexSQL, false);
        lstObjects = DataHandler.combineDataByKey(lstObjects, "Index Name", "Column Name");
        return lstObjects;
    }

    /**
     * Builds a schema-qualified SELECT * with an optional filter and a row limit, shows it to the
     * consumer before it runs, and hands execution and formatting to the inherited
     * getSampleDataInfo. Example: schema public, table orders, filter status = 1 and countNum 100
     * give SELECT * from public.orders where status = 1 limit 100, with quoting as formatObject
     * renders it.
     */
    @Override
    public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum, Consumer<String> consumer) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String sampleSQL = "";
        if (DataHandler.isNotEmpty(where)) {
            sampleSQL = String.format(" SELECT  *  from  %s  where %s limit  %d",
                    formatObject(schemaName) + "." + formatObject(tableName),
                    where,
                    countNum);
        } else {
            sampleSQL = String.format(" SELECT  *  from  %s  limit  %d",
                    formatObject(schemaName) + "." + formatObject(tableName),
                    countNum);
        }
        if (consumer != null) {
            consumer.accept(sampleSQL);
        }
        JSONObject result = getSampleDataInfo(dataSourceInfo, sampleSQL, countNum, tableName);
        return result;
    }

    /**
     * Returns, without running it, the SQL that lists primary-key columns and the constraint name
     * for the table. Table and schema oids are resolved first with getObjectInfo; an unknown table
     * leaves the map empty and toString on the missing schemaID throws NullPointerException. The
     * query has no ORDER BY, so column order is whatever the server returns.
     */
    @Override
    public String getTablePrimaryColumnsSQL(Map dataSourceInfo, String objectName) throws Exception {
        Connection connection = getConnection(dataSourceInfo);
        Map objectInfo = getObjectInfo(dataSourceInfo, connection, objectName, "name", true);
        String schemaID = objectInfo.get("schemaID").toString();
        String objectID = objectInfo.get("objectID").toString();
        String selectSql = String.format(
                "select   "
                        + "pg_attribute.attname \"column_name\",   "
                        + "pg_constraint.conname \"pk_name\" "
                        + "from   "
                        + "pg_constraint "
                        + " inner join pg_class on   "
                        + "pg_constraint.conrelid = pg_class.oid "
                        + " inner join pg_attribute on   "
                        + "pg_attribute.attrelid = pg_class.oid   "
                        + "and pg_attribute.attnum = any(pg_constraint.conkey) "
                        + " inner join pg_type on   "
                        + "pg_type.oid = pg_attribute.atttypid"
                        + " where   "
                        + "pg_class.oid =  %s   "
                        + "and pg_class.relnamespace = %s   "
                        + "and pg_constraint.contype = 'p'"
                , SQLParse.formatSQLString(objectID)
                , SQLParse.formatSQLString(schemaID)
        );
        return selectSql;
    }

    /**
     * Reads the server_version setting through SHOW; getStringFromQuery returns the single value
     * as text.
     */
    @Override
    public String getServerVersion(Connection conn) throws Exception {
        String versionSQL =" show server_version ";
        return getStringFromQuery(conn, versionSQL);
    }

    /**
     * Both type lookups delegate to PostgreSQLDataType, the same classifier that
     * buildRealTypeLocal, generateColumnData and importData switch on.
     */
    @Override
    public Integer getColumnType(String checkType) {
        return PostgreSQLDataType.getColumnType(checkType);
    }

    @Override
    public Integer getColumnSubType(String checkType) {
        return PostgreSQLDataType.getColumnSubType(checkType);
    }

    /**
     * Produces one generated statement under a key equal to the lowercased option. insert, delete,
     * select and update come from inherited generators fed the given schema and object; ddl reuses
     * getDDLString, which reads the schema from the datasource map rather than the schemaName
     * argument. withComment only affects select.
     */
    @Override
    public Map getObjectGenerateSql(Map dataSourceInfo, String dbName, String schemaName, String dataType, String objectName, String option, Boolean withComment) throws Exception {
        Map generateSQLResult = new HashMap();
        switch (option.toLowerCase()) {
            case "insert":
                generateSQLResult.put("insert", getGenerateInsertSql(dataSourceInfo, schemaName, objectName));
                break;
            case "delete":
                generateSQLResult.put("delete", getGenerateDeleteSql(dataSourceInfo, schemaName, objectName));
                break;
            case "select":
                generateSQLResult.put("select", getGenerateSelectSql(dataSourceInfo, schemaName, objectName, withComment));
                break;
            case "update":
                generateSQLResult.put("update", getGenerateUpdateSql(dataSourceInfo, schemaName, objectName));
                break;
            case "ddl":
                generateSQLResult.put("ddl", getDDLString(dataSourceInfo, dataType, objectName));
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }
        return generateSQLResult;
    }


    /**
     * Rebuilds CREATE TABLE text for one table: column definitions and an inline primary-key
     * clause, then COMMENT ON COLUMN lines, CREATE INDEX statements and, outside 9. versions, a
     * PARTITION BY clause, in that order. A failure of the column query is rethrown wrapped in
     * RuntimeException, while failures of the key, index and partition lookups are logged and
     * assembly continues. Each step runs on the caller's connection.
     */
    public String getCreateTableDDL(Map dataSourceInfo, Connection connection, String objectId, boolean isClosed) {
        String ddl = "";
        String schemaName = getSchemaName(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        String initFullName = getFullTable(dbName, schemaName, objectId);
        // fullName becomes part of the sql template that later goes through String.format, so each
        // % in the qualified name is replaced by a marker sequence first; otherwise a name
        // containing %d would be read as a format conversion. The same marked name is used in
        // comment and index statements.
        String fullName = initFullName.replace("%", "*#-##!!#");
        // The two %s slots take the column list and the primary-key clause, which starts with its
        // own comma, newline and tab when present.
        String sql = "CREATE TABLE " + fullName + " (\n" + "%s" + "%s" + "\n);\n";
        String selectDDlSQl = String.format("select  "
                        + " isc.column_name, "
                        + " isc.data_type, "
                        + " isc.character_maximum_length, "
                        + " isc.numeric_precision, "
                        + " isc.numeric_scale, "
                        + " isc.is_nullable, "
                        + " isc.column_default, "
                        + " d.description as \"comment\" "
                        + " from "
                        + "  information_schema.columns isc "
                        + "  left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname "
                        + "  left join pg_class pc on pc.relname = %s "
                        + "  and pp.oid = pc.relnamespace "
                        + "  left join pg_description d on d.objoid = pc.oid "
                        + "  and d.objsubid = isc.ordinal_position "
                        + "  where "
                        + "  isc.table_catalog = %s "
                        + "  and isc.table_schema = %s "
                        + "  and isc.table_name = %s "
                        + "  order by "
                        + "  isc.ordinal_position"
                , SQLParse.formatSQLString(objectId)
                , SQLParse.formatSQLString(dbName)
                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(objectId)
        );
        // commentDDL gathers COMMENT ON COLUMN statements while columns are walked, to be appended
        // after the closing parenthesis.
        StringBuilder commentDDL = new StringBuilder();
        try {
            // Rows arrive ordered by ordinal_position, which fixes the column order of the CREATE
            // TABLE body.
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectDDlSQl, false);
            String columns = "";
            for (int i = 0; i < lstObjects.size(); i++) {
                // The single-element arrays act as mutable holders because the forEach lambda
                // below can only capture effectively final variables; each array reference is
                // final while its one slot can change.
                String[] column = {""};
                String[] data_type = {""};
                String[] character_maximum_length = {null};
                String[] numeric_precision = {null};
                String[] numeric_scale = {null};
                String[] column_default = {null};
                String[] other = {""};
                // The row map is walked entry by entry and the column text depends on that order:
                // column_name must come before comment, and is_nullable and column_default are
                // appended to other in the order met. With keys in select order, a column that is
                // NOT NULL with default 0 gets other = " NOT NULL  DEFAULT 0".
                lstObjects.get(i).forEach((k, v) -> {
                    if ("column_name".equals(k)) {
                        column[0] = convertTableShow((String) v);
                    } else if ("data_type".equals(k)) {
                        if (v != null) {
                            // real and double precision are both written as float.
                            if ("real".equalsIgnoreCase(v.toString())) {
                                data_type[0] = "float";
                            } else if ("double precision".equalsIgnoreCase(v.toString())) {
                                data_type[0] = "float";
                            } else {
                                data_type[0] = v.toString();
                            }
                        }
                    } else if ("is_nullable".equals(k)) {
                        // is_nullable YES contributes nothing; any other value adds NOT NULL.
                        if ("YES".equalsIgnoreCase((String) v)) {
                            v = "";
                        } else {
                            v = " NOT NULL ";
                        }
                    } else if ("character_maximum_length".equals(k)) {
                        if (v != null) {
                            character_maximum_length[0] = v.toString();
                            // Blank text is treated like a missing value, so buildRealTypeLocal
                            // appends nothing for it.
                            if (StringUtils.isBlank(character_maximum_length[0])) {
                                character_maximum_length[0] = null;
                            }
                        }
                    } else if ("numeric_precision".equals(k)) {
                        if (v != null) {
                            numeric_precision[0] = v.toString();
                            if (StringUtils.isBlank(numeric_precision[0])) {
                                numeric_precision[0] = null;
                            }
                        }
                    } else if ("numeric_scale".equals(k)) {
                        if (v != null) {
                            numeric_scale[0] = v.toString();
                            if (StringUtils.isBlank(numeric_scale[0])) {
                                numeric_scale[0] = null;
                            }
                        }
                    } else if ("column_default".equals(k)) {
                        if (v == null) {
                            // A null default is turned into an empty string so that appending it
                            // to other adds nothing instead of the text null.
                            v = "";
                        } else {
                            column_default[0] = v.toString();
                            // A default of the form nextval(...::regclass) is left out of the
                            // DEFAULT text but kept in column_default, which lets
                            // buildRealTypeLocal print serial for an integer column. Any other
                            // default is written as DEFAULT followed by the raw expression, for
                            // example DEFAULT 'new'::character varying.
                            if (v.toString().startsWith("nextval(") && v.toString().contains("::regclass") && v.toString().endsWith(")")) {
                                v = "";
                            } else {
                                v = " DEFAULT " + v;
                            }
                        }
                    } else if ("comment".equals(k)) {
                        // 编写comment
                        if (DataHandler.isNotEmpty(v)) {
                            // column[0] holds the display name here only if column_name was
                            // visited earlier in the same row.
                            final String commentForColumn = "\nCOMMENT ON COLUMN " + fullName + "." + column[0] + " IS " + "'" + v + "';";
                            commentDDL.append(commentForColumn);
                        }
                    }
                    // Every key outside this list, which in this query means is_nullable and
                    // column_default, appends its possibly rewritten value to other.
                    if (!"column_name".equals(k) && !"data_type".equals(k) && !"comment".equals(k) && !"character_maximum_length".equals(k) && !"numeric_precision".equals(k) && !"numeric_scale".equals(k)) {
                        other[0] = other[0] + v;
                    }
                });
                //启用此方法进行格式化
                data_type[0] = buildRealTypeLocal(data_type[0].trim(), character_maximum_length[0], numeric_precision[0], numeric_scale[0], column_default[0]);
                // The line is the display name, the rebuilt type, then nullability and default
                // text; a sequence-fed integer column id comes out as id serial4 NOT NULL, with id
                // as convertTableShow renders it.
                column[0] = column[0] + " " + data_type[0] + other[0];
                // 每一列的分行
                if (i != lstObjects.size() - 1) {
                    // All but the last column end with a comma and newline; trim removes padding
                    // such as the trailing space of NOT NULL before the tab is added.
                    column[0] = "\t" + column[0].trim() + ",\n";
                } else {
                    column[0] = "\t" + column[0].trim();
                }
                columns = columns + column[0];
            }
            // 获取主键信息
            String cpk = "";
            String pkName = "";
            try {
                // getTablePrimaryColumnsSQL resolves the table and returns the key query, which is
                // run here; lstObjects is reused for its rows.
                String selectPrimaryKeySql = getTablePrimaryColumnsSQL(dataSourceInfo, objectId);
                lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectPrimaryKeySql, false);
            } catch (Exception e) {
                log.error("getCreateTableDDL error, errorMessage: ", e);
            }
            // Key rows become one clause: constraint orders_pkey on columns id and line gives a
            // comma, newline, tab, then CONSTRAINT orders_pkey PRIMARY KEY (id,line), names
            // rendered by convertTableShow. pkName ends up as the pk_name of the last row.
            if (!lstObjects.isEmpty()) {
                String PK = ",\n\tCONSTRAINT %s PRIMARY KEY (%s)";
                String columnName = "";
                for (Map lstObject : lstObjects) {
                    pkName = (String) lstObject.get("pk_name");
                    String colName = (String) lstObject.get("column_name");
                    columnName += convertTableShow(colName) + ",";
                }
                // 去掉后续的逗号
                if (columnName.endsWith(",")) {
                    columnName = columnName.substring(0, columnName.length() - 1);
                }
                cpk = String.format(PK, convertTableShow(pkName), columnName);
            }
            // 获得索引的信息
            try {
                String selectTableIndexSQL = String.format("  "
                                + " select "
                                + "     c.relname as \"Index Name\", "
                                + "     baseinfo.relname as \"Table\", "
                                + "     baseinfo.column_name AS \"Column Name\", "
                                + "     i.indisunique as \"Unique\", "
                                + "     pg_catalog.pg_relation_size(i.indexrelid) as \"Rel Size\" , "
                                + "     c.relam as \"Access Method\", "
                                + "     c.reltablespace as \"Tablespace\" , "
                                + "    dsc.description as \"Comment\" "
                                + "     from "
                                + "     pg_catalog.pg_index i "
                                + "     inner join pg_catalog.pg_class c on "
                                + "     c.oid = i.indexrelid "
                                + "     inner join "
                                + "    ( "
                                + "select "
                                + "     pc.relname, "
                                + "     pp.nspname, "
                                + "     isc.column_name, "
                                + "     isc.ordinal_position, "
                                + "     pc.oid as oid "
                                + "     from "
                                + "     information_schema.columns isc "
                                + "     left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname "
                                + "     left join pg_class pc on pc.relname = %s "
                                + "     and pp.oid = pc.relnamespace "
                                + "     where "
                                + "     isc.table_catalog = %s "
                                + "     and isc.table_schema = %s "
                                + "     and isc.table_name = %s "
                                + "     order by "
                                + "     isc.ordinal_position ) as  baseinfo on i.indrelid = baseinfo.oid AND baseinfo.ordinal_position = any(i.indkey) "
                                + "   left join pg_catalog.pg_description dsc on "
                                + "     i.indexrelid = dsc.objoid "
                                + "     order by "
                                + "   baseinfo.relname"
                        , SQLParse.formatSQLString(objectId)
                        , SQLParse.formatSQLString(dbName)
                        , SQLParse.formatSQLString(schemaName)
                        , SQLParse.formatSQLString(objectId)
                );
                // Same index query as getTableIndexes, but the rows stay uncombined so each index
                // can be regrouped below.
                lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableIndexSQL, false);
            } catch (Exception e) {
                log.error("getCreateTableDDL error, errorMessage: ", e);
            }
            String indexs = "";
            // Every index statement is written with USING btree; UNIQUE is used when any row of
            // the index reports Unique as true.
            String INDEX = "CREATE INDEX %s ON %s USING btree (%s)";
            String UNIQUE = "CREATE UNIQUE INDEX %s ON %s USING btree (%s)";
            if (!lstObjects.isEmpty()) {
                // lambda中使用的主键名, 主键对应的索引不再单独生成
                String finalPkName = pkName;
                // The index that backs the primary key shares the constraint's name, so rows whose
                // Index Name equals pkName, ignoring case, are dropped because the CONSTRAINT
                // clause already covers them. With no primary key pkName is empty and every index
                // is kept. groupingBy collects into a HashMap, so statements do not follow the
                // query's row order.
                Map<String, List<Map>> collects = lstObjects.stream().filter(map -> {
                    String indexName = (String) map.get("Index Name");
                    return finalPkName != null && !finalPkName.equalsIgnoreCase(indexName);
                }).collect(Collectors.groupingBy(map -> (String) map.get("Index Name")));
                List<String> indexSqls = new ArrayList<>();
                collects.forEach((indexName, maps) -> {
                    String indexColumnName = "";
                    boolean isUnique = false;
                    for (Map map : maps) {
                        // The string form of Unique is compared, so a Boolean true and the text
                        // true both count.
                        if ("true".equalsIgnoreCase(map.get("Unique").toString())) {
                            isUnique = true;
                        }
                        indexColumnName += convertTableShow((String) map.get("Column Name")) + ",";
                    }
                    // The trailing comma is trimmed, leaving a column list such as a,b.
                    if (indexColumnName.endsWith(",")) {
                        indexColumnName = indexColumnName.substring(0, indexColumnName.length() - 1);
                    }
                    String indexSql = "";
                    if (isUnique) {
                        indexSql = String.format(UNIQUE, convertTableShow(indexName), fullName, indexColumnName);
                    } else {
                        indexSql = String.format(INDEX, convertTableShow(indexName), fullName, indexColumnName);
                    }
                    indexSqls.add(indexSql);
                });
                // Statements are joined with a semicolon and newline, and the last one gets its
                // own closing semicolon.
                indexs = String.join(";\n", indexSqls);
                if (!"".equals(indexs.trim())) {
                    indexs = indexs + ";";
                }
            }
            // 获取分区信息
            String dbVersion = dataSourceInfo.get("db_version").toString();
            String partitionSelectSql = "";
            String partitionSql = "";
            // Only versions not starting with 9. ask pg_get_partkeydef; a non-partitioned table
            // yields null and adds nothing, while a partitioned one yields text like RANGE
            // (created_at), written as PARTITION BY RANGE (created_at);.
            if (dbVersion.startsWith("9.")) {
            } else {
                partitionSelectSql = String.format(" select "
                                + "    pg_get_partkeydef(pgc.oid) as \"table_partition_by\" "
                                + "  from "
                                + "    pg_user pgu, "
                                + "     pg_catalog.pg_class pgc "
                                + "     join pg_catalog.pg_namespace  pgn on "
                                + "    pgc.relnamespace = pgn.oid "
                                + "    where "
                                + "    pgu.usesysid  = pgc.relowner "
                                + "     and pgc.relname = %s "
                                + "  and pgn.nspname = %s "
                        , SQLParse.formatSQLString(objectId)
                        , SQLParse.formatSQLString(schemaName)
                );
                try {
                    // The partition lookup is best effort: a failure is logged and partitionSql
                    // stays empty.
                    List<Map> lstObjectProperties = JDBCExecutor.executeQuerySQL_internal(connection, partitionSelectSql, false);
                    if (lstObjectProperties.size() > 0) {
                        Map map = lstObjectProperties.get(0);
                        String tablePartition = (String) map.get("table_partition_by");
                        if (!StringUtils.isBlank(tablePartition)) {
                            partitionSql = "PARTITION BY " + tablePartition + ";";
                        }
                    }
                } catch (Exception e) {
                    log.error("getCreateTableDDL error, errorMessage: ", e);
                }
            }
            // 根据循环进行拼接
            ddl = String.format(sql, columns, cpk);
            // 拼接comment信息
            ddl = ddl + commentDDL.toString();
            // 拼接上索引的部分
            ddl = ddl+ "\n" + indexs;
            // 拼接上分区的部分
            ddl = ddl + partitionSql;
            // The pieces are joined as the CREATE TABLE body, the comment statements, a newline
            // with the index statements, and the partition clause; trim removes the blank tail
            // when the later parts are empty.
            ddl = ddl.trim();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
        }
        return ddl;
    }

    /**
     * Binds one random value for a test-data row, picked by the column's main class and, within a
     * class, by subtype from PostgreSQLDataType. Values for server-specific types are passed as
     * strings with SQL type code 1111, the value of java.sql.Types.OTHER, so the driver leaves the
     * type for the server to resolve from the column. Subtypes without a generator receive SQL
     * NULL.
     */
    @Override
    public void generateColumnData(PreparedStatement preparedStatement, Integer columnType, String columnRealType, int index, int rowNumber, int totalNumber, long minValue, long maxValue) throws Exception {
        // 根据列类型生成随机值
        switch (columnType) {
            case 1:
                int intSubType = PostgreSQLDataType.getColumnSubType(columnRealType);
                // Subtype 105 gets the one-character string a; other subtypes in this class get
                // text from generateCharString, which receives the declared type.
                if (intSubType == 105) {
                    preparedStatement.setString(index, "a");
                } else {
                    preparedStatement.setString(index, generateCharString(columnRealType));
                }
                break;
            case 2:
                // 浮点型
                preparedStatement.setFloat(index, generateFloatData(columnRealType, rowNumber, totalNumber, minValue, maxValue));
                break;
            case 3:
                // 日期时间格式
                intSubType = PostgreSQLDataType.getColumnSubType(columnRealType);
                // One value from generateDateData feeds the date, time and timestamp branches;
                // subtype 304 gets a random interval string sent as OTHER instead.
                long nowTime = generateDateData();
                if (intSubType == 301) {
                    preparedStatement.setDate(index, new Date(nowTime));
                } else if (intSubType == 302 || intSubType == 303) {
                    preparedStatement.setTime(index, new Time(nowTime));
                } else if (intSubType == 304) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomInterval(), 1111);
                } else if (intSubType == 305 || intSubType == 306) {
                    preparedStatement.setTimestamp(index, new Timestamp(nowTime));
                } else {
                    preparedStatement.setObject(index, null);
                }
                break;
            case 4:
                // 判断是否是big-integer还是smallinteger
                intSubType = PostgreSQLDataType.getColumnSubType(columnRealType);
                if (intSubType == 401) {
                    // Subtype 401 gets a draw with bound 127 and subtypes 402, 403 and 409 a draw
                    // with bound 32767, both bound as short; every other subtype here gets a long
                    // from generateIntegerData, which also sees the row position and the min and
                    // max limits.
                    preparedStatement.setShort(index, (short) rng.nextInt(127));
                } else if (intSubType == 402 || intSubType == 403 || intSubType == 409) {
                    preparedStatement.setShort(index, (short) rng.nextInt(32767));
                } else {
                    preparedStatement.setLong(index, generateIntegerData(rowNumber, totalNumber, minValue, maxValue));
                }
                break;
            case 5:
                intSubType = PostgreSQLDataType.getColumnSubType(columnRealType);
                if (intSubType == 501) {
                    preparedStatement.setObject(index, CharacterUtil.getRandomJson(2), 1111);
                } else if (intSubType == 503) {
                    preparedStatement.setObject(index, CharacterUtil.getRandomXml(), 1111);
                } else {
                    // fixme other做的不足
                    preparedStatement.setObject(index, null);
                }
                break;
            case 6:
                intSubType = PostgreSQLDataType.getColumnSubType(columnRealType);
                if (intSubType == 601) {
                    // The bound bytes come from String.getBytes, so they follow the platform
                    // default charset.
                    preparedStatement.setBytes(index, CharacterUtil.getRandomBytes(4).getBytes());
                } else if (intSubType == 602) {
                    preparedStatement.setString(index, generateCharString(columnRealType));
                } else if (intSubType == 604) {
                    preparedStatement.setObject(index, CharacterUtil.getRandomJson(2), 1111);
                } else {
                    preparedStatement.setObject(index, null);
                }
                break;
            case 7:
                intSubType = PostgreSQLDataType.getColumnSubType(columnRealType);
                if (intSubType == 701) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomCircle(), 1111);
                } else if (intSubType == 702) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomPoint(), 1111);
                } else if (intSubType == 703) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomLine(), 1111);
                } else if (intSubType == 704) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomPolygon(), 1111);
                } else if (intSubType == 705) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomLseg(), 1111);
                } else if (intSubType == 706) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomBox(), 1111);
                } else if (intSubType == 707) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomPath(), 1111);
                } else {
                    preparedStatement.setObject(index, null);
                }
                break;
            case 8:
                intSubType = PostgreSQLDataType.getColumnSubType(columnRealType);
                // Subtypes 801 and 833 get random bits shaped from the declared type text, which
                // getRandomBit receives.
                if (intSubType == 801 || intSubType == 833) {
                    preparedStatement.setObject(index, CharacterUtil.getRandomBit(columnRealType), 1111);
                } else if (intSubType == 802) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomMoney(), 1111);
                } else if (intSubType == 803) {
                    // Subtype 803 is bound as boolean, true when a draw with bound 2 returns 1.
                    preparedStatement.setBoolean(index, rng.nextInt(2) == 1);
                } else if (intSubType == 804) {
                    preparedStatement.setObject(index, IpUtils.getRandomCidr(), 1111);
                } else if (intSubType == 805) {
                    preparedStatement.setObject(index, IpUtils.getRandomInet(), 1111);
                } else if (intSubType == 806) {
                    preparedStatement.setObject(index, IpUtils.getRandomMac(), 1111);
                } else if (intSubType == 810) {
                    preparedStatement.setObject(index, UUID.randomUUID().toString(), 1111);
                } else if (intSubType == 813) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomInt4range(), 1111);
                } else if (intSubType == 814) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomInt8range(), 1111);
                } else if (intSubType == 815) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomNumRange(), 1111);
                } else if (intSubType == 816 || intSubType == 817 || intSubType == 818) {
                    preparedStatement.setObject(index, PostgressqlCommon.getRandomTsRange(), 1111);
                } else if (intSubType == 820) {
                    preparedStatement.setObject(index, Integer.valueOf(rng.nextInt(Integer.MAX_VALUE)), 1111);
                } else {
                    preparedStatement.setObject(index, null);
                }
                break;
            default:
                preparedStatement.setObject(index, null);
                break;
        }
    }

    /**
     * Binds one imported text value to a statement parameter, converting it according to the
     * column's main class and subtype. Blank input becomes SQL NULL for most classes; parse
     * failures in the number branches propagate, while date and time text that fails to parse is
     * passed on unchanged.
     */
    @Override
    public void importData(PreparedStatement ps, Integer columnType, String columnRealType, int parameterIndex, String data) throws Exception {
        switch (columnType) {
            case 1:
                // Class 1 binds the text as is, so an empty string stays an empty string rather
                // than NULL.
                ps.setString(parameterIndex, data);
                break;
            case 2:
                // 浮点型
                if (StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                } else {
                    // Double.parseDouble accepts forms like 12, 1.5e3 and NaN; text such as 1,5
                    // throws NumberFormatException to the caller.
                    double f = Double.parseDouble(data);
                    ps.setDouble(parameterIndex, f);
                }
                break;
            case 3:
                // 日期时间格式
                int subType = PostgreSQLDataType.getColumnSubType(columnRealType);
                try {
                    // Date text must match yyyy-[m]m-[d]d, time text hh:mm:ss and timestamp text
                    // yyyy-[m]m-[d]d hh:mm:ss[.f...]; anything else makes valueOf throw, and the
                    // catch rebinds the raw string with setObject.
                    if (StringUtils.isBlank(data)) {
                        ps.setObject(parameterIndex, null);
                    } else if (subType == 301) {
                        java.sql.Date date = java.sql.Date.valueOf(data);
                        ps.setDate(parameterIndex, date);
                    } else if (subType == 302 || subType == 303) {
                        java.sql.Time time = java.sql.Time.valueOf(data);
                        ps.setTime(parameterIndex, time);
                    } else if (subType == 304) {
                        // Subtype 304 is passed as text with type code 1111 so the server parses
                        // the interval itself.
                        ps.setObject(parameterIndex, data, 1111);
                    } else if (subType == 305 || subType == 306) {
                        java.sql.Timestamp timestamp = java.sql.Timestamp.valueOf(data);
                        ps.setTimestamp(parameterIndex, timestamp);
                    } else {
                        ps.setObject(parameterIndex, data);
                    }
                } catch (Exception e) {
                    ps.setObject(parameterIndex, data);
                }
                break;
            case 4:
                // 判断是否是big-integer还是smallinteger
                if (StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                } else {
                    // Long.parseLong rejects decimals and separators, so 12.0 or 1,000 throw
                    // NumberFormatException.
                    long lon = Long.parseLong(data);
                    ps.setLong(parameterIndex, lon);
                }
                break;
            case 5:
                subType = PostgreSQLDataType.getColumnSubType(columnRealType);
                // Class 5 has no blank check: for subtypes 501 and 503 even an empty string is
                // sent with type code 1111, and other subtypes get NULL.
                if (subType == 501) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 503) {
                    ps.setObject(parameterIndex, data, 1111);
                } else {
                    ps.setObject(parameterIndex, null);
                }
                break;
            case 6:
                subType = PostgreSQLDataType.getColumnSubType(columnRealType);
                if (StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                } else if (subType == 601) {
                    // Subtype 601 binds the bytes of the text in the platform default charset.
                    ps.setBytes(parameterIndex, data.getBytes());
                } else if (subType == 602) {
                    ps.setString(parameterIndex,data);
                } else if (subType == 604) {
                    ps.setObject(parameterIndex, data, 1111);
                } else {
                    ps.setObject(parameterIndex, null);
                }
                break;
            case 7:
                if (StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                } else {
                    ps.setObject(parameterIndex, data, 1111);
                }
                break;
            case 8:
                subType = PostgreSQLDataType.getColumnSubType(columnRealType);
                if (subType == 801 || subType == 833) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 802) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 803) {
                    // Only t or true, ignoring case, give true; 1, yes, f or blank text all bind
                    // false.
                    boolean b = "t".equalsIgnoreCase(data) || "true".equalsIgnoreCase(data);
                    ps.setBoolean(parameterIndex, b);
                } else if (subType == 804) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 805) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 806) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 810) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 813) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 814) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 815) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 816 || subType == 817 || subType == 818) {
                    ps.setObject(parameterIndex, data, 1111);
                } else if (subType == 820) {
                    ps.setObject(parameterIndex, data, 1111);
                } else {
                    ps.setObject(parameterIndex, null);
                }
                break;
            default:
                // Unknown classes bind the raw text with setObject and leave the conversion to the
                // driver.
                ps.setObject(parameterIndex, data);
                break;

        }
    }

    /**
     * Reads one result column for export, choosing the reader from the column's main class;
     * mapColumnType must hold an entry for index i, since switching on a null class throws
     * NullPointerException. Decimals go through the inherited handleDecimal, byte-based text
     * through DataHandler.getLongText with exportType, geometry through handleGisColumn, and
     * everything else as getString text.
     */
    @Override
    public Object getValueByType(ResultSet resultSet, int i, Map<Integer, Integer> mapColumnType, Map<Integer, Integer> mapColumnSubType, int exportType) throws SQLException {
        Object tempObj = null;
        Integer numType = mapColumnType.get(i);
        Integer numSubType = mapColumnSubType.get(i);
        switch (numType) {
            case 2:
                tempObj = handleDecimal(resultSet, i);
                break;
            case 4:
                // getLong returns 0 for SQL NULL, so getObject is checked first and a NULL stays
                // null.
                if (null != resultSet.getObject(i)) {
                    tempObj = resultSet.getLong(i);
                }
                break;
            case 6:
                //对于Clob类型的处理, 如果是full模式, 需要导出全部的数据
                tempObj = DataHandler.getLongText(resultSet.getBytes(i), exportType);
                break;
            case 7:
                // Geometry values are fetched as driver objects so handleGisColumn can tell
                // PGobject from PGgeometry by class name.
                tempObj = resultSet.getObject(i);
                tempObj = handleGisColumn(tempObj);
                break;
            default:
                tempObj = resultSet.getString(i);
                break;
        }
        return tempObj;
    }

    /**
     * Renders one result column as a literal for a generated INSERT statement: numbers stay
     * unquoted, other values are wrapped in single quotes, and SQL NULL comes back as null. Text,
     * large text and geometry pass through formatInsertString before quoting, while date and time
     * text is quoted without it. A varchar O'Brien becomes a quoted literal built from
     * formatInsertString applied to O'Brien.
     */
    @Override
    public Object getInsertValueByType(ResultSet resultSet, int i, Map<Integer, Integer> mapColumnType, Map<Integer, Integer> mapColumnSubType) throws SQLException {
        Object tempObj = null;
        String tempString = null;
        Integer numType = mapColumnType.get(i);
        Integer numSubType = mapColumnSubType.get(i);
        switch (numType) {
            case 2:
                tempObj = handleDecimal(resultSet, i);
                break;
            case 3:
                tempString = resultSet.getString(i);
                if (null != tempString) {
                    tempObj = "'" + tempString + "'";
                }
                break;
            case 4:
                if (null != resultSet.getObject(i)) {
                    tempObj = resultSet.getLong(i);
                }
                break;
            case 6:
                //对于Clob类型的处理, 如果是full模式, 需要导出全部的数据
                tempString = DataHandler.getLongText(resultSet.getBytes(i), 1);
                // The export mode passed to getLongText is fixed to 1 here, whatever mode the
                // caller uses elsewhere.
                if (null != tempString) {
                    tempObj = "'" + formatInsertString(tempString) + "'";
                }
                break;
            case 7:
                tempObj = resultSet.getObject(i);
                // A null geometry stays null; a non-null one goes through handleGisColumn, then
                // formatInsertString, then quoting.
                if (null != tempObj) {
                    tempObj = "'" + formatInsertString(handleGisColumn(tempObj)) + "'";
                }
                break;
            default:
                tempString = resultSet.getString(i);
                if (null != tempString) {
                    tempObj = "'" + formatInsertString(tempString) + "'";
                }
                break;
        }
        return tempObj;
    }

    /**
     * Builds name and value pairs of table statistics from one row: relname, reltuples and
     * pg_size_pretty of pg_total_relation_size. The query walks information_schema.columns, so it
     * returns one identical row per column and only the first is used; a table without columns
     * yields an empty list. reltuples is the planner's row estimate, not an exact count. Names
     * follow PostgressqlCommon.TUPLE_STATISTICS, and a name missing from the row gets null.
     */
    private List<Map> getTableStatistics(Map dataSourceInfo, String tableName) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String dbName = getDBName(dataSourceInfo);
        String fullName = getFullTable(dbName, schemaName, tableName);
        // The qualified name from getFullTable is passed as a literal that pg_total_relation_size
        // resolves to the table, so its quoting has to match the stored name; the size includes
        // indexes and TOAST data and prints like 16 kB.
        String selectSQL = String.format(
                "select "
                        + "      pc.relname as \"table_name\","
                        + "       pc.reltuples as \"table_rows\","
                        + "       pg_size_pretty(pg_total_relation_size(%s)) as \"table_size\" "
                        + "      from "
                        + "      information_schema.columns isc "
                        + "      left join pg_catalog.pg_namespace pp on isc.table_schema = pp.nspname "
                        + "      left join pg_class pc on pc.relname = %s "
                        + "      and pp.oid = pc.relnamespace "
                        + "      where "
                        + "      isc.table_catalog = %s "
                        + "      and isc.table_schema = %s "
                        + "      and isc.table_name = %s "
                        + "      order by "
                        + "      isc.ordinal_position"
                , SQLParse.formatSQLString(fullName)
                , SQLParse.formatSQLString(tableName)
                , SQLParse.formatSQLString(dbName)
                , SQLParse.formatSQLString(schemaName)
                , SQLParse.formatSQLString(tableName)
        );
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
        List<Map> returnObjects = new ArrayList<>();
        if (lstObjects.size() > 0) {
            Map mapTemp = lstObjects.get(0);
            for (String strColumn : PostgressqlCommon.TUPLE_STATISTICS) {
                Map rowValue = new LinkedHashMap();
                rowValue.put("name", strColumn);
                rowValue.put("value", mapTemp.get(strColumn));
                returnObjects.add(rowValue);
            }
        }
        return returnObjects;
    }

    /**
     * Converts a geometry value to WKT text. A plain PGobject holds the hex form of the binary
     * geometry, which JTS parses and prints; an org.postgis.PGgeometry is read through reflection,
     * matched by class name, so no compile-time dependency on that library is needed. Any other
     * object falls back to toString, and null gives an empty string.
     */
    protected String handleGisColumn(Object object) {
        String gisValue = "";
        if (object == null) {
            return gisValue;
        }
        if (("org.postgresql.util.PGobject").equals(object.getClass().getName())) {
            try {
                // Any exception while decoding is logged and the empty string is returned.
                byte[] bytes = WKBReader.hexToBytes(object.toString());
                Geometry geometry = new WKBReader().read(bytes);
                gisValue = geometry.toString();
            } catch (Exception e) {
                log.error("handleGisColumn error, errorMessage: {}", e.getMessage());
            }
        } else if (("org.postgis.PGgeometry").equals(object.getClass().getName())) {
            try {
                final Object geometry = ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(object.getClass(), "getGeometry"), object);
                // The type name is written first, followed by Z for more than two dimensions and M
                // for measured geometries, before mediumWKT appends the coordinates.
                final String type = (String) ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(geometry.getClass(), "getTypeString"), geometry);
                final boolean is3D = (int) ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(geometry.getClass(), "getDimension"), geometry) > 2;
                final boolean isMeasured = (boolean) ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(geometry.getClass(), "isMeasured"), geometry);
                final int srid = (int) ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(geometry.getClass(), "getSrid"), geometry);

                final StringBuffer sb = new StringBuffer(type);
                if (is3D) {
                    sb.append('Z');
                }
                if (isMeasured) {
                    sb.append('M');
                }

                //这相当于几何图形.mediumWKT（sb）;
                ReflectionUtils.invokeMethod(ReflectionUtils.findMethod(geometry.getClass(), "mediumWKT",
                        StringBuffer.class), geometry, sb);
                // WKTReader turns the assembled text into a JTS geometry, and setSRID carries over
                // the PostGIS SRID read earlier.
                final Geometry result = new WKTReader().read(sb.toString());
                // 设置SRID
                result.setSRID(srid);

                gisValue = result.toString();
            } catch (ParseException e) {
                // Only ParseException is caught here; exceptions from the reflective calls
                // propagate to the caller.
                log.error("handleGisColumn error, errorMessage: {}", e.getMessage());
            }
        } else {
            gisValue = object.toString();
        }
        return gisValue;
    }

    /**
     * Runs a batch through the inherited executor and retries only when the error is about
     * dropping a database. The retry reads the request's datasourceInfo, lists databases, forcibly
     * releases that connection, switches db_name to the first other database listed, connects
     * there, prepends a statement ending other sessions on the old database, and reruns the whole
     * batch. Example: dropping sales with databases [postgres, sales] reruns connected to
     * postgres. Other errors, or missing request data, rethrow the original exception.
     */
    @Override
    public int[] executeBatchSQL(Connection connection, List<String> lstUpdateSql) throws Exception {
        try {
            return super.executeBatchSQL(connection, lstUpdateSql);
        } catch (Exception e) {
            // 无法删除当前打开的数据库时，切换到其他库后强制再执行一次
            if (e.getMessage().contains("cannot drop the currently open database")
                    || e.getMessage().toUpperCase().contains("DROP DATABASE")) {
                // 从request 中获取datasourceInfo
                RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
                if (requestAttributes == null) {
                    // 请求对象不存在，无法进行下列的操作，直接抛出异常
                    throw e;
                }
                // The request-scoped attribute named datasourceInfo supplies the map; without it
                // the rerun has no way to know which database to leave.
                Object datasourceInfo = requestAttributes.getAttribute("datasourceInfo", RequestAttributes.SCOPE_REQUEST);
                if (datasourceInfo == null) {
                    // 为null无法进行操作
                    throw e;
                }
                Map map = (Map) datasourceInfo;
                String dbName = (String) map.get("db_name");
                List<String> dbList;
                try {
                    // The list is read through the connection for the database being dropped,
                    // which is then released before switching.
                    dbList = getDBList(map);
                } finally {
                    // 立即销毁此连接, 才有可能进行切换其他数据库的操作
                    JDBCExecutor.releaseConnection(null, null, map, true);
                }
                // 设置库名到下个库，否则删除需要切换数据库
                String switchDbName = "";
                // The first name that differs from the current one wins; when only the current
                // database is listed, no target exists and the original error is thrown.
                for (String s : dbList) {
                    if (!s.equals(dbName)) {
                        switchDbName = s;
                        break;
                    }
                }
                // 未找到合适的库，表示压根不允许删除数据库，那么抛出异常
                if (switchDbName.isEmpty()) {
                    throw e;
                }
                // The request attribute map itself is changed, so later code in the same request
                // sees the new db_name.
                map.put("db_name", switchDbName);
                // getConnection with the edited map opens a connection to the switched database.
                Connection newConnection = getConnection(map);

                String dbVersion = map.get("db_version").toString();
                // pg_stat_activity names the process id column procpid on 9. servers and pid
                // otherwise; sessions of the old database other than this backend are terminated
                // so they do not block the drop.
                if (dbVersion.startsWith("9.")) {
                    lstUpdateSql.add(0, String.format("SELECT pg_terminate_backend(pg_stat_activity.procpid) FROM pg_stat_activity WHERE datname=%s AND procpid<>pg_backend_pid();", SQLParse.formatSQLString(dbName)));
                } else {
                    lstUpdateSql.add(0, String.format("SELECT pg_terminate_backend(pg_stat_activity.pid) FROM pg_stat_activity WHERE datname=%s AND pid<>pg_backend_pid();", SQLParse.formatSQLString(dbName)));
                }
                // The add at index 0 changes lstUpdateSql in place, so the caller's list must be
                // mutable and ends up holding the extra statement. The rerun calls JDBCExecutor
                // directly, so a second failure is not retried.
                return JDBCExecutor.executeBatchSQL(newConnection, lstUpdateSql);
            } else {
                throw e;
            }
        }
    }

    @Override
    public List<String> splitBatchSQLs(String inputBatchSQLs) {
        return splitSQLStatementsByDBType(inputBatchSQLs, "postgresql");
    }

    /**
     * A missing schema_name means public; an empty string is returned as empty, not replaced.
     */
    @Override
    public String getSchemaName(Map currentInfo) {
        Object schemaName = currentInfo.get("schema_name");
        if (schemaName != null) {
            return schemaName.toString();
        } else {
            return "public";
        }
    }

    /**
     * Parses the text with Druid's PostgreSQL parser and collects the table names that
     * PGSchemaStatVisitor records, using one visitor for all statements. Any parse or visit error
     * is caught and the names gathered so far are returned; a parse error happens before any
     * visit, so it yields an empty list.
     */
    @Override
    public List<String> getSQLTables(String inputSQLs) {
        List<String> lstTables = new ArrayList<>();
        try {
            List<SQLStatement> stmtList = SQLUtils.parseStatements(inputSQLs, "postgresql");
            PGSchemaStatVisitor visitor = new PGSchemaStatVisitor();

            for (int i = 0; i < stmtList.size(); i++) {
                SQLStatement stmt = stmtList.get(i);
                stmt.accept(visitor);
                Map<TableStat.Name, TableStat> tables = visitor.getTables();

                if (tables == null || tables.isEmpty()) {
                    continue;
                }
                tables.forEach((tableName, behavior) -> {
                    String tempName = tableName.getName();
                    lstTables.add(tempName);
                });
            }
        } catch (Exception e) {
            
        }
        return lstTables;
    }

    /**
     * Reduces a possibly schema-qualified name to the bare table name following PostgreSQL
     * folding: unquoted parts are lowercased, quoted parts keep their case without the quotes. A
     * schema part must equal schemaName; otherwise, and for names with three or more parts, the
     * result is empty. With schema public: Orders gives orders, "Orders" gives Orders,
     * public.Orders gives orders, sales.orders gives an empty string. Null or empty input is
     * returned as is.
     */
    @Override
    public String parseRealTableName(String tableName, String dbName, String schemaName) {
        if (DataHandler.isEmpty(tableName)) {
            return tableName;
        }
        String[] splitTableInfo = tableName.split("\\.");
        String tempTableName = "";
        String splitChar = "\"";
        if (splitTableInfo.length == 1) {
            tempTableName = tableName;
        } else if (splitTableInfo.length == 2) {
            String tempDBName = splitTableInfo[0];
            // 取出可能的被引号包裹的模式名
            if (tempDBName.startsWith(splitChar)) {
                tempDBName = DataHandler.removeFirstCharacter(tempDBName, splitChar);
                tempDBName = DataHandler.removeLastCharacter(tempDBName, splitChar);
                // A quoted schema part is compared exactly once its quotes are removed.
                if (tempDBName.equals(schemaName)) {
                    tempTableName = splitTableInfo[1];
                }
            } else {
                // 不需要包裹
                // 此表需要通过大小写的匹配
                tempDBName = tempDBName.toLowerCase();
                // An unquoted schema part is lowercased before comparing, so PUBLIC.orders matches
                // schema public.
                if (tempDBName.equals(schemaName)) {
                    tempTableName = splitTableInfo[1];
                }
            }
        }
        // 去掉表名的引号
        if (tempTableName.startsWith(splitChar)) {
            tempTableName = DataHandler.removeFirstCharacter(tempTableName, splitChar);
            tempTableName = DataHandler.removeLastCharacter(tempTableName, splitChar);
        } else {
            tempTableName = tempTableName.toLowerCase();
        }
        return tempTableName;
    }

    /**
     * Lists login roles from pg_user with their id and their database-creation and superuser
     * flags; failures are rethrown wrapped in RuntimeException.
     */
    @Override
    public List<Map> getUserInfoList(Map datasourceInfo) {
        try {
            Connection connection = getConnection(datasourceInfo);
            return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT usename, usesysid, usecreatedb, usesuper FROM pg_user", true);
        } catch (Exception e) {
            // fixme 严重错误，抛出异常
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists server sessions from pg_stat_activity under fixed lowercase labels, so callers read
     * pid, usename, datname, state, query_start and query whatever the server version. On 9.
     * servers the columns procpid and current_query are read and state is derived from waiting: f
     * gives idle, anything else waiting.
     */
    @Override
    public List<Map> getSessions(Map datasourceInfo) {
        try {
            Connection connection = getConnection(datasourceInfo);
            String dbVersion = (String) datasourceInfo.get("db_version");
            // db_version is cast to String, and blank text takes the same query as newer servers.
            if (StringUtils.isBlank(dbVersion)) {
                return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT pid as \"pid\", usename as \"usename\", datname as \"datname\", state as \"state\", query_start as \"query_start\", query as \"query\" FROM pg_stat_activity order by pid;", true);
            }else if (dbVersion.startsWith("9.")) {
                return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT procpid as \"pid\", usename as \"usename\", datname as \"datname\", case waiting when 'f' then 'idle' else 'waiting' end as \"state\", query_start as \"query_start\", current_query as \"query\" FROM pg_stat_activity order by procpid;", true);
            } else {
                return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT pid as \"pid\", usename as \"usename\", datname as \"datname\", state as \"state\", query_start as \"query_start\", query as \"query\" FROM pg_stat_activity order by pid;", true);
            }
        } catch (Exception e) {
            // fixme 严重错误，抛出异常
            throw new RuntimeException(e);
        }
    }

    /**
     * Lists locks with their holding sessions by joining pg_locks to pg_stat_activity on the
     * process id, with distinct removing repeated rows. The 9. variant joins on procpid and reads
     * current_query under the label query, so its row keys match the other variants.
     */
    @Override
    public List<Map> getLocks(Map datasourceInfo) {
        try {
            Connection connection = getConnection(datasourceInfo);
            String dbVersion = (String) datasourceInfo.get("db_version");
            if (StringUtils.isBlank(dbVersion)) {
                return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT\n" +
                        "    distinct pg_locks.pid,\n" +
                        "    pg_stat_activity.datname,\n" +
                        "    pg_stat_activity.usename,\n" +
                        "    pg_stat_activity.query,\n" +
                        "    pg_stat_activity.query_start,\n" +
                        "    pg_locks.mode,\n" +
                        "    pg_locks.locktype\n" +
                        "FROM pg_stat_activity\n" +
                        "JOIN pg_locks ON pg_stat_activity.pid = pg_locks.pid", true);
            } else if (dbVersion.startsWith("9.")) {
                return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT\n" +
                        "    distinct pg_locks.pid,\n" +
                        "    pg_stat_activity.datname,\n" +
                        "    pg_stat_activity.usename,\n" +
                        "    pg_stat_activity.current_query as \"query\",\n" +
                        "    pg_stat_activity.query_start,\n" +
                        "    pg_locks.mode,\n" +
                        "    pg_locks.locktype\n" +
                        "FROM pg_stat_activity\n" +
                        "JOIN pg_locks ON pg_stat_activity.procpid = pg_locks.pid;", true);
            } else {
                return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT\n" +
                        "    distinct pg_locks.pid,\n" +
                        "    pg_stat_activity.datname,\n" +
                        "    pg_stat_activity.usename,\n" +
                        "    pg_stat_activity.query,\n" +
                        "    pg_stat_activity.query_start,\n" +
                        "    pg_locks.mode,\n" +
                        "    pg_locks.locktype\n" +
                        "FROM pg_stat_activity\n" +
                        "JOIN pg_locks ON pg_stat_activity.pid = pg_locks.pid", true);
            }
        } catch (Exception e) {
            // fixme 严重错误，抛出异常
            throw new RuntimeException(e);
        }
    }

    /**
     * Double-quotes schema and table so PostgreSQL keeps their case: schema public and table
     * Orders give "public"."Orders".
     */
    @Override
    public String getSimpleTable(String schema, String tableName) {
        // 目前不支持 database,
        return "\"" + schema + "\".\"" + tableName + "\"";
    }
}
