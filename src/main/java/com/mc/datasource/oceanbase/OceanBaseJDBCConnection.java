/*
 * Opens OceanBase connections without a pool by loading a JDBC driver class from a
 * version-specific driver jar and connecting it to a URL of the form jdbc:<type>://host:port/db.
 * getConnectionNotConnPool calls getRealConnStringAndProperties, which encodes the database name,
 * resolves host and port and passes the URL to the inherited getConnProperties. The resulting
 * properties are then placed beneath the user and password before the driver connects.
 * buildJdbcUrlAndProp turns charset and timezone defaults plus connection parameters into URL
 * query pairs, filling in encoding, timezone and SSL values when they are absent. All other
 * operations forward to the MySQL parent.
 */
package com.mc.datasource.oceanbase;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.datasource.annotation.DatasourceType;
import com.mc.datasource.mysql.MysqlJDBCConnection;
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
 * Registered as the "oceanbase" datasource type; only connection creation and URL building differ
 * from the MySQL parent.
 */
@DatasourceType("oceanbase")
public class OceanBaseJDBCConnection extends MysqlJDBCConnection implements JDBCConnectionI {
    private static final Logger log = LoggerFactory.getLogger(OceanBaseJDBCConnection.class);

    /**
     * Returns a new connection on each call and keeps no reference to it, so closing it is up to
     * the caller; class-loading and connect errors propagate.
     */
    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
        Pair<String, Properties> realConnStringAndProperties = getRealConnStringAndProperties(dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();

        // A missing username or password becomes an empty string, because Properties, being a
        // Hashtable, throws on null values.
        String username = dataSourceInfo.get("username") == null ? "" : dataSourceInfo.get("username").toString();
        String password = dataSourceInfo.get("password") == null ? "" : dataSourceInfo.get("password").toString();
        // The URL-derived properties become defaults of a fresh object, so getProperty still finds
        // them, while the user and password stored directly win over any same-named default.
        Properties properties = new Properties(jdbcProperties);
        properties.put("user", username);
        properties.put("password", password);
        // The cast requires select_version to be a String or absent; a blank or missing version
        // falls back to the enum's OceanBase driver version.
        String selectVersion = (String)dataSourceInfo.get("select_version");
        if (StringUtils.isBlank(selectVersion)) {
            selectVersion = JdbcDriverClassEnum.OCEANBASE.getDriverVersion();
        }

        // select_class is required: a missing entry makes toString throw NullPointerException
        // before any jar is loaded.
        String selectClass = dataSourceInfo.get("select_class").toString();
        // Loading through the loader for the chosen jar version, not the application class path,
        // lets each datasource use its own driver version.
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.OCEANBASE.getType(), selectVersion);
        Class<?> driverClass = classLoader.loadClass(selectClass);
        // A class that does not implement java.sql.Driver is rejected with a clear message before
        // it is instantiated.
        if (!Driver.class.isAssignableFrom(driverClass)) {
            throw new IllegalArgumentException("Not a JDBC driver class: " + selectClass);
        }
        Driver driver = (Driver) driverClass.newInstance();

        // Calls the driver directly, because DriverManager cannot see a driver that is visible
        // only to a custom class loader; per JDBC, connect gives null for a URL the driver does
        // not accept, and that null is returned unchanged.
        Connection conn = driver.connect(jdbcString, properties);
        return conn;
    }
    /**
     * Builds the base URL jdbc:<type>://host:port/db; the final URL and properties come from
     * getConnProperties.
     */
    private Pair<String, Properties> getRealConnStringAndProperties(Map dataSourceInfo) {
        String dbName = getDBName(dataSourceInfo);
        try {
            // Encoding keeps spaces or slashes from breaking the URL path, e.g. "sales db" becomes
            // "sales+db"; UTF-8 is always supported, so the catch branch only logs.
            dbName = URLEncoder.encode(dbName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            log.error("getRealConnStringAndProperties error, errorMessage: ", e);
        }

        // Host and port come from DataHandler.getFinalIpAndPortCheckSSH rather than straight from
        // the map.
        Pair<String, String> finalIpAndPort = DataHandler.getFinalIpAndPortCheckSSH(dataSourceInfo);
        String ip = finalIpAndPort.getLeft();
        String port = finalIpAndPort.getRight();

        String ip_port = ip  + ":" + port;
        String jdbcString = "jdbc:" + JdbcDriverClassEnum.OCEANBASE.getType() +  "://" + ip_port + "/" + dbName;
        return getConnProperties(jdbcString, dataSourceInfo);
    }
    @Override
    public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString, Map<String, String> defaultMap,
                                                        Map<String, String> connPropertieMap, Map<String, String> driverPropertieMap) {
        Properties properties = new Properties();
        StringBuilder connStringBuilder = new StringBuilder();
        // Only the charset and timezone keys are read; "auto" maps to utf8 and Asia/Shanghai, any
        // other value is URL-encoded as given, and all other keys are ignored.
        if (defaultMap != null) {
            defaultMap.forEach((key, value) -> {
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
            // Blank values are skipped. Keys are appended as they are and values are URL-encoded,
            // so "a&b" becomes "a%26b" and cannot split the query.
            connPropertieMap.forEach((key, value) -> {
                if (!StringUtils.isBlank(value)) {
                    try {
                        connStringBuilder.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
                    } catch (Exception e) {
                        log.error("getCreateTableDDL error, errorMessage: ", e);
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
        // SSL is turned off unless a connection parameter mentions useSSL.
        if (connStringBuilder.indexOf("useSSL") == -1) {
            connStringBuilder.append("useSSL=").append("false").append("&");
        }

        String connStr = connStringBuilder.toString();
        // Every pair ends in "&", so the last one is trimmed; because the fallbacks always supply
        // these three settings, connStr is never blank here.
        if (connStr.endsWith("&")) {
            connStr = connStr.substring(0, connStr.length() - 1);
        }
        if (!StringUtils.isBlank(connStr)) {
            if (jdbcString.contains("?")) {
                jdbcString += "&" + connStr;
            } else {
                jdbcString += "?" + connStr;
            }
        }

        // Driver parameters go only into the returned Properties, never into the URL, and blank
        // values are dropped.
        if (driverPropertieMap != null) {
            driverPropertieMap.forEach((key, value) -> {
                if (!StringUtils.isBlank(value)) {
                    properties.setProperty(key, value);
                }
            });
        }
        return Pair.of(jdbcString, properties);
    }

    /**
     * This override and every one below it pass their arguments unchanged to the MySQL parent, so
     * metadata, DDL, sample data, batch execution, users, sessions and locks behave exactly as
     * they do for MySQL.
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
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
        return super.getTableColumsForInfoQuery(dataSourceInfo, objectId, dataType);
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
