/*
 * Builds Hive-style JDBC connections from a map of datasource settings. getConnectionNotConnPool
 * reads the authentication type, credentials, principal, keytab path and driver jar choice from
 * the map. It composes a jdbc:hive2 URL from the resolved host and port, then calls getConnection
 * in one of three modes: 0 for no credentials, 1 for user and password, 2 for Kerberos.
 * getConnection splits the URL into an address and properties, loads the driver from a
 * version-specific class loader and connects. Kerberos logins run under a read or write lock,
 * chosen by whether the krb5 path matches the JVM-wide system property.
 */
package com.mc.datasource.mrs;

import com.mc.common.DataHandler;
import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.datasource.annotation.DatasourceType;
import com.mc.datasource.hive.HiveJDBCConnection;
import com.mc.utils.ClassLoaderManager;

import java.sql.Connection;
import java.sql.Driver;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DatasourceType("mrs")
public class MRSJDBCConnection extends HiveJDBCConnection {

    private static final Logger log = LoggerFactory.getLogger(MRSJDBCConnection.class);

    private Connection getConnection(int securityTpye, String DriverName, String jdbcUrl, String username, String password, String keytabPath, String krb5path, int seconds, String type, String subType, String selectVersion, String selectClass, Map dataSourceInfo) throws Exception{
        // 解析连接串，拆分出真正的 JDBC 地址和连接属性
        Pair<String, Properties> realConnStringAndProperties = getConnProperties(jdbcUrl, dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.MRS.getType(), selectVersion);
        // The driver is instantiated from the jar-specific class loader and used through
        // Driver.connect, so no DriverManager registration is involved.
        Driver driver = (Driver) classLoader.loadClass(selectClass).newInstance();
        Connection conn = null;
        if (securityTpye == 0) {
            try {
                // 使用无认证的方式，直接获取连接
                conn = driver.connect(jdbcString, jdbcProperties);
                log.info("Get hive JDBC connection successfully, jdbcurl is:{}", jdbcUrl);
            } catch (Exception ex) {
                log.error("Get hive JDBC connection failed, jdbcurl is:{}", jdbcUrl);
                // Only the message text of the underlying failure reaches the caller, after the
                // fixed prefix.
                throw new Exception("获取数据库连接失败，错误信息: " + ex.getMessage());
            }
        } else if (securityTpye == 1) {
            try {
                // 使用密码登录的方式，直接获取连接
                Properties properties = new Properties(jdbcProperties);
                properties.put("user", username);
                properties.put("password", password);
                conn = driver.connect(jdbcString, properties);
                log.info("Get hive JDBC connection successfully, jdbcurl is:{}", jdbcUrl);
            } catch (Exception ex) {
                log.error("Get hive JDBC connection failed, jdbcurl is:{}", jdbcUrl);
                throw new Exception("获取数据库连接失败，错误信息: " + ex.getMessage());
            }
        }else if (securityTpye==2) {
            // A blank krb5 path falls back to /etc/krb5.conf before it is compared with the
            // current system property.
            if (StringUtils.isBlank(krb5path)) {
                krb5path = "/etc/krb5.conf";
            }
            //带认证的
            String oldKrb5path = System.getProperty("java.security.krb5.conf");
            // If the JVM-wide java.security.krb5.conf already equals this path (ignoring case),
            // concurrent logins share the read lock. Otherwise, including when the property is
            // unset and equalsIgnoreCase(null) is false, the write lock makes the login exclusive
            // among holders of these locks.
            if (krb5path.equalsIgnoreCase(oldKrb5path)) {
                //如果krb5的地址没变获取读锁
                readLock.lock();
                try {
                    conn = kerberosLogin(username, krb5path, keytabPath, driver, jdbcString, jdbcProperties);
                } finally {
                    readLock.unlock();
                }
            } else {
                //如果地址变了获取写锁
                writeLock.lock();
                try {
                    conn = kerberosLogin(username, krb5path, keytabPath, driver, jdbcString, jdbcProperties);
                } finally {
                    writeLock.unlock();
                }
            }
        }
        // Callers in this class pass only 0, 1 or 2 as the mode.
        return conn;
    }


    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
        // A missing authenticate_type counts as 1, and any non-zero value takes the Kerberos
        // branch below. A non-numeric value throws NumberFormatException.
        Integer kerberos = dataSourceInfo.get("authenticate_type")==null?1:Integer.valueOf(String.valueOf(dataSourceInfo.get("authenticate_type")));
        String username = dataSourceInfo.get("username") == null ? "" : dataSourceInfo.get("username").toString().trim();
        String password = dataSourceInfo.get("password") == null ? "" : dataSourceInfo.get("password").toString().trim();
        String database = getDBName(dataSourceInfo);
        String principal = dataSourceInfo.get("principal") == null ? "" : dataSourceInfo.get("principal").toString().trim();
        String file_path = dataSourceInfo.get("kerberos_path") == null ? "" : dataSourceInfo.get("kerberos_path").toString().trim();
        String type = dataSourceInfo.get("type") == null ? "" : dataSourceInfo.get("type").toString().trim();

        // select_jar and select_class must be present, because toString is called on them without
        // a null check.
        String subType = dataSourceInfo.get("select_jar").toString() + ":" + dataSourceInfo.get("select_class").toString();
        String krb5path = dataSourceInfo.get("krb5_path") == null ? "" : dataSourceInfo.get("krb5_path").toString().trim();
        String selectVersion = (String)dataSourceInfo.get("select_version");
        if (StringUtils.isBlank(selectVersion)) selectVersion = JdbcDriverClassEnum.MRS.getDriverVersion();
        String selectClass = dataSourceInfo.get("select_class").toString();
        Pair<String, String> finalIpAndPort = DataHandler.getFinalIpAndPortCheckSSH(dataSourceInfo);
        final String ip = finalIpAndPort.getLeft() + ":" + finalIpAndPort.getRight();
        if (0==kerberos) {
            //无认证的url
            String jdbcUrl = "jdbc:hive2://" + ip + "/";
            //带库的url
            if (!StringUtils.isEmpty(database)) {
                jdbcUrl += database;
                //带认证的url
                if (!principal.equals("")) {
                    // Only the text before the first "/" is compared, so "impala/x" yields
                    // "impala" and appends ;sasl.qop=auth.
                    String[] principalArray = principal.split("/");
                    String realType = principalArray[0];
                    if (realType.equals("impala")) {
                        jdbcUrl += ";sasl.qop=auth";
                    }
                }
            }
            //无密码的认证方式
            if (StringUtils.isEmpty(username)) {
                return getConnection(0, JdbcDriverClassEnum.getDriverClassByType(type), jdbcUrl, username, password, file_path, krb5path, 5, type, subType, selectVersion, selectClass,dataSourceInfo);
            } else //密码认证方式
            {
                return getConnection(1, JdbcDriverClassEnum.getDriverClassByType(type), jdbcUrl, username, password, file_path, krb5path, 5, type, subType, selectVersion, selectClass,dataSourceInfo);
            }
        } else //Kerberos认证方式
        {
            // Kerberos requires kerberos_path, which is passed on as the keytab path.
            if (StringUtils.isBlank(file_path)) {
                throw new Exception("file_path 是空的，请检查证书路径！");
            }
            String  jdbcUrl = "jdbc:hive2://" + ip;
            if (StringUtils.isNotBlank(principal)) {
                // The database is appended even when empty, giving a URL that ends in "/".
                jdbcUrl += "/" + database;
                String[] principalArray = principal.split("/");
                String realType = principalArray[0];
                // For principal "hive/host@REALM" the prefix "hive" falls to the last branch,
                // giving ";principal=hive/host@REALM". The spark2x form also adds auth-conf QOP,
                // the username as user.principal and the keytab path.
                if (realType.equals("impala")) {
                    jdbcUrl += ";principal=" + principal + ";sasl.qop=auth";
                } else if (realType.equals("spark2x"))
                {
                    jdbcUrl += ";saslQop=auth-conf;auth=KERBEROS;principal="+principal+";user.principal="+username+";user.keytab="+file_path;
                }else {
                    jdbcUrl += ";principal=" + principal;
                }
                return getConnection(2, JdbcDriverClassEnum.getDriverClassByType(type), jdbcUrl, username, password, file_path, krb5path, 5, type, subType, selectVersion, selectClass,dataSourceInfo);
            } else {
                throw new Exception("数据库或principal为空");
            }
        }
    }

}
