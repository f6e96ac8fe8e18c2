/*
 * Connects to MySQL-compatible servers through driver classes loaded per version, and answers
 * metadata, DDL, sample-data and admin queries from the SQL templates in MysqlCommon.
 * getRealConnStringAndProperties builds the base url and hands it to the inherited
 * getConnProperties; buildJdbcUrlAndProp is the override that turns property maps into the
 * ?key=value query string. Version-dependent queries resolve the server version through
 * getDbVersion, compare it with isVersionAtLeast and run through queryWithFallback, which retries
 * with older SQL on SQLException. The remaining methods convert values for generated data,
 * imported text and exported rows, with special cases for geometry, bit, year and unsigned bigint
 * subtypes.
 */
package com.mc.datasource.mysql;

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
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mysql (and MariaDB) jdbc connection; oceanbase extends it, so nothing here may depend on the mysql driver classes
 */
@DatasourceType("mysql")
public class MysqlJDBCConnection extends BaseJDBCConnection implements JDBCConnectionI {
    private static final Logger log = LoggerFactory.getLogger(MysqlJDBCConnection.class);

    /**
     * Matches a leading version number of up to three numeric parts after optional spaces:
     * '8.0.36-log' yields 8, 0 and 36, '10.11.19-MariaDB' yields 10, 11 and 19, and '5.7' leaves
     * the third group empty.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("^\\s*(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

    /**
     * Opens a direct driver connection. The url and driver properties come from
     * getRealConnStringAndProperties, and user and password go into a new Properties that keeps
     * those driver properties as defaults, so the explicit entries take precedence over any in the
     * driver map. A missing username or password is sent as an empty string.
     */
    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
        Pair<String, Properties> realConnStringAndProperties = getRealConnStringAndProperties(dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();

        String username = dataSourceInfo.get("username") == null ? "" : dataSourceInfo.get("username").toString();
        String password = dataSourceInfo.get("password") == null ? "" : dataSourceInfo.get("password").toString();
        Properties properties = new Properties(jdbcProperties);
        properties.put("user", username);
        properties.put("password", password);
        // select_version falls back to the MYSQL default driver version when blank; select_class
        // has no fallback and must be present.
        String selectVersion = (String) dataSourceInfo.get("select_version");
        if (StringUtils.isBlank(selectVersion)) {
            selectVersion = JdbcDriverClassEnum.MYSQL.getDriverVersion();
        }

        String selectClass = dataSourceInfo.get("select_class").toString();
        // The Driver class is loaded from the class loader that ClassLoaderManager supplies for
        // the MYSQL type and chosen version, and is instantiated reflectively; select_class must
        // name a java.sql.Driver there or the cast fails.
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.MYSQL.getType(), selectVersion);
        Driver driver = (Driver) classLoader.loadClass(selectClass).newInstance();
        Connection conn = driver.connect(jdbcString, properties);
        return conn;
    }

    /**
     * Builds jdbc:<type>://host:port/db, with type from JdbcDriverClassEnum.MYSQL and host and
     * port from DataHandler.getFinalIpAndPortCheckSSH.
     */
    private Pair<String, Properties> getRealConnStringAndProperties(Map dataSourceInfo) {
        String dbName = getDBName(dataSourceInfo);
        try {
            // The database name becomes a url path segment, so it is URL-encoded, for example a#b
            // becomes a%23b; if encoding failed, the raw name would be kept and the error only
            // logged.
            dbName = URLEncoder.encode(dbName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            log.error("getRealConnStringAndProperties error, errorMessage: ", e);
        }

        Pair<String, String> finalIpAndPort = DataHandler.getFinalIpAndPortCheckSSH(dataSourceInfo);
        String ip = finalIpAndPort.getLeft();
        String port = finalIpAndPort.getRight();

        String ip_port = ip + ":" + port;
        String jdbcString = "jdbc:" + JdbcDriverClassEnum.MYSQL.getType() + "://" + ip_port + "/" + dbName;
        return getConnProperties(jdbcString, dataSourceInfo);
    }

    /**
     * Builds the query string in this order: charset and timezone from defaultMap, then every
     * non-blank connection property URL-encoded, then defaults for a missing characterEncoding,
     * serverTimezone or useSSL. For example defaultMap {charset: auto, timezone: +08:00} with
     * connection properties {useSSL: true} gives
     * characterEncoding=utf8&serverTimezone=%2B08%3A00&useSSL=true after '?'. Driver properties go
     * into the Properties object, not the url.
     */
    @Override
    public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString, Map<String, String> defaultMap,
                                                        Map<String, String> connPropertieMap, Map<String, String> driverPropertieMap) {
        Properties properties = new Properties();
        StringBuilder connStringBuilder = new StringBuilder();
        if (defaultMap != null) {
            defaultMap.forEach((key, value) -> {
                // Only the charset and timezone keys of defaultMap are read. 'auto' selects utf8
                // and Asia/Shanghai, any other value is URL-encoded, and an encoding error drops
                // just that pair.
                if ("charset".equalsIgnoreCase(key)) {
                    if ("auto".equalsIgnoreCase(value)) {
                        connStringBuilder.append("characterEncoding=").append("utf8").append("&");
                    } else {
                        try {
                            connStringBuilder.append("characterEncoding=").append(URLEncoder.encode(value, "utf-8")).append("&");
                        } catch (Exception e) {
                            log.error("buildJdbcUrlAndProp error, errorMessage: ", e);
                        }
                    }
                } else if ("timezone".equalsIgnoreCase(key)) {
                    if ("auto".equalsIgnoreCase(value)) {
                        connStringBuilder.append("serverTimezone=").append("Asia/Shanghai").append("&");
                    } else {
                        try {
                            connStringBuilder.append("serverTimezone=").append(URLEncoder.encode(value, "utf-8")).append("&");
                        } catch (Exception e) {
                            log.error("buildJdbcUrlAndProp error, errorMessage: ", e);
                        }
                    }
                }
            });
        }
        if (connPropertieMap != null) {
            connPropertieMap.forEach((key, value) -> {
                if (!StringUtils.isBlank(value)) {
                    try {
                        connStringBuilder.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
                    } catch (Exception e) {
                        log.error("buildJdbcUrlAndProp error, errorMessage: ", e);
                    }
                }
            });
        }
        // fall back to defaults for settings not given by the caller
        if (connStringBuilder.indexOf("characterEncoding") == -1) {
            connStringBuilder.append("characterEncoding=").append("utf8").append("&");
        }
        if (connStringBuilder.indexOf("serverTimezone") == -1) {
            connStringBuilder.append("serverTimezone=").append("Asia/Shanghai").append("&");
        }
        if (connStringBuilder.indexOf("useSSL") == -1) {
            connStringBuilder.append("useSSL=").append("false").append("&");
        }

        String connStr = connStringBuilder.toString();
        // Every pair ends in '&', so the last one is trimmed before joining.
        if (connStr.endsWith("&")) {
            connStr = connStr.substring(0, connStr.length() - 1);
        }
        if (!StringUtils.isBlank(connStr)) {
            // A url that already has a query part gets '&' before the new pairs, otherwise '?'.
            if (jdbcString.contains("?")) {
                jdbcString += "&" + connStr;
            } else {
                jdbcString += "?" + connStr;
            }
        }

        // Blank driver property values are dropped.
        if (driverPropertieMap != null) {
            driverPropertieMap.forEach((key, value) -> {
                if (!StringUtils.isBlank(value)) {
                    properties.setProperty(key, value);
                }
            });
        }
        return Pair.of(jdbcString, properties);
    }

    @Override
    public String getServerVersion(Connection conn) throws Exception {
        // Version text from MysqlCommon.SQL_GETVERSION, read with the inherited
        // getStringFromQuery.
        return getStringFromQuery(conn, MysqlCommon.SQL_GETVERSION);
    }

    @Override
    public Statement getStreamStatement(Connection connection) throws SQLException {
        // forward only, read only, and a fetch size of Integer.MIN_VALUE: rows are streamed one by one
        Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        statement.setFetchSize(Integer.MIN_VALUE);
        return statement;
    }

    // the stored db_version, or the version asked from the server when none is stored
    private String getDbVersion(Map dataSourceInfo, Connection connection) {
        String dbVersion = (String) dataSourceInfo.get("db_version");
        // A stored db_version is used only when it starts with a number; null or text such as
        // 'unknown' costs one query to the server on the given connection.
        if (dbVersion == null || !VERSION_PATTERN.matcher(dbVersion).find()) {
            dbVersion = getStringFromQuery(connection, MysqlCommon.SQL_GETVERSION);
        }
        return dbVersion;
    }

    // compares the leading "x.y.z" of the version, e.g. "10.11.19-MariaDB" or "8.0.36"
    private static boolean isVersionAtLeast(String dbVersion, String checkVersion) {
        // Compares major, minor and patch in turn and decides at the first difference; equal
        // versions count as at least. For example 5.7.44 against 8 compares [5,7,44] with [8,0,0]
        // and gives false, while 8.0.36 against 8 gives true at the patch part.
        int[] current = parseVersion(dbVersion);
        int[] check = parseVersion(checkVersion);
        for (int i = 0; i < current.length; i++) {
            if (current[i] != check[i]) {
                return current[i] > check[i];
            }
        }
        return true;
    }

    private static int[] parseVersion(String version) {
        // Missing parts stay 0, and null or unmatched text gives [0,0,0], which is below any
        // positive version; a part too large for int throws NumberFormatException.
        int[] parts = new int[3];
        Matcher matcher = VERSION_PATTERN.matcher(version == null ? "" : version);
        if (matcher.find()) {
            for (int i = 0; i < parts.length; i++) {
                if (matcher.group(i + 1) != null) {
                    parts[i] = Integer.parseInt(matcher.group(i + 1));
                }
            }
        }
        return parts;
    }

    // runs the newer sql when the version has it, and the older one when it fails (e.g. MariaDB 10.0/10.1)
    private List<Map> queryWithFallback(Connection connection, boolean useNewer, String newerSQL, String olderSQL) throws Exception {
        // When useNewer is false only the older SQL runs. Only a SQLException from the newer SQL
        // triggers the retry; other exceptions, and any failure of the older SQL, reach the
        // caller.
        if (useNewer) {
            try {
                return JDBCExecutor.executeQuerySQL_internal(connection, newerSQL, false);
            } catch (SQLException ex) {
                log.warn("Query failed, falling back to the older sql: {}", ex.getMessage());
            }
        }
        return JDBCExecutor.executeQuerySQL_internal(connection, olderSQL, false);
    }

    // rows of a MysqlCommon sql that takes the database and an object name
    private List<Map> queryObjectRows(Map dataSourceInfo, String sqlPattern, String objectName) throws Exception {
        // The pattern takes two %s slots, the database then the object name, each passed through
        // SQLParse.formatSQLString before substitution.
        String selectSQL = String.format(sqlPattern, SQLParse.formatSQLString(getDBName(dataSourceInfo)), SQLParse.formatSQLString(objectName));
        Connection connection = getConnection(dataSourceInfo);
        return JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
    }

    /**
     * Returns the first result row, or an empty map when the query returns nothing; further rows
     * are ignored.
     */
    private Map getObjectProperties(Map dataSourceInfo, String sqlPattern, String objectName) throws Exception {
        List<Map> lstObjects = queryObjectRows(dataSourceInfo, sqlPattern, objectName);
        if (lstObjects.size() > 0) {
            return lstObjects.get(0);
        }
        return new LinkedHashMap();
    }

    /**
     * SQL_GETDBS rows are read by schema_name. On any exception the backup query runs on the same
     * connection and its rows are read by Database, and an error from the backup query propagates.
     */
    @Override
    public List<String> getDBList(Map datasourceInfo) throws Exception {
        List<String> mapObjectList = new ArrayList<>();
        Connection connection = getConnection(datasourceInfo);
        try {
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, MysqlCommon.SQL_GETDBS, false);
            for (Map map : lstObjects) {
                mapObjectList.add((String) map.get("schema_name"));
            }
        } catch (Exception e) {
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, MysqlCommon.SQL_GETDBS_BACKUP, false);
            for (Map map : lstObjects) {
                mapObjectList.add((String) map.get("Database"));
            }
        }
        return mapObjectList;
    }

    /**
     * mysql has no schema level below the database
     */
    @Override
    public List<String> getSchemaList(Map datasourceInfo) throws Exception {
        return new ArrayList<>();
    }

    /**
     * Maps the object type, ignoring case, to a MysqlCommon list query with one %s for the
     * database; an unsupported type returns an empty list without a query. Names come from the
     * object_name column in result order.
     */
    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {
        List<String> mapObjectList = new ArrayList<>();
        String dbName = getDBName(dataSourceInfo);
        String selectSQL;
        switch (dataType.toLowerCase()) {
            case "table":
                selectSQL = MysqlCommon.SQL_GETTABLES;
                break;
            case "view":
                selectSQL = MysqlCommon.SQL_GETVIEWS;
                break;
            case "function":
                selectSQL = MysqlCommon.SQL_GETFUNCTIONS;
                break;
            case "procedure":
                selectSQL = MysqlCommon.SQL_GETPROCEDURES;
                break;
            case "trigger":
                selectSQL = MysqlCommon.SQL_GETTRIGGERS;
                break;
            case "index":
                selectSQL = MysqlCommon.SQL_GETINDEXS;
                break;
            default:
                return mapObjectList;
        }
        selectSQL = String.format(selectSQL, SQLParse.formatSQLString(dbName));
        Connection connection = getConnection(dataSourceInfo);
        try {
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
            for (Map map : lstObjects) {
                String objectName = (String) map.get("object_name");
                // the index list has a row per index column
                if (!mapObjectList.contains(objectName)) {
                    mapObjectList.add(objectName);
                }
            }
        } catch (Exception ex) {
            // Only table listing has a fallback: SQL_GETTABLES_BACKUP takes the backtick-quoted
            // database, and its single result column is read. Other types log the SQL and rethrow
            // unchecked.
            if (!"table".equalsIgnoreCase(dataType)) {
                log.error("Get " + dataType + " list failed." + selectSQL);
                throw new RuntimeException(ex);
            }
            String showTablesSQL = String.format(MysqlCommon.SQL_GETTABLES_BACKUP, formatObject(dbName));
            for (Object tableName : JDBCExecutor.executeQuerySQL_internal_1_Column(connection, showTablesSQL, false)) {
                mapObjectList.add(tableName.toString());
            }
        }
        return mapObjectList;
    }

    // column rows of information_schema; GENERATION_EXPRESSION exists from 5.7.6
    private List<Map> queryColumns(Map dataSourceInfo, Connection connection, String dbName, String tableName) throws Exception {
        // useNewer comes from comparing the server version with MYSQL_CHECK_VERSION_5_7_6; both
        // templates take the database and table name.
        boolean useNewer = isVersionAtLeast(getDbVersion(dataSourceInfo, connection), MysqlCommon.MYSQL_CHECK_VERSION_5_7_6);
        return queryWithFallback(connection, useNewer,
                String.format(MysqlCommon.SQL_GETCOLUMNS_B57, SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(tableName)),
                String.format(MysqlCommon.SQL_GETCOLUMNS, SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(tableName)));
    }

    /**
     * Column rows from information_schema through queryColumns. If that throws SQLException, the
     * backup statement runs on `db`.`table`, and its rows, keyed by that statement's own labels,
     * are returned instead.
     */
    @Override
    public List<Map> getTableColumns(Map dataSourceInfo, String tableName) throws Exception {
        String dbName = getDBName(dataSourceInfo);
        Connection connection = getConnection(dataSourceInfo);
        try {
            return queryColumns(dataSourceInfo, connection, dbName, tableName);
        } catch (SQLException ex) {
            log.warn("Get columns from information_schema failed: {}", ex.getMessage());
            String describeSQL = String.format(MysqlCommon.SQL_GETCOLUMNS_BACKUP, getFullTable(dbName, null, tableName));
            return JDBCExecutor.executeQuerySQL_internal(connection, describeSQL, false);
        }
    }

    /**
     * Shapes each column row into colName, quoteColName, colType, colDesp and tableName by reading
     * COLUMN_NAME, COLUMN_TYPE and COLUMN_COMMENT, and a COLUMN_KEY of PRI adds colKey=key. The
     * table comment, read once with SQL_GETPROPERTY_TABLE, is copied into every row when
     * non-empty.
     */
    @Override
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
        List<Map> valueList = getTableColumns(dataSourceInfo, objectId);
        Map tableProperties = getObjectProperties(dataSourceInfo, MysqlCommon.SQL_GETPROPERTY_TABLE, objectId);
        List resultList = new ArrayList<>();
        for (Map value : valueList) {
            String columnName = value.get(MysqlCommon.COLUMN_NAME).toString();
            Map map = new HashMap();
            map.put("colName", columnName);
            map.put("quoteColName", convertTableShow(columnName));
            map.put("colType", value.get("COLUMN_TYPE"));
            map.put("colDesp", value.get("COLUMN_COMMENT"));
            if ("PRI".equals(value.get("COLUMN_KEY"))) {
                map.put("colKey", "key");
            }
            map.put("tableName", objectId);
            if (DataHandler.isNotEmpty(tableProperties.get("table_comment"))) {
                map.put("tableDescription", tableProperties.get("table_comment"));
            }
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * Collects the names of tables, views, functions, procedures and databases, then fetches every
     * column of the database in a single query rather than one per table. If that query fails, the
     * error is logged and both column maps stay empty, but the name lists are still returned.
     */
    @Override
    public Map<String, Object> getDBAllForSqlTips(Map dataSourceInfo) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        List<String> tableList = getObjectsAnyway(dataSourceInfo, "table");
        List<String> viewList = getObjectsAnyway(dataSourceInfo, "view");
        List<String> functionList = getObjectsAnyway(dataSourceInfo, "function");
        List<String> procedureList = getObjectsAnyway(dataSourceInfo, "procedure");
        List<String> databaseList = getDBListAnyway(dataSourceInfo);

        Map<String, Object> columnsForTable = new HashMap<>();
        Map<String, Object> columnsForView = new HashMap<>();
        try {
            String selectSQL = String.format(MysqlCommon.SQL_SIMPLY_GETCOLUMNS, SQLParse.formatSQLString(getDBName(dataSourceInfo)));
            List<Map> allColumns = JDBCExecutor.executeQuerySQL_internal(getConnection(dataSourceInfo), selectSQL, false);
            // columns grouped by their table, without the table name
            Map<String, List<Map>> columnsByTable = new HashMap<>();
            // Each row carries its table name under t, and removing it before grouping leaves only
            // the column fields; for example rows {t:a,...}, {t:a,...}, {t:b,...} give a two
            // columns and b one.
            for (Map column : allColumns) {
                String tableName = (String) column.remove("t");
                columnsByTable.computeIfAbsent(tableName, k -> new ArrayList<>()).add(column);
            }
            // Tables and views with no column rows still get an entry with an empty list, and the
            // null checks cover the lists from getObjectsAnyway.
            if (tableList != null) {
                for (String tableName : tableList) {
                    columnsForTable.put(tableName, columnsByTable.getOrDefault(tableName, new ArrayList<>()));
                }
            }
            if (viewList != null) {
                for (String viewName : viewList) {
                    columnsForView.put(viewName, columnsByTable.getOrDefault(viewName, new ArrayList<>()));
                }
            }
        } catch (Exception ex) {
            log.error("getColumnsAnyway error, database is: {}, error message is: {}", getDBName(dataSourceInfo), ex.getMessage());
        }
        map.put("table_column", columnsForTable);
        map.put("view_column", columnsForView);
        map.put("table", tableList);
        map.put("view", viewList);
        map.put("function", functionList);
        map.put("procedure", procedureList);
        map.put("database", databaseList);
        return map;
    }

    /**
     * Each supported type picks its property SQL and fills details for one subtype, compared
     * ignoring case. An unknown subtype leaves details empty, and an unknown type, including
     * index, throws before any query. properties is the first row of the property SQL and is added
     * only when isObjectProperty is set.
     */
    @Override
    public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapDetails = new LinkedHashMap<>();
        Map mapAllDetails = new LinkedHashMap();
        String propertySQL;
        switch (dataType.toLowerCase()) {
            case "table":
                propertySQL = MysqlCommon.SQL_GETPROPERTY_TABLE;
                putTableDetails(mapDetails, dataSourceInfo, objectName, subtype);
                break;
            case "view":
                propertySQL = MysqlCommon.SQL_GETPROPERTY_VIEW;
                if (MysqlCommon.COLUMNS.equalsIgnoreCase(subtype)) {
                    mapDetails.put(MysqlCommon.COLUMNS, getTableColumns(dataSourceInfo, objectName));
                } else if (MysqlCommon.SOURCE.equalsIgnoreCase(subtype) || MysqlCommon.DDL.equalsIgnoreCase(subtype)) {
                    mapDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.VIEW.getType(), objectName));
                }
                break;
            case "function":
                propertySQL = MysqlCommon.SQL_GETPROPERTY_FUNCTION;
                if (MysqlCommon.PARAMETERS.equalsIgnoreCase(subtype)) {
                    mapDetails.put(MysqlCommon.PARAMETERS, queryObjectRows(dataSourceInfo, MysqlCommon.SQL_GETFUNCTION_COLUMNS, objectName));
                } else if (MysqlCommon.SOURCE.equalsIgnoreCase(subtype)) {
                    mapDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.FUNCTION.getType(), objectName));
                }
                break;
            case "procedure":
                propertySQL = MysqlCommon.SQL_GETPROPERTY_PROCUDURE;
                if (MysqlCommon.PARAMETERS.equalsIgnoreCase(subtype)) {
                    mapDetails.put(MysqlCommon.PARAMETERS, queryObjectRows(dataSourceInfo, MysqlCommon.SQL_GETPROCUDRE_COLUMNS, objectName));
                } else if (MysqlCommon.SOURCE.equalsIgnoreCase(subtype)) {
                    mapDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.PROCEDURE.getType(), objectName));
                }
                break;
            case "trigger":
                propertySQL = MysqlCommon.SQL_GETPROPERTY_TRIGGER;
                if (MysqlCommon.SOURCE.equalsIgnoreCase(subtype)) {
                    mapDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.TRIGGER.getType(), objectName));
                }
                break;
            default:
                throw new IllegalArgumentException("the data type is illegal:" + dataType);
        }
        if (isObjectProperty) {
            mapAllDetails.put("properties", getObjectProperties(dataSourceInfo, propertySQL, objectName));
        }
        mapAllDetails.put("details", mapDetails);
        return mapAllDetails;
    }

    /**
     * Adds one entry for the table subtype. Constraint and index rows go through
     * DataHandler.combineDataByKey with the constraint or index name and COLUMN_NAME as keys,
     * while foreign keys are combined inside getTableForeignKeys.
     */
    private void putTableDetails(Map<String, Object> mapTableDetails, Map dataSourceInfo, String tableName, String subtype) throws Exception {
        if (MysqlCommon.COLUMNS.equalsIgnoreCase(subtype)) {
            mapTableDetails.put(MysqlCommon.COLUMNS, getTableColumns(dataSourceInfo, tableName));
        } else if (MysqlCommon.CONSTRAINT.equalsIgnoreCase(subtype)) {
            List<Map> lstObjects = getTableConstraints(dataSourceInfo, tableName);
            mapTableDetails.put(MysqlCommon.CONSTRAINT, DataHandler.combineDataByKey(lstObjects, MysqlCommon.CONSTRAINT_NAME, MysqlCommon.COLUMN_NAME));
        } else if (MysqlCommon.FOREIGN_KEY.equalsIgnoreCase(subtype)) {
            mapTableDetails.put(MysqlCommon.FOREIGN_KEY, getTableForeignKeys(dataSourceInfo, tableName));
        } else if (MysqlCommon.INDEXES.equalsIgnoreCase(subtype)) {
            List<Map> lstObjects = queryObjectRows(dataSourceInfo, MysqlCommon.SQL_GETINDEX, tableName);
            mapTableDetails.put(MysqlCommon.INDEXES, DataHandler.combineDataByKey(lstObjects, MysqlCommon.INDEX_NAME, MysqlCommon.COLUMN_NAME));
        } else if (MysqlCommon.TRIGGERS.equalsIgnoreCase(subtype)) {
            mapTableDetails.put(MysqlCommon.TRIGGERS, queryObjectRows(dataSourceInfo, MysqlCommon.SQL_GETTRIGGERS_COLUMNS, tableName));
        } else if (MysqlCommon.PARTITIONS.equalsIgnoreCase(subtype)) {
            // information_schema.PARTITIONS exists from 5.1
            Connection connection = getConnection(dataSourceInfo);
            // Servers below MYSQL_CHECK_VERSION_5_1_0 get an empty list without querying; the
            // version query, if one is needed, uses this connection.
            if (isVersionAtLeast(getDbVersion(dataSourceInfo, connection), MysqlCommon.MYSQL_CHECK_VERSION_5_1_0)) {
                mapTableDetails.put(MysqlCommon.PARTITIONS, queryObjectRows(dataSourceInfo, MysqlCommon.SQL_GETPARTITIONS, tableName));
            } else {
                mapTableDetails.put(MysqlCommon.PARTITIONS, new ArrayList<>());
            }
        } else if (MysqlCommon.STATISTICS.equalsIgnoreCase(subtype)) {
            mapTableDetails.put(MysqlCommon.STATISTICS, getTableStatistics(dataSourceInfo, tableName));
        } else if (MysqlCommon.DDL.equalsIgnoreCase(subtype)) {
            mapTableDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.TABLE.getType(), tableName));
        }
    }

    // primary and unique key rows, one per column
    private List<Map> getTableConstraints(Map dataSourceInfo, String tableName) throws Exception {
        String dbName = getDBName(dataSourceInfo);
        Connection connection = getConnection(dataSourceInfo);
        // Servers at or above MYSQL_CHECK_VERSION try the _B80 template first; older servers, or a
        // SQLException from that template, use SQL_GETCONSTRAINS.
        boolean useNewer = isVersionAtLeast(getDbVersion(dataSourceInfo, connection), MysqlCommon.MYSQL_CHECK_VERSION);
        return queryWithFallback(connection, useNewer,
                String.format(MysqlCommon.SQL_GETCONSTRAINS_B80, SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(tableName)),
                String.format(MysqlCommon.SQL_GETCONSTRAINS, SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(tableName)));
    }

    /**
     * Foreign key rows, with servers at or above MYSQL_CHECK_VERSION_5_1_16 trying the _B51
     * template first, then combined by constraint name and COLUMN_NAME.
     */
    private List<Map> getTableForeignKeys(Map dataSourceInfo, String tableName) throws Exception {
        String dbName = getDBName(dataSourceInfo);
        Connection connection = getConnection(dataSourceInfo);
        boolean useNewer = isVersionAtLeast(getDbVersion(dataSourceInfo, connection), MysqlCommon.MYSQL_CHECK_VERSION_5_1_16);
        List<Map> lstObjects = queryWithFallback(connection, useNewer,
                String.format(MysqlCommon.SQL_GETFOREIGNKEY_B51, SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(tableName)),
                String.format(MysqlCommon.SQL_GETFOREIGNKEY, SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(tableName)));
        return DataHandler.combineDataByKey(lstObjects, MysqlCommon.CONSTRAINT_NAME, MysqlCommon.COLUMN_NAME);
    }

    /**
     * Turns the first statistics row into name/value rows in the order of
     * MysqlCommon.TUPLE_STATISTICS. For example a row {x: 5, y: 7} with names x and y gives
     * [{name: x, value: 5}, {name: y, value: 7}]. A missing column gives a null value, and no row
     * gives an empty list.
     */
    private List<Map> getTableStatistics(Map dataSourceInfo, String tableName) throws Exception {
        List<Map> lstObjects = queryObjectRows(dataSourceInfo, MysqlCommon.SQL_GETTABLE_STATISTICS, tableName);
        List<Map> returnObjects = new ArrayList<>();
        if (lstObjects.size() > 0) {
            Map mapTemp = lstObjects.get(0);
            for (String strColumn : MysqlCommon.TUPLE_STATISTICS) {
                Map rowValue = new LinkedHashMap();
                rowValue.put("name", strColumn);
                rowValue.put("value", mapTemp.get(strColumn));
                returnObjects.add(rowValue);
            }
        }
        return returnObjects;
    }

    @Override
    public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        String headerENValue;
        // The header is DDL for table in any case and Source for every other type; the value is a
        // one-element list holding a one-entry map.
        if ("table".equalsIgnoreCase(dataType)) {
            headerENValue = MysqlCommon.DDL;
        } else {
            headerENValue = MysqlCommon.SOURCE;
        }
        Map mapObjectDDL = new LinkedHashMap();
        Map<String, String> createObject = new HashMap<>();
        createObject.put(headerENValue, getDDLString(dataSourceInfo, dataType, objectName));
        mapObjectDDL.put(headerENValue, Arrays.asList(createObject));
        return mapObjectDDL;
    }

    @Override
    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        // Chooses the result column label for the type, ignoring case, then runs SQL_GETDDL with
        // the lower-case type and `db`.`name`. Only the first row's label column is returned, no
        // row gives an empty string, and unsupported types throw before any query.
        String columnLabel;
        switch (dataType.toLowerCase()) {
            case "table":
                columnLabel = MysqlCommon.DDL_TABLE;
                break;
            case "view":
                columnLabel = MysqlCommon.DDL_VIEW;
                break;
            case "function":
                columnLabel = MysqlCommon.DDL_FUNCTION;
                break;
            case "procedure":
                columnLabel = MysqlCommon.DDL_PROCEDURE;
                break;
            case "trigger":
                columnLabel = MysqlCommon.DDL_TRIGGER;
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }
        String selectObjectDDLSQL = String.format(MysqlCommon.SQL_GETDDL, dataType.toLowerCase(),
                getFullTable(getDBName(dataSourceInfo), null, objectName));
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
        String resultDDL = "";
        if (lstObjects.size() > 0) {
            resultDDL = (String) lstObjects.get(0).get(columnLabel);
        }
        return resultDDL;
    }

    @Override
    public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum, Consumer<String> consumer) throws Exception {
        // Builds SELECT * FROM the qualified table, adds ' WHERE ' and the where text as given
        // when it is non-empty, and ends with LIMIT countNum; the consumer sees the exact SQL
        // before it runs.
        String sampleSQL = "SELECT * FROM " + getFullTable(getDBName(dataSourceInfo), null, tableName);
        if (DataHandler.isNotEmpty(where)) {
            sampleSQL += " WHERE " + where;
        }
        sampleSQL += " LIMIT " + countNum;
        if (consumer != null) {
            consumer.accept(sampleSQL);
        }
        return getSampleDataInfo(dataSourceInfo, sampleSQL, countNum, tableName);
    }

    @Override
    public String getTablePrimaryColumnsSQL(Map dataSourceInfo, String objectName) throws Exception {
        // Returns SQL only: the database and object name are passed through
        // SQLParse.formatSQLString and substituted into SQL_GETPRIMARYKEY_COLUMNS.
        return String.format(MysqlCommon.SQL_GETPRIMARYKEY_COLUMNS, SQLParse.formatSQLString(getDBName(dataSourceInfo)), SQLParse.formatSQLString(objectName));
    }

    @Override
    public Map getObjectGenerateSql(Map dataSourceInfo, String dbName, String schemaName, String dataType, String objectName, String option, Boolean withComment) throws Exception {
        // Dispatches on option, ignoring case, and returns a one-entry map keyed by the lower-case
        // option; ddl reuses getDDLString with dataType.
        Map generateSQLResult = new HashMap<>();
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

    @Override
    public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        // Maps COLUMN_NAME to COLUMN_TYPE in query order, using the caller's connection and dbName
        // rather than getConnection and getDBName.
        Map<String, String> map = new LinkedHashMap<>();
        for (Map column : queryColumns(dataSourceInfo, connection, dbName, tableName)) {
            map.put((String) column.get(MysqlCommon.COLUMN_NAME), (String) column.get("COLUMN_TYPE"));
        }
        return map;
    }

    @Override
    public Map<String, Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        // Same query as column2TypeMap, with each name mapped to its full column row.
        Map<String, Map> map = new LinkedHashMap<>();
        for (Map column : queryColumns(dataSourceInfo, connection, dbName, tableName)) {
            map.put((String) column.get(MysqlCommon.COLUMN_NAME), column);
        }
        return map;
    }

    @Override
    public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception {
        // One entry for the table holding the first property row; no row gives an empty map.
        Map<String, Map> map = new LinkedHashMap<>();
        List<Map> lstObjects = queryObjectRows(dataSourceInfo, MysqlCommon.SQL_GETPROPERTY_TABLE, tableName);
        if (lstObjects.size() > 0) {
            map.put(tableName, lstObjects.get(0));
        }
        return map;
    }

    @Override
    public Map<String, Map> constraint2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
        // Constraint rows are combined by constraint name, have TABLE_NAME removed and are keyed
        // by the combined row's COLUMN_NAME value; entries sharing a key keep the last one.
        Map<String, Map> map = new LinkedHashMap<>();
        List<Map> lstObjects = DataHandler.combineDataByKey(getTableConstraints(dataSourceInfo, tableName),
                MysqlCommon.CONSTRAINT_NAME, MysqlCommon.COLUMN_NAME);
        for (Map lstObject : lstObjects) {
            lstObject.remove("TABLE_NAME");
            map.put((String) lstObject.get(MysqlCommon.COLUMN_NAME), lstObject);
        }
        return map;
    }

    @Override
    public Map<String, Map> Index2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
        // Index rows are combined by INDEX_NAME, have TABLE_NAME removed and are keyed by index
        // name.
        Map<String, Map> map = new LinkedHashMap<>();
        List<Map> lstObjects = DataHandler.combineDataByKey(queryObjectRows(dataSourceInfo, MysqlCommon.SQL_GETINDEX, tableName),
                MysqlCommon.INDEX_NAME, MysqlCommon.COLUMN_NAME);
        for (Map lstObject : lstObjects) {
            lstObject.remove("TABLE_NAME");
            map.put((String) lstObject.get(MysqlCommon.INDEX_NAME), lstObject);
        }
        return map;
    }

    @Override
    public List<Map> getUserInfoList(Map datasourceInfo) {
        // Runs SQL_USERS through JDBCExecutor with the last flag set to true, unlike the metadata
        // queries; any checked failure is rethrown as RuntimeException.
        try {
            Connection connection = getConnection(datasourceInfo);
            return JDBCExecutor.executeQuerySQL_internal(connection, MysqlCommon.SQL_USERS, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Map> getSessions(Map datasourceInfo) {
        // Same pattern as getUserInfoList, for the process list.
        try {
            Connection connection = getConnection(datasourceInfo);
            return JDBCExecutor.executeQuerySQL_internal(connection, MysqlCommon.SQL_PROCESSLIST, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Map> getLocks(Map datasourceInfo) {
        // The connection is handed to JDBCExecutor.release in finally, whether the lock query
        // succeeds or fails.
        Connection connection = null;
        try {
            connection = getConnection(datasourceInfo);
            // performance_schema.data_locks exists in MySQL 8 only, MariaDB keeps INNODB_LOCKS
            String dbVersion = getDbVersion(datasourceInfo, connection);
            // Version numbers alone cannot tell the servers apart: '10.11.19-MariaDB' parses as
            // 10.11.19, which is at least 8, so the MariaDB check keeps such servers on the older
            // lock query, while MySQL 8.0.36 uses the newer one.
            boolean useNewer = !dbVersion.contains("MariaDB") && isVersionAtLeast(dbVersion, "8");
            return queryWithFallback(connection, useNewer, MysqlCommon.SQL_LOCKS_8_V_UP, MysqlCommon.SQL_LOCKS_8_V_DOWN);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            JDBCExecutor.release(null, null, connection, true);
        }
    }

    @Override
    public Integer getColumnType(String checkType) {
        // Delegates to MysqlDataType; its subtype codes are the ones tested in the switches of the
        // value conversion methods below.
        return MysqlDataType.getColumnType(checkType);
    }

    @Override
    public Integer getColumnSubType(String checkType) {
        return MysqlDataType.getColumnSubType(checkType);
    }

    @Override
    public String formatObject(String objectName) {
        // Wraps the name in backticks as given.
        return "`" + objectName + "`";
    }

    @Override
    public String getFullTable(String dbName, String schema, String tableName) {
        // A blank dbName gives just `table`, so sample queries and DDL then resolve against the
        // connection's current database.
        if (StringUtils.isBlank(dbName)) {
            return "`" + tableName + "`";
        }
        return "`" + dbName + "`.`" + tableName + "`";
    }

    @Override
    public String getSimpleTable(String schema, String tableName) {
        return "`" + tableName + "`";
    }

    // the server's internal geometry value: a 4-byte SRID (0) followed by little-endian WKB
    private static byte[] toGeometryBytes(String wkt) throws ParseException {
        // Writes the geometry as 2D little-endian WKB. The new array starts zeroed, so copying the
        // WKB to offset 4 leaves the four SRID bytes at 0; a point, for example, is 21 bytes of
        // WKB and 25 bytes in total.
        byte[] wkb = new WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN).write(new WKTReader().read(wkt));
        byte[] bytes = new byte[wkb.length + 4];
        System.arraycopy(wkb, 0, bytes, 4, wkb.length);
        return bytes;
    }

    /**
     * Inverse of toGeometryBytes: skips the four SRID bytes, parses the rest as WKB and returns
     * WKT; SQL NULL gives null, and an unreadable value becomes SQLException.
     */
    private static String getGeometryText(ResultSet resultSet, int i) throws SQLException {
        byte[] bytes = resultSet.getBytes(i);
        if (bytes == null) {
            return null;
        }
        try {
            return new WKBReader().read(Arrays.copyOfRange(bytes, 4, bytes.length)).toText();
        } catch (ParseException e) {
            throw new SQLException("Cannot read geometry value", e);
        }
    }

    @Override
    public void generateColumnData(PreparedStatement preparedStatement, Integer columnType, String columnRealType, int index, int rowNumber, int totalNumber, long minValue, long maxValue) throws Exception {
        // Binds one random value for the parameter, choosing the setter from columnType and the
        // subtype of columnRealType; rowNumber, totalNumber, minValue and maxValue only reach the
        // float and generic integer generators. Unknown column types bind NULL.
        int intSubType = MysqlDataType.getColumnSubType(columnRealType);
        switch (columnType) {
            case 1:
                preparedStatement.setString(index, generateCharString(columnRealType));
                break;
            case 2:
                preparedStatement.setFloat(index, generateFloatData(columnRealType, rowNumber, totalNumber, minValue, maxValue));
                break;
            case 3:
                long nowTime = generateDateData();
                // One generated time in milliseconds serves every temporal subtype: 301 binds it
                // as a date, 302 as a time, and 303 and 304 as a timestamp.
                if (intSubType == 301) {
                    preparedStatement.setDate(index, new Date(nowTime));
                } else if (intSubType == 302) {
                    preparedStatement.setTime(index, new Time(nowTime));
                } else if (intSubType == 303 || intSubType == 304) {
                    preparedStatement.setTimestamp(index, new Timestamp(nowTime));
                } else {
                    // year: 1901 to 2155
                    preparedStatement.setInt(index, 1901 + rng.nextInt(255));
                }
                break;
            case 4:
                // nextInt bounds are exclusive, so 401 gets 0 to 126, 402 gets 0 to 32766 and 403
                // gets 0 to 8388606; other integer subtypes use generateIntegerData with the row
                // range.
                if (intSubType == 401) {
                    preparedStatement.setShort(index, (short) rng.nextInt(127));
                } else if (intSubType == 402) {
                    preparedStatement.setShort(index, (short) rng.nextInt(32767));
                } else if (intSubType == 403) {
                    preparedStatement.setInt(index, rng.nextInt(8388607));
                } else {
                    preparedStatement.setLong(index, generateIntegerData(rowNumber, totalNumber, minValue, maxValue));
                }
                break;
            case 5:
                // 501 gets a random JSON string, 502 one value from the type's enum list, and
                // every other subtype in this group a set value, each built by a CharacterUtil or
                // MysqlCommon helper.
                if (intSubType == 501) {
                    preparedStatement.setString(index, CharacterUtil.getRandomJson(2));
                } else if (intSubType == 502) {
                    preparedStatement.setString(index, MysqlCommon.getRandomEnumString(columnRealType));
                } else {
                    preparedStatement.setString(index, MysqlCommon.getRandomSetString(columnRealType));
                }
                break;
            case 6:
                // Subtypes up to 606 get random bytes, while higher ones are text and reuse
                // generateCharString.
                if (intSubType <= 606) {
                    // binary and blob: at most the declared length
                    preparedStatement.setBytes(index, CharacterUtil.getRandomBytes(getNumberLength(columnRealType)).getBytes());
                } else {
                    preparedStatement.setString(index, generateCharString(columnRealType));
                }
                break;
            case 7:
                String wkt;
                // Each geometry subtype picks a random WKT shape: 701 and 702 both a point, and
                // any subtype past 707 a geometry collection. The shape is bound in the server's
                // internal format from toGeometryBytes.
                if (intSubType == 701 || intSubType == 702) {
                    wkt = MysqlCommon.getRandomPoint();
                } else if (intSubType == 703) {
                    wkt = MysqlCommon.getRandomLineString();
                } else if (intSubType == 704) {
                    wkt = MysqlCommon.getRandomPolygon();
                } else if (intSubType == 705) {
                    wkt = MysqlCommon.getRandomMultiPoint();
                } else if (intSubType == 706) {
                    wkt = MysqlCommon.getRandomMultiLineString();
                } else if (intSubType == 707) {
                    wkt = MysqlCommon.getRandomMultiPolygon();
                } else {
                    wkt = MysqlCommon.getRandomGeomCollection();
                }
                preparedStatement.setBytes(index, toGeometryBytes(wkt));
                break;
            case 8:
                // bit(n): a value of n bits
                int bitLength = getNumberLength(columnRealType);
                // Clearing the sign bit gives a non-negative long, and masking keeps the low n
                // bits, so bit(5) gives 0 to 31. From 63 bits on the mask is skipped because 1L <<
                // 63 would overflow, and the value stays within 63 bits.
                long bits = rng.nextLong() & Long.MAX_VALUE;
                if (bitLength < 63) {
                    bits = bits & ((1L << bitLength) - 1);
                }
                preparedStatement.setLong(index, bits);
                break;
            default:
                preparedStatement.setObject(index, null);
                break;
        }
    }

    @Override
    public void importData(PreparedStatement ps, Integer columnType, String columnRealType, int parameterIndex, String data) throws Exception {
        // Binds one imported text value; types not handled here, and integer values outside the
        // subtype-405 case, go to the inherited importData.
        int subType = MysqlDataType.getColumnSubType(columnRealType);
        switch (columnType) {
            case 3:
                // as text, so that the driver does not shift it between the JVM and the server time zone
                if (StringUtils.isBlank(data)) {
                    // Blank text binds SQL NULL.
                    ps.setObject(parameterIndex, null);
                } else {
                    ps.setString(parameterIndex, data);
                }
                break;
            case 4:
                // Non-blank subtype 405 text is bound as a string, so values above Long.MAX_VALUE
                // such as 18446744073709551615 reach the server intact; blank 405 values go to the
                // inherited method.
                if (subType == 405 && !StringUtils.isBlank(data)) {
                    // unsigned bigint values may exceed the long range
                    ps.setString(parameterIndex, data);
                } else {
                    super.importData(ps, columnType, columnRealType, parameterIndex, data);
                }
                break;
            case 5:
                // This group is bound as text unchanged, blank values included.
                ps.setString(parameterIndex, data);
                break;
            case 6:
                // Above 606 the column is text. Binary subtypes get the string's bytes in the
                // platform default charset, and blank text binds NULL.
                if (subType > 606) {
                    ps.setString(parameterIndex, data);
                } else if (StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                } else {
                    ps.setBytes(parameterIndex, data.getBytes());
                }
                break;
            case 7:
                if (StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                } else {
                    // Non-blank text is read as WKT and converted with toGeometryBytes, so a
                    // malformed value throws ParseException.
                    ps.setBytes(parameterIndex, toGeometryBytes(data));
                }
                break;
            case 8:
                // Blank text binds NULL. b'0101' is parsed in base 2 to 5, any other text is
                // parsed as decimal, and either form may throw NumberFormatException.
                if (StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                } else if (data.startsWith("b'") && data.endsWith("'")) {
                    // bit literal b'0101'
                    ps.setLong(parameterIndex, Long.parseLong(data.substring(2, data.length() - 1), 2));
                } else {
                    // the number that the export writes
                    ps.setLong(parameterIndex, Long.parseLong(data));
                }
                break;
            default:
                super.importData(ps, columnType, columnRealType, parameterIndex, data);
                break;
        }
    }

    @Override
    public Object getValueByType(ResultSet resultSet, int i, Map<Integer, Integer> mapColumnType, Map<Integer, Integer> mapColumnSubType, int exportType) throws SQLException {
        // The type maps are keyed by column index; geometry, subtypes 305 and 801, and subtype 405
        // are read here, and all others go to the inherited method.
        Integer numType = mapColumnType.get(i);
        Integer numSubType = mapColumnSubType.get(i);
        // Geometry columns export as WKT text from getGeometryText.
        if (numType == 7) {
            return getGeometryText(resultSet, i);
        }
        // getObject is checked first because getLong returns 0 for SQL NULL, which would turn NULL
        // into a real value.
        if (numSubType == 305 || numSubType == 801) {
            // year reads as a date and bit as bytes otherwise
            return resultSet.getObject(i) == null ? null : resultSet.getLong(i);
        }
        if (numSubType == 405) {
            // Long, or BigInteger for unsigned values beyond the long range
            return resultSet.getObject(i);
        }
        return super.getValueByType(resultSet, i, mapColumnType, mapColumnSubType, exportType);
    }

    @Override
    public Object getInsertValueByType(ResultSet resultSet, int i, Map<Integer, Integer> mapColumnType, Map<Integer, Integer> mapColumnSubType) throws SQLException {
        // Values for generated INSERT statements: geometry becomes an expression such as
        // ST_GeomFromText('POINT (1 2)'), and NULL geometry returns null.
        Integer numType = mapColumnType.get(i);
        Integer numSubType = mapColumnSubType.get(i);
        if (numType == 7) {
            String wkt = getGeometryText(resultSet, i);
            return wkt == null ? null : "ST_GeomFromText('" + wkt + "')";
        }
        // These subtypes reuse getValueByType with exportType 1, so inserts get the same Long or
        // raw values as exports.
        if (numSubType == 305 || numSubType == 405 || numSubType == 801) {
            return getValueByType(resultSet, i, mapColumnType, mapColumnSubType, 1);
        }
        return super.getInsertValueByType(resultSet, i, mapColumnType, mapColumnSubType);
    }

    /**
     * Backslashes are doubled before the inherited formatting runs, so a\b becomes a\\b, and null
     * stays null.
     */
    @Override
    public String formatInsertString(String inputString) {
        // a backslash in a MySQL string literal starts an escape
        return inputString == null ? null : super.formatInsertString(inputString.replace("\\", "\\\\"));
    }
}
