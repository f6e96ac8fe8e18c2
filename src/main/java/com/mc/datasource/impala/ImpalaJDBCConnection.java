/*
 * Opens Impala JDBC connections and answers metadata questions about one database with SHOW,
 * DESCRIBE and SHOW CREATE statements. getConnectionNotConnPool builds a jdbc:impala url whose
 * AuthMech part depends on authenticate_type. It loads the chosen driver class from a
 * version-specific class loader, then connects either directly or, for kerberos, through
 * kerberosLogin under the shared krb5 read/write lock. Each metadata method gets a connection from
 * getConnection, runs one statement through JDBCExecutor and reshapes the rows; getRealColumns and
 * getImpalaObjectProperties post-process DESCRIBE output. Object names are quoted with backticks
 * and qualified with the database from getDBName.
 */
package com.mc.datasource.impala;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.datasource.BaseJDBCConnection;
import com.mc.datasource.DBObjectDataType;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.datasource.annotation.DatasourceType;
import com.mc.utils.ClassLoaderManager;

import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.krb5.Config;

/**
 * the class for basic connection of impala, also the base of hive and mrs
 */
@DatasourceType("impala")
public class ImpalaJDBCConnection extends BaseJDBCConnection implements JDBCConnectionI {

    private static final Logger log = LoggerFactory.getLogger(ImpalaJDBCConnection.class);

    // the krb5 configuration is global to the JVM: kerberos logins with the same krb5 file share it,
    // a login that switches the file runs alone
    private static final ReentrantReadWriteLock krb5Lock = new ReentrantReadWriteLock();
    /**
     * Shared side of the lock, taken when the requested krb5 file already equals the
     * java.security.krb5.conf system property, so several such logins may run at once; protected
     * so subclasses can take the same locks.
     */
    protected static final Lock readLock = krb5Lock.readLock();
    /**
     * Exclusive side, held while a login switches the JVM-wide krb5 file; it blocks every reader
     * and writer until the property is set, the config refreshed and the connection opened.
     */
    protected static final Lock writeLock = krb5Lock.writeLock();

    /**
     * Reads the settings from dataSourceInfo, with absent string entries read as empty and
     * trimmed, builds the url and opens a connection outside the pool. A missing authenticate_type
     * counts as 1, so kerberos is the default; any value other than 0 takes the kerberos branch,
     * and a non-numeric value throws NumberFormatException.
     */
    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
        Integer kerberos = dataSourceInfo.get("authenticate_type") == null ? 1 : Integer.valueOf(String.valueOf(dataSourceInfo.get("authenticate_type")));
        String username = dataSourceInfo.get("username") == null ? "" : dataSourceInfo.get("username").toString().trim();
        String password = dataSourceInfo.get("password") == null ? "" : dataSourceInfo.get("password").toString().trim();
        String principal = dataSourceInfo.get("principal") == null ? "" : dataSourceInfo.get("principal").toString().trim();
        String keytabPath = dataSourceInfo.get("kerberos_path") == null ? "" : dataSourceInfo.get("kerberos_path").toString().trim();
        String krb5path = dataSourceInfo.get("krb5_path") == null ? "" : dataSourceInfo.get("krb5_path").toString().trim();
        // select_version falls back to the enum's default driver version when null or blank;
        // select_class has no fallback, so a missing entry throws NullPointerException at
        // toString.
        String selectVersion = (String) dataSourceInfo.get("select_version");
        if (StringUtils.isBlank(selectVersion)) {
            selectVersion = JdbcDriverClassEnum.IMPALA.getDriverVersion();
        }
        String selectClass = dataSourceInfo.get("select_class").toString();
        Pair<String, String> finalIpAndPort = DataHandler.getFinalIpAndPortCheckSSH(dataSourceInfo);
        String jdbcUrl = "jdbc:impala://" + finalIpAndPort.getLeft() + ":" + finalIpAndPort.getRight() + "/" + getDBName(dataSourceInfo);

        // AuthMech: 0 none, 1 kerberos, 3 user name and password
        if (0 == kerberos) {
            // Without a user name no credentials are sent (AuthMech=0); with one, AuthMech=3 is
            // used and the name and password are passed further down as the UID and PWD
            // properties.
            jdbcUrl += StringUtils.isEmpty(username) ? ";AuthMech=0" : ";AuthMech=3";
        } else {
            // Kerberos needs a keytab path; the principal only supplies the server side of the
            // url, since the keytab login itself uses username.
            if (StringUtils.isBlank(keytabPath)) {
                throw new Exception("kerberos_path is empty, please check the keytab path");
            }
            // principal is service/host@REALM
            String[] principalArray = principal.split("[/@]");
            // Splitting on '/' or '@' must give exactly three parts: svc/node1@REALM gives svc,
            // node1 and REALM, which become KrbServiceName, KrbHostFQDN and KrbRealm, while
            // svc@REALM gives two parts and is rejected.
            if (principalArray.length != 3) {
                throw new Exception("principal must be service/host@REALM");
            }
            jdbcUrl += ";AuthMech=1;KrbServiceName=" + principalArray[0] + ";KrbHostFQDN=" + principalArray[1] + ";KrbRealm=" + principalArray[2];
        }
        // The inherited getConnProperties turns the base url and dataSourceInfo into the final url
        // and the driver Properties used by both branches below.
        Pair<String, Properties> realConnStringAndProperties = getConnProperties(jdbcUrl, dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();
        // The driver class is loaded through the class loader that ClassLoaderManager returns for
        // the Impala driver type and the selected version, and is instantiated reflectively;
        // select_class must name a java.sql.Driver there or the cast fails.
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.IMPALA.getType(), selectVersion);
        Driver driver = (Driver) classLoader.loadClass(selectClass).newInstance();

        if (0 == kerberos) {
            // A new Properties with jdbcProperties as its defaults, so UID and PWD are added
            // without changing the shared driver properties while lookups still fall through to
            // the defaults.
            Properties properties = new Properties(jdbcProperties);
            if (!StringUtils.isEmpty(username)) {
                // kept out of the url, which is logged
                properties.put("UID", username);
                properties.put("PWD", password);
            }
            // Non-kerberos connections return here and never touch the krb5 lock.
            return driver.connect(jdbcString, properties);
        }
        if (StringUtils.isBlank(krb5path)) {
            // Without a krb5_path the system default /etc/krb5.conf is used, and it is compared
            // with the current JVM setting like any other path.
            krb5path = "/etc/krb5.conf";
        }
        Connection conn;
        // The lock depends on a case-insensitive comparison with the current
        // java.security.krb5.conf property. A match means the login will not change the JVM-wide
        // file and can share the read lock. Otherwise the write lock serialises the switch, which
        // includes the first login while the property is unset, because getProperty returns null
        // and equalsIgnoreCase(null) is false.
        if (krb5path.equalsIgnoreCase(System.getProperty("java.security.krb5.conf"))) {
            readLock.lock();
            // try/finally releases the lock even when kerberosLogin throws; otherwise later
            // kerberos connections would block.
            try {
                conn = kerberosLogin(username, krb5path, keytabPath, driver, jdbcString, jdbcProperties);
            } finally {
                readLock.unlock();
            }
        } else {
            writeLock.lock();
            try {
                conn = kerberosLogin(username, krb5path, keytabPath, driver, jdbcString, jdbcProperties);
            } finally {
                writeLock.unlock();
            }
        }
        return conn;
    }

    /**
     * Appends every non-blank connection property to the url as ';key=value' in the map's
     * iteration order and copies every non-blank driver property into a new Properties; blank
     * values are dropped in both. For example a url ending ;AuthMech=0 with connection properties
     * {SSL: 1} becomes ...;AuthMech=0;SSL=1.
     */
    @Override
    public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString, Map<String, String> defaultMap, Map<String, String>
            connPropertieMap, Map<String, String> driverPropertieMap) {
        Properties properties = new Properties();
        StringBuilder connStringBuilder = new StringBuilder(jdbcString);
        // impala and hive2 urls take ";key=value" pairs, not url encoded
        if (connPropertieMap != null) {
            connPropertieMap.forEach((key, value) -> {
                if (!StringUtils.isBlank(value)) {
                    connStringBuilder.append(";").append(key).append("=").append(value);
                }
            });
        }
        if (driverPropertieMap != null) {
            driverPropertieMap.forEach((key, value) -> {
                if (!StringUtils.isBlank(value)) {
                    properties.setProperty(key, value);
                }
            });
        }
        return Pair.of(connStringBuilder.toString(), properties);
    }

    /**
     * kerberos login from the keytab, then connect as the logged in user
     */
    protected Connection kerberosLogin(String username, String krb5path, String keytabPath, Driver driver, String jdbcString, Properties jdbcProperties) throws Exception {
        UserGroupInformation ugi;
        try {
            // hadoop.security.authentication=Kerberos makes UserGroupInformation use kerberos once
            // setConfiguration installs this Configuration.
            Configuration conf = new Configuration();
            conf.set("hadoop.security.authentication", "Kerberos");
            // The krb5 path is global JVM state; Config.refresh makes the JDK kerberos code
            // re-read it so the new file takes effect, which is why callers hold krb5Lock around
            // this method.
            System.setProperty("java.security.krb5.conf", krb5path);
            Config.refresh();
            UserGroupInformation.setConfiguration(conf);
            // The keytab login uses username as the principal name and returns the UGI that opens
            // the connection below.
            ugi = UserGroupInformation.loginUserFromKeytabAndReturnUGI(username, keytabPath);
        } catch (Exception ex) {
            // Any login failure is logged and rethrown as a plain Exception that carries only the
            // cause's message.
            log.error("Kerberos authentication failed: {}", ex.getMessage());
            throw new Exception("Kerberos authentication failed, please check if krb5.conf, username and keytab are matched: " + ex.getMessage());
        }
        // The connection is opened inside ugi.doAs so the driver's kerberos handshake runs with
        // the keytab user's credentials; a fresh Properties over jdbcProperties is passed, leaving
        // the shared object unmodified.
        Connection conn = ugi.doAs(
                (PrivilegedExceptionAction<Connection>) () -> driver.connect(jdbcString, new Properties(jdbcProperties)));
        // Driver.connect returns null when the driver does not accept the url, so a null result
        // after a successful login is reported as a connection parameter problem.
        if (conn == null) {
            throw new Exception("Kerberos authenticate success, but get connection failed, please check connection parameters.");
        }
        return conn;
    }

    /**
     * Asks the server with select version(); when that gives null or an empty string, it falls
     * back to the product version the driver reports.
     */
    @Override
    public String getServerVersion(Connection conn) throws Exception {
        String version = getStringFromQuery(conn, "select version()");
        if (StringUtils.isEmpty(version)) {
            version = conn.getMetaData().getDatabaseProductVersion();
        }
        return version;
    }

    /**
     * Lists databases from SHOW DATABASES, reading the name column of each row.
     */
    @Override
    public List<String> getDBList(Map datasourceInfo) throws Exception {
        List<String> mapObjectList = new ArrayList<>();
        Connection connection = getConnection(datasourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, "SHOW DATABASES", false);
        for (Map lstObject : lstObjects) {
            mapObjectList.add((String) lstObject.get("name"));
        }
        return mapObjectList;
    }

    /**
     * Tables and views share one SHOW TABLES IN `db` query, so both types get the same name list;
     * any other type returns an empty list without a query. Failures are logged with the SQL and
     * rethrown unchecked.
     */
    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {
        List<String> mapObjectList = new ArrayList<>();
        String selectSQL = "";
        try {
            switch (dataType.toLowerCase()) {
                case "table":
                case "view":
                    selectSQL = String.format("show tables in %s", formatObject(getDBName(dataSourceInfo)));
                    Connection connection = getConnection(dataSourceInfo);
                    List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
                    for (Map lstObject : lstObjects) {
                        mapObjectList.add((String) lstObject.get("name"));
                    }
                    break;
                default:
            }
        } catch (Exception ex) {
            log.error("Get impala " + dataType + " list failed." + selectSQL);
            throw new RuntimeException(ex);
        }
        return mapObjectList;
    }

    /**
     * Builds `db`.`name` from the configured database; for example database sales and table t1
     * give `sales`.`t1`.
     */
    private String getQualifiedTableName(Map dataSourceInfo, String objectName) {
        return formatObject(getDBName(dataSourceInfo)) + "." + formatObject(objectName);
    }

    /**
     * DESCRIBE on the qualified name; rows come back as the engine produces them, and
     * getRealColumns filters them later where only real columns are wanted.
     */
    @Override
    public List<Map> getTableColumns(Map dataSourceInfo, String tableName) throws Exception {
        String selectTableColumnsSQL = String.format("describe %s", getQualifiedTableName(dataSourceInfo, tableName));
        return getObjectColumns(dataSourceInfo, DBObjectDataType.TABLE.getType(), selectTableColumnsSQL);
    }

    /**
     * rows of the column query, keyed by the engine's own labels (impala: name, type, comment)
     */
    protected List<Map> getObjectColumns(Map dataSourceInfo, String dataType, String selectSQL) throws Exception {
        Connection connection = getConnection(dataSourceInfo);
        return JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
    }

    /**
     * rows of "describe formatted", keyed by the engine's own labels
     */
    protected List<Map> getTableStatistics(Map dataSourceInfo, String tableName) throws Exception {
        Connection connection = getConnection(dataSourceInfo);
        return JDBCExecutor.executeQuerySQL_internal(connection, String.format("describe formatted %s", getQualifiedTableName(dataSourceInfo, tableName)), false);
    }

    /**
     * object properties read from "describe formatted"
     */
    protected Map<String, Object> getImpalaObjectProperties(Map dataSourceInfo, String objectName, String dataType) throws Exception {
        // Keys are the dataType prefix plus a suffix, such as table_name or table_comment.
        // filetype and type start as TEXTFILE and table and change only when a matching row is
        // found, and the LinkedHashMap keeps name, filetype and type first.
        Map<String, Object> propertiesMap = new LinkedHashMap<>();
        propertiesMap.put(dataType + "_name", objectName);
        propertiesMap.put(dataType + "_filetype", "TEXTFILE");
        propertiesMap.put(dataType + "_type", "table");
        // Each DESCRIBE FORMATTED row holds a label in name and its value in type; the checks are
        // substring tests on lower-cased text, and a later matching row overwrites an earlier one.
        for (Map map : getTableStatistics(dataSourceInfo, objectName)) {
            Object type = map.get("type");
            Object name = map.get("name");
            // Comment rows are matched by the type column and take their text from the comment
            // column, unlike the other properties, which read type.
            if (type != null && type.toString().toLowerCase().contains("comment")) {
                propertiesMap.put(dataType + "_comment", map.get("comment"));
            }
            if (name != null && name.toString().toLowerCase().contains("database")) {
                // A name containing database, such as 'Database:', stores the trimmed type value
                // as the schema.
                propertiesMap.put(dataType + "_schema", type != null ? type.toString().trim() : "");
            }
            // A SerDe row whose value mentions parquet switches filetype to PARQUET; anything else
            // keeps TEXTFILE.
            if (name != null && name.toString().toLowerCase().contains("serde") && type != null
                    && type.toString().toLowerCase().contains("parquet")) {
                propertiesMap.put(dataType + "_filetype", "PARQUET");
            }
            // A 'Table Type' row whose value contains view marks the object as a view.
            if (name != null && name.toString().toLowerCase().contains("table type") && type != null
                    && type.toString().toLowerCase().contains("view")) {
                propertiesMap.put(dataType + "_type", "view");
            }
        }
        return propertiesMap;
    }

    // column rows without the blank and "#" section rows of partitioned tables
    private List<Map> getRealColumns(Map dataSourceInfo, String tableName) throws Exception {
        // Keeps the first row for each distinct trimmed name and skips blank and '#' names. For
        // example names id, dt, '', '# Partition Information', '# col_name', dt keep only id and
        // the first dt. names is a list, so each duplicate check is linear.
        List<Map> resultList = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Map value : getTableColumns(dataSourceInfo, tableName)) {
            String name = value.get("name") == null ? "" : value.get("name").toString().trim();
            if (name.isEmpty() || name.startsWith("#") || names.contains(name)) {
                continue;
            }
            names.add(name);
            resultList.add(value);
        }
        return resultList;
    }

    /**
     * Maps each real column to colName, quoteColName (from the inherited convertTableShow),
     * colType, colDesp and tableName, and adds the table comment to every row when one is found.
     * The property lookup is best effort: a failure leaves mapTableInfo null, and only the
     * tableDescription key is lost.
     */
    @Override
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
        Map<String, Object> mapTableInfo = null;
        try {
            mapTableInfo = getImpalaObjectProperties(dataSourceInfo, objectId, "table");
        } catch (Exception e) {
            // no table comment
        }
        List resultList = new ArrayList<>();
        for (Map value : getRealColumns(dataSourceInfo, objectId)) {
            Map map = new HashMap<>();
            // name cannot be null here because getRealColumns drops rows with blank names.
            String name = value.get("name").toString().trim();
            map.put("colName", name);
            map.put("quoteColName", convertTableShow(name));
            map.put("colType", value.get("type"));
            map.put("colDesp", value.get("comment"));
            map.put("tableName", objectId);
            if (mapTableInfo != null && DataHandler.isNotEmpty(mapTableInfo.get("table_comment"))) {
                map.put("tableDescription", mapTableInfo.get("table_comment"));
            }
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * Only table and view are accepted; other types throw IllegalArgumentException. details gets
     * at most one entry, chosen by subtype ignoring case, and an unknown subtype leaves it empty.
     * properties is added only when isObjectProperty is set, and dataType is lower-cased before it
     * prefixes the property keys.
     */
    @Override
    public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty) throws Exception {
        switch (dataType.toLowerCase()) {
            case "table":
            case "view":
                Map<String, Object> mapDetails = new LinkedHashMap<>();
                Map mapAllDetails = new LinkedHashMap<>();
                if ("Columns".equalsIgnoreCase(subtype)) {
                    mapDetails.put("Columns", getTableColumns(dataSourceInfo, objectName));
                } else if ("Statistics".equalsIgnoreCase(subtype)) {
                    mapDetails.put("Statistics", getTableStatistics(dataSourceInfo, objectName));
                } else if ("DDL".equalsIgnoreCase(subtype) || "Source".equalsIgnoreCase(subtype)) {
                    mapDetails.putAll(getObjectDDL(dataSourceInfo, dataType.toLowerCase(), objectName));
                }
                if (isObjectProperty) {
                    mapAllDetails.put("properties", getImpalaObjectProperties(dataSourceInfo, objectName, dataType.toLowerCase()));
                }
                mapAllDetails.put("details", mapDetails);
                return mapAllDetails;
            default:
                throw new IllegalArgumentException("the data type is illegal:" + dataType);
        }
    }

    @Override
    public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        // The header is DDL only for exactly 'table' (case sensitive) and Source otherwise. The
        // result maps it to a one-element list holding a one-entry map, for example {DDL: [{DDL:
        // 'CREATE TABLE ...'}]}.
        String headerENValue = "table".equals(dataType) ? "DDL" : "Source";
        Map mapObjectDDL = new LinkedHashMap();
        Map<String, String> createObject = new HashMap();
        createObject.put(headerENValue, getDDLString(dataSourceInfo, dataType, objectName));
        mapObjectDDL.put(headerENValue, Arrays.asList(createObject));
        return mapObjectDDL;
    }

    @Override
    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        // Runs SHOW CREATE <dataType> `db`.`name` and appends each row's result column followed by
        // a newline, so a statement spread over several rows comes back as one string.
        String selectObjectDDLSQL = String.format("show create %s %s", dataType, getQualifiedTableName(dataSourceInfo, objectName));
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
        StringBuilder resultDDL = new StringBuilder();
        for (Map lstObject : lstObjects) {
            resultDDL.append((String) lstObject.get("result")).append("\n");
        }
        return resultDDL.toString();
    }

    /**
     * The sample query is SELECT * FROM `db`.`t`, then ' WHERE ' and the where text as given when
     * it is non-empty, then LIMIT countNum; the consumer sees the exact text before it runs.
     */
    @Override
    public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum, Consumer<String> consumer) throws Exception {
        String sampleSQL = "SELECT * FROM " + getQualifiedTableName(dataSourceInfo, tableName);
        if (DataHandler.isNotEmpty(where)) {
            sampleSQL += " WHERE " + where;
        }
        sampleSQL += " LIMIT " + countNum;
        if (consumer != null) {
            consumer.accept(sampleSQL);
        }
        return getSampleDataInfo(dataSourceInfo, sampleSQL, countNum, tableName);
    }

    /**
     * Chooses one generator by option, ignoring case, and returns a one-entry map keyed by the
     * lower-case option; the ddl option returns the SHOW CREATE text from getDDLString.
     */
    @Override
    public Map getObjectGenerateSql(Map dataSourceInfo, String dbName, String schemaName, String dataType, String objectName, String option, Boolean withComment) throws Exception {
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

    // impala and hive tables have no primary key
    @Override
    public Map getTablePrimaryColumns(Map dataSourceInfo, String objectName) throws Exception {
        Map tablePrimaryInfo = new LinkedHashMap<>();
        // Reports hasPK false without querying, so no key columns are ever returned.
        tablePrimaryInfo.put("hasPK", false);
        return tablePrimaryInfo;
    }

    /**
     * Maps each trimmed column name to its DESCRIBE type in DESCRIBE order; reading through
     * getRealColumns skips section rows and repeated names.
     */
    @Override
    public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map value : getRealColumns(dataSourceInfo, tableName)) {
            map.put(value.get("name").toString().trim(), (String) value.get("type"));
        }
        return map;
    }

    /**
     * Same column set as column2TypeMap, but each name maps to its whole DESCRIBE row.
     */
    @Override
    public Map<String, Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        Map<String, Map> map = new LinkedHashMap<>();
        for (Map value : getRealColumns(dataSourceInfo, tableName)) {
            map.put(value.get("name").toString().trim(), value);
        }
        return map;
    }

    /**
     * One entry keyed by the table name, holding the DESCRIBE FORMATTED properties with table_
     * prefixed keys.
     */
    @Override
    public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception {
        Map<String, Map> map = new LinkedHashMap<>();
        map.put(tableName, getImpalaObjectProperties(dataSourceInfo, tableName, "table"));
        return map;
    }

    /**
     * Wraps the name in backticks as given, so sales becomes `sales`.
     */
    @Override
    public String formatObject(String tableName) {
        return "`" + tableName + "`";
    }

    @Override
    public String getFullTable(String dbName, String schema, String tableName) {
        return "`" + dbName + "`.`" + tableName + "`";
    }

    @Override
    public String getSimpleTable(String schema, String tableName) {
        return "`" + tableName + "`";
    }
}
