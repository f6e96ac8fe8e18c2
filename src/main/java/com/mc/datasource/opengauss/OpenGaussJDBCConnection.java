/*
 * Opens openGauss connections without a pool by loading a JDBC driver class from a
 * version-specific jar and connecting it to jdbc:<simple name>://ip:port/db?currentSchema=schema.
 * getConnectionNotConnPool gets the URL and properties from getRealConnStringAndProperties, which
 * encodes the database and schema names and passes the URL to the inherited getConnProperties. It
 * then places user and password above those properties and connects. buildJdbcUrlAndProp appends
 * only caller-given connection parameters to the URL and copies driver parameters into Properties,
 * adding no defaults. getRealTableSpace maps a tablespace number to a name; the remaining methods
 * forward to the PostgreSQL parent.
 */
package com.mc.datasource.opengauss;

import com.alibaba.fastjson.JSONObject;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.datasource.annotation.DatasourceType;
import com.mc.datasource.postgresql.PostgreSQLJDBCConnection;
import com.mc.utils.ClassLoaderManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Driver;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as the "opengauss" datasource type on top of the PostgreSQL implementation.
 */
@DatasourceType("opengauss")
public class OpenGaussJDBCConnection extends PostgreSQLJDBCConnection implements JDBCConnectionI {
    private static final Logger log = LoggerFactory.getLogger(OpenGaussJDBCConnection.class);

    /**
     * Follows the same steps as the OceanBase class, but uses the OPENGAUSS enum entry for the
     * default driver version and the jar type. The returned connection is not kept, so closing it
     * is up to the caller.
     */
    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
        Pair<String, Properties> realConnStringAndProperties = getRealConnStringAndProperties(dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();

        // Missing credentials become "" because Properties, being a Hashtable, throws on null
        // values.
        String username = dataSourceInfo.get("username") == null ? "" : dataSourceInfo.get("username").toString();
        String password = dataSourceInfo.get("password") == null ? "" : dataSourceInfo.get("password").toString();
        // Properties built from the URL serve as getProperty defaults, and the user and password
        // stored directly take precedence over them.
        Properties properties = new Properties(jdbcProperties);
        properties.put("user", username);
        properties.put("password", password);
        String selectVersion = (String)dataSourceInfo.get("select_version");
        if (StringUtils.isBlank(selectVersion)) {
            selectVersion = JdbcDriverClassEnum.OPENGAUSS.getDriverVersion();
        }

        // select_class is required; a missing entry throws NullPointerException here.
        String selectClass = dataSourceInfo.get("select_class").toString();
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.OPENGAUSS.getType(), selectVersion);
        // The per-version class loader lets each datasource use its own driver jar; the Driver
        // check rejects any other class before it is instantiated.
        Class<?> driverClass = classLoader.loadClass(selectClass);
        if (!Driver.class.isAssignableFrom(driverClass)) {
            throw new IllegalArgumentException("Not a JDBC driver class: " + selectClass);
        }
        Driver driver = (Driver) driverClass.newInstance();

        // Driver.connect is called directly because DriverManager cannot see a driver that only
        // this loader knows; a null from a driver that rejects the URL is passed back as it is.
        Connection conn = driver.connect(jdbcString, properties);
        return conn;
    }
    private Pair<String, Properties> getRealConnStringAndProperties(Map dataSourceInfo) {
        String jdbcString = "";
        String connName = getDBName(dataSourceInfo);
        Object objDBName = getSchemaName(dataSourceInfo);
        // A null result from getSchemaName defaults the schema to "public".
        String currentSchema = objDBName != null ? objDBName.toString() : "public";

        try {
            // Both names are URL-encoded so spaces or "&" cannot break the path or query, e.g.
            // schema "a&b" becomes "a%26b"; the catch only logs, since UTF-8 is always available.
            connName = URLEncoder.encode(connName, "utf-8");
            currentSchema = URLEncoder.encode(currentSchema, "utf-8");
        } catch (UnsupportedEncodingException e) {
            log.error("getRealConnStringAndProperties error, errorMessage: ", e);
        }

        // ip and port are read straight from the map with toString, so if either is missing a
        // NullPointerException is thrown.
        String ip_port = dataSourceInfo.get("ip").toString() + ":" + dataSourceInfo.get("port").toString();

        // The scheme uses the enum entry's getSimpleName(), not getType() as used for the jar. For
        // example, database "mydb" with no schema gives jdbc:<simple
        // name>://host:5432/mydb?currentSchema=public.
        jdbcString = "jdbc:" + JdbcDriverClassEnum.OPENGAUSS.getSimpleName() +  "://" + ip_port + "/" + connName + "?currentSchema=" + currentSchema;
        return getConnProperties(jdbcString, dataSourceInfo);
    }
    /**
     * defaultMap is never read here, so no charset, timezone or SSL defaults are added to the URL.
     */
    @Override
    public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString, Map<String, String> defaultMap,
                                                        Map<String, String> connPropertieMap, Map<String, String> driverPropertieMap) {
        Properties properties = new Properties();
        StringBuilder connStringBuilder = new StringBuilder();
        if (connPropertieMap != null) {
            connPropertieMap.forEach((key, value) -> {
                // Blank values are skipped; other values are URL-encoded, while keys are appended
                // as they are.
                if (!StringUtils.isBlank(value)) {
                    try {
                        connStringBuilder.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
                    } catch (Exception e) {
                        log.error("buildJdbcUrlAndProp error, errorMessage: ", e);
                    }
                }
            });
        }

        String connStr = connStringBuilder.toString();
        // The trailing "&" is trimmed; a null or all-blank map leaves connStr empty, and the URL
        // is returned unchanged.
        if (connStr.endsWith("&")) {
            connStr = connStr.substring(0, connStr.length() - 1);
        }
        if (!StringUtils.isBlank(connStr)) {
            // A URL that already has a query, such as the currentSchema one built above, gets
            // further pairs after "&"; otherwise "?" starts the query. For example, {ssl=true}
            // turns ...?currentSchema=public into ...?currentSchema=public&ssl=true.
            if (jdbcString.contains("?")) {
                jdbcString += "&" + connStr;
            } else {
                jdbcString += "?" + connStr;
            }
        }

        // Driver parameters go only into Properties, not into the URL, and blank values are
        // dropped.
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
    public String getRealTableSpace(Long numTableSpace) {
        // A null or zero number gives pg_default; any other value, e.g. 5, gives pg_global.
        String tableSpace = "pg_default";
        if (numTableSpace != null && !numTableSpace.equals(0L)) {
            tableSpace = "pg_global";
        }
        return tableSpace;
    }

    /**
     * This override and every one below it pass their arguments unchanged to the PostgreSQL
     * parent, so openGauss metadata, DDL, sample data, batch execution, users, sessions and locks
     * behave exactly as they do for PostgreSQL.
     */
    @Override
    public List<String> getDBList(Map datasourceInfo) throws Exception {
        return super.getDBList(datasourceInfo);
    }

    @Override
    public List<String> getSchemaList(Map datasourceInfo) throws Exception {
        return super.getSchemaList(datasourceInfo);
    }

    @Override
    public Map<String, Object> getPostgreSQLTableInfo(Map dataSourceInfo, String objectId) {
        return super.getPostgreSQLTableInfo(dataSourceInfo, objectId);
    }

    @Override
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
        return super.getTableColumsForInfoQuery(dataSourceInfo, objectId, dataType);
    }

    @Override
    public Map<String, Object> getPostgreSQLObjectProperties(Map dataSourceInfo, String objectName, String dataType) throws Exception {
        return super.getPostgreSQLObjectProperties(dataSourceInfo, objectName, dataType);
    }

    @Override
    public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        return super.getObjectDDL(dataSourceInfo, dataType, objectName);
    }

    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {
        return super.getObjects(dataSourceInfo, dataType);
    }

    @Override
    public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty) throws Exception {
        return super.getObjectAllDetails(dataSourceInfo, dataType, objectName, subtype, isObjectProperty);
    }

    @Override
    public List<Map> getTableColumns(Map dataSourceInfo, String tableName) throws Exception {
        return super.getTableColumns(dataSourceInfo, tableName);
    }

    @Override
    public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        return super.column2TypeMap(dataSourceInfo, connection, dbName, schemaName, tableName, isClosed);
    }

    @Override
    public Map<String, Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        return super.column2ObjectMap(dataSourceInfo, connection, dbName, schemaName, tableName, isClosed);
    }

    @Override
    public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception {
        return super.tableProperty2objectMap(dataSourceInfo, tableName);
    }

    @Override
    public Map<String, Map> constraint2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
        return super.constraint2ObjectMap(dataSourceInfo, tableName);
    }

    @Override
    public Map<String, Map> Index2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
        return super.Index2ObjectMap(dataSourceInfo, tableName);
    }

    @Override
    public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum, Consumer<String> consumer) throws Exception {
        return super.getSampleData(dataSourceInfo, tableName, where, countNum, consumer);
    }

    @Override
    public String getTablePrimaryColumnsSQL(Map dataSourceInfo, String objectName) throws Exception {
        return super.getTablePrimaryColumnsSQL(dataSourceInfo, objectName);
    }

    @Override
    public Map getObjectGenerateSql(Map dataSourceInfo, String dbName, String schemaName, String dataType, String objectName, String option, Boolean withComment) throws Exception {
        return super.getObjectGenerateSql(dataSourceInfo, dbName, schemaName, dataType, objectName, option, withComment);
    }

    @Override
    public String getCreateTableDDL(Map dataSourceInfo, Connection connection, String objectId, boolean isClosed) {
        return super.getCreateTableDDL(dataSourceInfo, connection, objectId, isClosed);
    }

    @Override
    public int[] executeBatchSQL(Connection connection, List<String> lstUpdateSql) throws Exception {
        return super.executeBatchSQL(connection, lstUpdateSql);
    }

    @Override
    public List<Map> getUserInfoList(Map datasourceInfo) {
        return super.getUserInfoList(datasourceInfo);
    }

    @Override
    public List<Map> getSessions(Map datasourceInfo) {
        return super.getSessions(datasourceInfo);
    }

    @Override
    public List<Map> getLocks(Map datasourceInfo) {
        return super.getLocks(datasourceInfo);
    }
}
