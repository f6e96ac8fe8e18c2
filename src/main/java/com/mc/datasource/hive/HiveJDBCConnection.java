/*
 * Opens Hive connections through a driver loaded from a chosen jar version and reads Hive metadata
 * by reusing the parent class's query helpers. getConnectionNotConnPool turns the datasource map
 * into a jdbc:hive2 URL and an auth mode, and the private getConnection connects with no auth,
 * with user and password, or with a Kerberos keytab login. Kerberos login changes JVM-wide state,
 * so it runs under a write lock. The metadata methods run SHOW, DESCRIBE and SHOW CREATE
 * statements and rename Hive's result columns to the keys the rest of the code expects.
 */
package com.mc.datasource.hive;

import com.mc.common.DataHandler;
import com.mc.datasource.DBObjectDataType;
import com.mc.datasource.JDBCExecutor;
import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.datasource.annotation.DatasourceType;
import com.mc.datasource.impala.ImpalaJDBCConnection;
import com.mc.utils.BeanUtils;
import com.mc.utils.ClassLoaderManager;

import java.sql.Connection;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.security.authentication.util.KerberosName;
import org.apache.hadoop.security.authentication.util.KerberosUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.krb5.Config;

@DatasourceType("hive")
public class HiveJDBCConnection extends ImpalaJDBCConnection {

    private final static Logger log = LoggerFactory.getLogger(HiveJDBCConnection.class);

    private Connection getConnection(int securityTpye, String DriverName, String jdbcUrl, String username, String password, String keytabPath, String krb5path, int seconds,String type,String subType,String selectVersion,String selectClass,Map dataSourceInfo) throws Exception {
        // The pair's left side is the URL actually used to connect and its right side holds the
        // extra driver properties, both built from the URL and the datasource map.
        Pair<String, Properties> realConnStringAndProperties = getConnProperties(jdbcUrl,dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();
        // The driver class comes from a class loader for the chosen HIVE2 jar version, not from
        // the application classpath, so several driver versions can be used side by side.
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.HIVE2.getType(),selectVersion);
        Driver driver = (Driver) classLoader.loadClass(selectClass).newInstance();
        Connection conn = null;

        // The mode is 0 for no auth, 1 for user and password, and 2 for Kerberos. Each failure in
        // modes 0 and 1 is logged and then rethrown with only the cause's message.
        if (securityTpye == 0) {//Non-authentication mode
            try {
                conn = driver.connect(jdbcString,jdbcProperties);
                log.info("Get hive JDBC connection successfully, jdbcurl is:{}", jdbcString);
                return conn;
            } catch (Exception ex) {
                log.error("Get hive JDBC connection failed, jdbcurl is:{}", jdbcString);
                throw new Exception("获取数据库连接失败，错误信息: " + ex.getMessage());
            }
        } else if (securityTpye == 1) {//Password authentication mode
            try {
                // Passing jdbcProperties as defaults adds user and password in a new object, so
                // the shared properties are left unchanged and getProperty still finds their
                // values.
                Properties properties = new Properties(jdbcProperties);
                properties.put("user", username);
                properties.put("password", password);
                conn = driver.connect(jdbcString, properties);
                log.info("Get hive JDBC connection successfully, jdbcurl is:{}", jdbcString);
                return conn;
            } catch (Exception ex) {
                log.error("Get hive JDBC connection failed, jdbcurl is:{}", jdbcString);
                throw new Exception("获取数据库连接失败，错误信息: " + ex.getMessage());
            }
        } else if (securityTpye == 2) {//KERBEROS authentication
            // A blank krb5 path falls back to the usual system location /etc/krb5.conf.
            if (StringUtils.isBlank(krb5path)) {
                krb5path = "/etc/krb5.conf";
            }
            // kerberosLogin sets a JVM system property and the static UserGroupInformation login.
            // The lock stops two logins with different krb5 files or keytabs from mixing, and the
            // finally block releases it even when login throws.
            writeLock.lock();
            try {
                conn = kerberosLogin(username, krb5path, keytabPath, driver, jdbcString, jdbcProperties);
            } finally {
                writeLock.unlock();
            }
        }
        return conn;
    }



    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
        // A missing authenticate_type defaults to 1, which is not 0 and so takes the Kerberos
        // branch. Only an explicit "0" selects the non-Kerberos path.
        Integer kerberos = dataSourceInfo.get("authenticate_type")==null?1:Integer.valueOf(String.valueOf(dataSourceInfo.get("authenticate_type")));
        String username = dataSourceInfo.get("username")==null?"":dataSourceInfo.get("username").toString().trim();
        String password = dataSourceInfo.get("password")==null?"":dataSourceInfo.get("password").toString().trim();
        String database = getDBName(dataSourceInfo);
        String principal = dataSourceInfo.get("principal")==null?"":dataSourceInfo.get("principal").toString().trim();//kerberos 认证 principal
        String file_path = dataSourceInfo.get("kerberos_path")==null?"":dataSourceInfo.get("kerberos_path").toString().trim();//kerberos 认证 keytab

        String type = dataSourceInfo.get("type")==null?"":dataSourceInfo.get("type").toString().trim();//数据库类型
        // select_jar and select_class must be present in the map, because toString is called on
        // them without a null check.
        String subType = dataSourceInfo.get("select_jar").toString()+":"+dataSourceInfo.get("select_class").toString();
        String krb5path = dataSourceInfo.get("krb5_path")==null?"":dataSourceInfo.get("krb5_path").toString().trim();

        String selectVersion = (String) dataSourceInfo.get("select_version");
        if (StringUtils.isBlank(selectVersion)){ selectVersion = JdbcDriverClassEnum.HIVE2.getDriverVersion();}

        String selectClass = dataSourceInfo.get("select_class").toString();//驱动类
        // The host and port come from this helper, which also checks the SSH settings, and they
        // are joined into the host:port part of the URL.
        Pair<String, String> finalIpAndPort = DataHandler.getFinalIpAndPortCheckSSH(dataSourceInfo);
        String ip = finalIpAndPort.getLeft()+":" + finalIpAndPort.getRight();

        if(0 == kerberos){//Non-authentication mode 用户名口令不能去掉
            String jdbcUrl = "jdbc:hive2://" + ip + "/";
            if (!StringUtils.isEmpty(database)) {
                jdbcUrl += database;
            }

            if (StringUtils.isEmpty(username)) {
                return getConnection(0, JdbcDriverClassEnum.getDriverClassByType(type), jdbcUrl, username, password, file_path,krb5path, 5, type, subType,selectVersion,selectClass,dataSourceInfo);
            } else {
                return getConnection(1, JdbcDriverClassEnum.getDriverClassByType(type), jdbcUrl, username, password, file_path,krb5path, 5, type, subType,selectVersion,selectClass,dataSourceInfo);
            }
        }else {//KERBEROS authentication 支持ssh和非ssh认证 用户口令不生效
            if (StringUtils.isBlank(file_path)) {
                throw new Exception("file_path 是空的，请检查证书路径！");
            } else {
                // In the Kerberos branch the database is added to the URL even when it is empty.
                // The username is later used as the keytab principal, and the password is ignored.
                String jdbcUrl = "jdbc:hive2://" + ip;
                if(StringUtils.isNotBlank(principal)) {
                    jdbcUrl += ("/" +database +";principal=" + principal);
                    return getConnection(2, JdbcDriverClassEnum.getDriverClassByType(type), jdbcUrl, username, password, file_path,krb5path, 5, type, subType,selectVersion,selectClass,dataSourceInfo);
                }else {throw new Exception("数据库或principal为空");}
            }
        }

    }

    @Override
    public List<String> getDBList(Map datasourceInfo) throws Exception {
        List<String> mapObjectList = new ArrayList<>();
        List<Map> lstObjects;
        Connection connection = null;
        try {
            connection = getConnection(datasourceInfo);
            // Hive returns one row per database in the database_name column. The connection comes
            // from the inherited getConnection(Map), not from getConnectionNotConnPool.
            lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, "SHOW DATABASES",false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("database_name"));
            }
            return mapObjectList;
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {
        List<String> mapObjectList = new ArrayList<>();
        List<Map> lstObjects;

        String schemaName = getDBName(dataSourceInfo);

        String selectSQL = "";
        Connection connection = null;
        try {
            // Tables and views share one query because SHOW TABLES lists both. Any other dataType
            // returns an empty list, and failures are wrapped in a RuntimeException.
            switch (dataType.toLowerCase()) {
                case "table":
                case "view":
                    selectSQL = String.format("show tables in %s", formatObject(schemaName));
                    connection = getConnection(dataSourceInfo);
                    lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL,false);
                    for (int i = 0; i < lstObjects.size(); i++) {
                        mapObjectList.add((String) lstObjects.get(i).get("tab_name"));
                    }
                    break;
                default:
            }
        } catch (Exception ex) {
            log.error("Get impala" + dataType + " list failed." + selectSQL);
            throw new RuntimeException(ex);
        }

        return mapObjectList;
    }

    @Override
    public List<Map> getTableColumns(Map dataSourceInfo, String tableName) throws Exception {
        String schemaName = getDBName(dataSourceInfo);
        // Both parts of the name go through formatObject before being joined, so the query reads
        // as describe <schema>.<table>.
        String selectTableColumnsSQL = String.format("describe %s", formatObject(schemaName) + "." + formatObject(tableName));
        return getObjectColumns(dataSourceInfo, DBObjectDataType.TABLE.getType(), selectTableColumnsSQL);
    }

    @Override
    protected List<Map> getObjectColumns(Map dataSourceInfo, String dataType, String selectSQL) throws Exception {
        // Map.remove returns the old value, so each row's col_name and data_type move to name and
        // type. A row missing a key gets null under the new key.
        List<Map> lstObjects = super.getObjectColumns(dataSourceInfo, dataType, selectSQL);
        for (Map lstObject : lstObjects) {
            lstObject.put("name", lstObject.remove("col_name"));
            lstObject.put("type", lstObject.remove("data_type"));
        }

        return lstObjects;
    }


    @Override
    protected List<Map> getTableStatistics(Map dataSourceInfo, String tableName) throws Exception {
        // The same renaming of col_name and data_type is applied to the parent's statistics rows.
        List<Map> lstObjects = super.getTableStatistics(dataSourceInfo, tableName);
        for (Map lstObject : lstObjects) {
            lstObject.put("name", lstObject.remove("col_name"));
            lstObject.put("type", lstObject.remove("data_type"));
        }

        return lstObjects;
    }


    @Override
    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        String columnLabel = "createtab_stmt";
        String schemaName = getDBName(dataSourceInfo);
        String fullTableName = formatObject(schemaName) + "." + formatObject(objectName);
        // dataType goes straight into the statement, so it must be a keyword Hive accepts after
        // SHOW CREATE, such as "table".
        String selectObjectDDLSQL = String.format("show create %s  %s ", dataType, fullTableName);
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
        StringBuilder resultDDL = new StringBuilder();
        // Hive returns the DDL one line per row in createtab_stmt. Each line is followed by a
        // newline, so the result ends with a trailing newline.
        for (Map lstObject : lstObjects
        ) {
            resultDDL.append(((String) lstObject.get(columnLabel)));
            resultDDL.append("\n");
        }
        return resultDDL.toString();
    }

    /**
     * Gets the table properties.
     *
     * @param objectName the object name
     * @return the table properties
     */
    @Override
    protected Map<String, Object> getImpalaObjectProperties(Map dataSourceInfo, String objectName,String dataType) throws Exception {
        Map<String, Object> propertiesMap = new LinkedHashMap<>();
        Connection connection = getConnection(dataSourceInfo);
        propertiesMap.put(dataType+ "_name", objectName);
        String schemaName = getDBName(dataSourceInfo);
        String sql = String.format("describe formatted %s ", formatObject(schemaName) + "." + formatObject(objectName));
        List<Map> maps = JDBCExecutor.executeQuerySQL_internal(connection, sql, false);
        // TEXTFILE and table are defaults that a later row can overwrite. Keys take the form
        // dataType plus a suffix, for example table_filetype.
        propertiesMap.put(dataType+ "_filetype", "TEXTFILE");
        propertiesMap.put(dataType+ "_type", "table");
        // DESCRIBE FORMATTED returns label and value pairs. The label is in col_name and the value
        // is usually in data_type, so each check matches on the label text.
        for (Map map : maps) {
            Object type = map.get("data_type");
            Object name = map.get("col_name");
            // For a comment row, the text is taken from the separate "comment" column, not from
            // data_type.
            if (type != null && type.toString().toLowerCase().contains("comment")) {
                propertiesMap.put(dataType+ "_comment", map.get("comment"));
            }
            if (name != null && name.toString().toLowerCase().contains("database")) {
                propertiesMap.put(dataType+ "_schema", type != null ? type.toString().trim() : "");
            }
            if (name != null && name.toString().toLowerCase().contains("serde") && type != null) {
                String fileType = type.toString().toLowerCase();
                // For example, a SerDe row whose value contains "...parquet..." sets the file type
                // to PARQUET. All other SerDes keep TEXTFILE.
                if (fileType.contains("parquet")) {
                    propertiesMap.put(dataType+ "_filetype", "PARQUET");
                }
            }
            if (name != null && name.toString().toLowerCase().contains("table type")) {
                String tableType = type.toString().toLowerCase();
                // For example, a "Table Type:" row with value VIRTUAL_VIEW contains "view", so the
                // type becomes view.
                if (tableType.contains("view")) {
                    propertiesMap.put(dataType+ "_type", "view");
                }
            }
        }
        return propertiesMap;
    }

    /**
     * kerberos 认证
     * @param username
     * @param krb5path
     * @param keytabPath
     * @param driver
     * @param jdbcString
     * @param jdbcProperties
     * @return
     * @throws Exception
     */
    @Override
    protected Connection kerberosLogin(String username, String krb5path, String keytabPath, Driver driver, String jdbcString, Properties jdbcProperties) throws Exception {
        Connection conn = null;
        // kerberos 认证
        try{
            Configuration conf = new org.apache.hadoop.conf.Configuration();
            conf.set("hadoop.security.authentication", "Kerberos");
            // Setting the property and calling Config.refresh makes the JVM's Kerberos layer
            // re-read the given krb5 file instead of keeping a config it loaded earlier.
            System.setProperty("java.security.krb5.conf", krb5path);
            Config.refresh();
            // Sync KerberosName's cached default realm with the refreshed krb5 config
            String defaultRealm = KerberosUtil.getDefaultRealm();
            try{
                // KerberosName keeps its own static default realm. It is overwritten by reflection
                // so principals resolve against the new file's realm. A failure here is only
                // logged, and login continues.
                BeanUtils.setStaticFieldValue(KerberosName.class, "defaultRealm", defaultRealm );
            }catch ( Throwable e){
                log.error("kerberosLogin error, errorMessage: ", e);
            }
            UserGroupInformation.setConfiguration(conf);
            // This replaces the process-wide login user, which later Hadoop calls in any thread
            // will use.
            UserGroupInformation.loginUserFromKeytab(username, keytabPath);
        } catch (Exception ex) {
            log.error("Kerberos authentication failed: {}", ex.getMessage());
            throw new Exception("Kerberos authentication failed，please check if Krb5.conf，username and certificate are matched:" + ex.getMessage());
        }

        try {
            // A connect failure is only logged here, and the null check below turns it into a
            // generic exception. The real cause appears only in the log.
            conn = driver.connect(jdbcString,new Properties(jdbcProperties));
            log.info("Get hive JDBC connection successfully, jdbcurl is:{}", jdbcString);
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error("Get hive JDBC connection failed, jdbcurl is:{}", jdbcString, ex);
        }

        if(conn == null){
            throw new Exception("Kerberos authenticate success，but get connection failed, please check connection parameters.");
        }

        return conn;
    }
}
