/*
 * Provides the shared JDBC behaviour that database-specific subclasses build on: it obtains
 * connections and turns query results into row arrays, CSV, INSERT or JSON lines. Connections come
 * either from per-key Druid pools or from the caller's info map and two static registries keyed by
 * UUID. Column handling is driven by small integer type codes from SQLTypeCheck, so
 * getValueByType, getInsertValueByType, generateColumnData, importData and isNumberType must agree
 * on what each code means. The class also builds SQL text (select, insert, update, delete,
 * truncate, limit rewriting) with double-quoted identifiers that subclasses change through
 * formatObject and getFullTable, and it produces random test data. Many metadata methods return
 * empty defaults and are meant to be overridden.
 */
package com.mc.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jcraft.jsch.Session;
import com.mc.common.DataHandler;
import com.mc.common.FinalData;
import com.mc.common.SQLParse;
import com.mc.common.SQLTypeCheck;
import com.mc.datasource.postgresql.PostgreSQLDataType;
import com.mc.entity.KeepConnection;
import com.mc.exception.ConnectionException;
import com.mc.utils.JDBCDriverManager;
import com.mc.utils.SSHUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must supply buildJdbcUrlAndProp, and they must override getConnectionNotConnPool
 * before getConnection can succeed, because the base version only throws. dataSourceMap and
 * segmentLock belong to each instance, while keepConnections and connections are static and shared
 * by every subclass in the JVM, so UUID keys must be unique across all database types.
 */
public abstract class BaseJDBCConnection implements JDBCConnectionI{
    private static final Logger log = LoggerFactory.getLogger(BaseJDBCConnection.class);
    /**
     * key: druid datasource
     */
    protected final ConcurrentHashMap<String, DataSource> dataSourceMap = new ConcurrentHashMap<String, DataSource>();
    /**
     * key: lock obj
     */
    protected final ConcurrentHashMap<String, String> segmentLock = new ConcurrentHashMap<String, String>();
    /**
     * sql exception when create connection
     */
    protected static final ThreadLocal<SQLException> SQL_EXCEPTION_THREAD_LOCAL = ThreadLocal
        .withInitial(() -> new SQLException("sql connection exception"));
    /**
     * create connection timeout
     */
    protected static final int CONNECT_TIMEOUT = 10000;
    /** Random Generator for this class */
    protected final Random rng = new Random();


    /**
     * Nothing to set up here: per-instance state lives in field initialisers and the connection
     * registries are static.
     */
    public BaseJDBCConnection(){
    }
    /**
     * Maintain keep uuid and kept sql connection
     */
    public static Map<String, KeepConnection> keepConnections = new ConcurrentHashMap<>();

    /**
     * Maintain datasource uuid and sql connection created
     */
    public static Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();

    /**
     * get connections map
     * @return return
     */
    public static Map<String, Connection> getConnections() {
        // Returns the static map itself rather than a copy, so closeConnectionByUUID and
        // getManageConnection change the shared registry directly through it.
        return connections;
    }

    /**
     * get current connection properties
     *
     * @param jdbcString                      jdbc string
     * @param dataSourceInfo                  connection information
     * @return Pair of JDBC String and Connection properties
     */
    public Pair<String, Properties> getConnProperties(String jdbcString, Map dataSourceInfo){
        // The properties value is expected to be a JSON object holding up to three
        // string-to-string maps under the keys default, connPropertie and driverPropertie. A group
        // that is missing stays null. When the string is null, empty or whitespace, all three maps
        // stay null, so buildJdbcUrlAndProp must accept null maps.
        String propertiesStr = (String) dataSourceInfo.get("properties");
        Map<String, String> defaultMap = null;
        Map<String, String> connPropertieMap = null;
        Map<String, String> driverPropertieMap = null;
        if (!StringUtils.isBlank(propertiesStr)){
            // The TypeReference keeps the nested generic map types during parsing. A value that is
            // not valid JSON makes parseObject throw, and nothing here catches it.
            Map<String, Map<String, String>> propertiesMap = JSONObject.parseObject(propertiesStr,new TypeReference<Map<String, Map<String, String>>>(){});
            defaultMap = propertiesMap.get("default");
            connPropertieMap = propertiesMap.get("connPropertie");
            driverPropertieMap = propertiesMap.get("driverPropertie");
        }
        // This method only splits the JSON into its groups; the subclass decides how each group is
        // merged into the URL or the Properties it returns.
        return buildJdbcUrlAndProp(jdbcString, defaultMap, connPropertieMap, driverPropertieMap);
    }

    /**
     * build propertie string
     * @param jdbcString jdbcString
     * @param defaultMap KeyValue from default properties
     * @param connPropertieMap KeyValue from connection properties
     * @param driverPropertieMap KeyValue from database driver properties
     * @return Pair
     */
    public abstract Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString,
                                                                 Map<String, String> defaultMap,
                                                                 Map<String, String> connPropertieMap,
                                                                 Map<String, String> driverPropertieMap);
    /**
     * connections created without a connection pool, subclasses must override it
     *
     * @param dataSourceInfo connection info
     * @return connection
     * @throws Exception exception
     */
    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception{
        // getConnection calls this method, so in a subclass that does not override it every
        // getConnection call fails with a ConnectionException wrapping this exception.
        throw new UnsupportedOperationException("connectionPool is 0 or 1 must override getConnectionNotConnPool");
    }

    /**
     * check connection validation query
     */
    @Override
    public String validationQuery(){
        // This is the default validation statement. A database that rejects a select without a
        // FROM clause needs to override it.
        return "select 1";
    }

    /**
     * get connection.
     *
     * reuse the valid connection stored in the connection informations,
     * otherwise create a new one by getConnectionNotConnPool and store it
     *
     * @param dataSourceInfo connection informations
     * @return connection
     * @throws Exception check for details
     */
    @Override
    public Connection getConnection(Map dataSourceInfo) throws Exception {
        Connection connection;
        try {
            // The info map doubles as a per-caller cache: a connection created earlier is stored
            // under the key connection and returned again while it is still valid.
            connection = (Connection) dataSourceInfo.get("connection");
            // Maps the connection object to its SSH tunnel session in the shared SSHUtil.sshMap,
            // so code that holds only the Connection can find its session. The same registration
            // is repeated below for a newly created connection.
            if (connection != null && dataSourceInfo.get("ssh_session") != null) {
                SSHUtil.sshMap.put(connection, (Session) dataSourceInfo.get("ssh_session"));
            }
            // isValid waits at most 3 seconds. A false result leads to releasing the old
            // connection and creating a new one.
            if (connection != null && connection.isValid(3)) {
                return connection;
            }

            // Hands the stale connection to JDBCExecutor.release before replacing it. On the first
            // call no connection is stored yet, so null is passed here.
            JDBCExecutor.release(null, null, connection, true);
            connection = getConnectionNotConnPool(dataSourceInfo);
            // Writes the new connection back into the caller's map, which mutates that map, so the
            // next call with the same map can reuse it.
            dataSourceInfo.put("connection", connection);
            if (connection != null && dataSourceInfo.get("ssh_session") != null) {
                SSHUtil.sshMap.put(connection, (Session) dataSourceInfo.get("ssh_session"));
            }
        } catch (Exception ex) {
            // Every failure, including the UnsupportedOperationException from a subclass that does
            // not override getConnectionNotConnPool, reaches callers as a ConnectionException.
            throw new ConnectionException(ex);
        }
        // Reached only when getConnectionNotConnPool returns null without throwing.
        if (connection == null) {
            throw new ConnectionException("Get connection failed, connection is null");
        }
        return connection;
    }

    @Override
    public List<String> getTableSpaces(Map dataSourceInfo) throws Exception{
        return new ArrayList<String>();
    }
    @Override
    public List<String> getDBList(Map datasourceInfo) throws Exception{
        // Returns null rather than an empty list unless a subclass overrides it, and
        // getDBListAnyway passes this null on unchanged; getSchemaList below behaves the same way.
        return null;
    }
    @Override
    public List<String> getSchemaList(Map datasourceInfo) throws Exception{
        return null;
    }

    /**
     * Get datasource from map, and create it if not exists
     *
     * The datasource is used by connection pool
     * @param dataSourceConn data source connection
     * @return DataSource
     */
    protected DataSource getDataSource(DataSourceConn dataSourceConn) {
        // Passes a null custom driver, so the pool uses the driver class from the
        // JdbcDriverClassEnum.
        return getDataSource(dataSourceConn.getKey(),
                dataSourceConn.getConnName(),
                dataSourceConn.getJdbcString(),
                dataSourceConn.getUsername(),
                dataSourceConn.getPassword(),
                dataSourceConn.getConnectionPool(),
                dataSourceConn.getValidationQuery(),
                dataSourceConn.getJdbcDriverClassEnum(),
                null);
    }

    /**
     * Get datasource from map, and create it if not exists
     *
     * The datasource is used by connection pool
     * @param dataSourceConn data source connection
     * @param customDriverClass custom driver class name
     * @return DataSource
     */
    protected DataSource getDataSource(DataSourceConn dataSourceConn, String customDriverClass) {
        // Same as the overload above, except that a non-empty customDriverClass replaces the
        // enum's driver class name.
        return getDataSource(dataSourceConn.getKey(),
                dataSourceConn.getConnName(),
                dataSourceConn.getJdbcString(),
                dataSourceConn.getUsername(),
                dataSourceConn.getPassword(),
                dataSourceConn.getConnectionPool(),
                dataSourceConn.getValidationQuery(),
                dataSourceConn.getJdbcDriverClassEnum(),
                customDriverClass);
    }

    /**
     * Get datasource from map, and create it if not exists
     *
     * The datasource is used by connection pool
     * @param key db key
     * @param connName connection name
     * @param jdbcString  jdbc url
     * @param username    username
     * @param password    password
     * @param connectionPool connection pool size
     * @param validationQuery validation query
     * @param jdbcDriverClassEnum jdbc driver enum
     * @param customDriverClass Custom driver class
     * @return DataSource
     */
    protected DataSource getDataSource(String key,
                                       String connName,
                                       String jdbcString,
                                       String username,
                                       String password,
                                       int connectionPool,
                                       String validationQuery,
                                       JdbcDriverClassEnum jdbcDriverClassEnum,
                                       String customDriverClass){

        // Returns null when the pool's first connection attempt fails. The SQLException is then
        // stored in SQL_EXCEPTION_THREAD_LOCAL for this thread so the caller can report the real
        // cause; before any failure that slot holds a generic placeholder exception.
        DataSource dataSource = null;
        // The fast path reads the concurrent map without locking, so once a pool is cached,
        // callers never contend on the lock.
        if (!dataSourceMap.containsKey(key)) {
            // computeIfAbsent stores the key string itself as the lock and returns that same
            // instance on later calls, so threads that pass equal but distinct String objects
            // still synchronize on one object. The re-check inside the block stops a thread that
            // waited on the lock from building a second pool.
            String lock = segmentLock.computeIfAbsent(key, k -> k);
            // lock per key so the datasource is created only once
            synchronized (lock) {
                if (!dataSourceMap.containsKey(key)) {
                    boolean init = true;
                    ClassLoader classLoader ;
                    // For Oracle an extra jar named alongside the driver jar is loaded into the
                    // same class loader; all other types load only the enum's driver jar. The
                    // resulting loader is handed to Druid so that the driver class resolves from
                    // it.
                    if (SQLParse.isOracle(jdbcDriverClassEnum.getType())){
                        classLoader = JDBCDriverManager.loadDriverJar(jdbcDriverClassEnum, "orai18n-19.3.0.0.jar");
                    }else{
                        classLoader = JDBCDriverManager.loadDriverJar(jdbcDriverClassEnum);
                    }
                    // 设置JDBC连接配置
                    DruidDataSource druidDataSource = new DruidDataSource();
                    druidDataSource.setName(connName);
                    druidDataSource.setDriverClassLoader(classLoader);
                    druidDataSource.setDriverClassName(StringUtils.isEmpty(customDriverClass) ? jdbcDriverClassEnum.getDriverClass() : customDriverClass);
                    druidDataSource.setUrl(jdbcString);
                    // The pool opens one connection at start-up, keeps no minimum of idle
                    // connections, and sets its maximum size from connectionPool.
                    druidDataSource.setInitialSize(1);
                    druidDataSource.setMinIdle(0);
                    // Pool sizes of 0 or 1 become a maximum of 8 active connections, and any other
                    // value is used as given; for example, 20 gives at most 20 active connections.
                    druidDataSource.setMaxActive((connectionPool == 0 || connectionPool == 1) ? 8 : connectionPool);
                    // A borrower waits at most 3000 ms for a free connection before the borrow
                    // fails.
                    druidDataSource.setMaxWait(3000);
                    // Idle connections become eligible for eviction after 300000 ms, which is 5
                    // minutes.
                    druidDataSource.setMinEvictableIdleTimeMillis(300000L);
                    druidDataSource.setValidationQuery(validationQuery);
                    druidDataSource.setUsername(username);
                    druidDataSource.setPassword(password);
                    // get connection for druid inited
                    Connection detectConn = null;
                    try {
                        // Borrowing one connection makes Druid initialise the pool and checks the
                        // URL and credentials immediately. Closing it in the finally block returns
                        // it to the pool rather than leaving it checked out.
                        detectConn = druidDataSource.getConnection();
                    }catch (SQLException e){
                        init = false;
                        // The exception is kept per thread and stays in the slot until the next
                        // failure on the same thread replaces it.
                        SQL_EXCEPTION_THREAD_LOCAL.set(e);
                        log.warn("{}--init database connection error", key, e);
                    }finally {
                        if (detectConn != null) {
                            try {
                                detectConn.close();
                            }catch (SQLException e){
                                log.warn("close database connection error",e);
                            }
                        }
                    }
                    // Only a pool that produced a connection is cached. A failed pool is closed
                    // and not stored, so the next call for this key tries again from scratch.
                    if (init){
                        dataSource = druidDataSource;
                        this.dataSourceMap.put(key, druidDataSource);
                    }else {
                        druidDataSource.close();
                    }
                    return dataSource;
                }else {
                    // Another thread created the pool while this one waited for the lock, so its
                    // cached instance is returned.
                    dataSource = dataSourceMap.get(key);
                    return dataSource;
                }
            }
        }else {
            dataSource = dataSourceMap.get(key);
            return dataSource;
        }
    }

    /**
     * clear data source for key
     *
     * @param key db key
     */
    protected void closeDataSource(String key){
        // After both removals the next getDataSource call for this key builds a fresh pool under a
        // new lock object. The cast below relies on dataSourceMap holding only DruidDataSource
        // values, which is what getDataSource stores.
        segmentLock.remove(key);
        DataSource dataSource = dataSourceMap.remove(key);
        if (dataSource != null){
            DruidDataSource druidDataSource = (DruidDataSource) dataSource;
            druidDataSource.close();
        }
    }

    /**
     * Close connection by uuid
     *
     * @param uuid unique id
     */
    public static void closeConnectionByUUID(String uuid){
        Connection conn;
        try {
            // The entry is removed before release is called, so the UUID is unregistered even if
            // the release throws; any failure is only logged.
            conn = getConnections().remove(uuid);
            if (conn != null) {
                JDBCExecutor.release(null, null, conn, true);
            }
        }catch (Exception ex){
            log.warn("Close connection by uuid {},  error message：{}", uuid, ex.getMessage());
        }
    }

    /**
     * Set connection state by keep uuid
     * @param keepUuid keep uuid
     * @param state state
     */
    public static void setKeepConnectionStateByKeepUuid(String keepUuid, int state){
        // A blank UUID is ignored. The exec time is refreshed together with the state;
        // getManageKeepConnection treats state 1 as busy, state 2 as reusable under a lock, and
        // any other state as reusable without a lock.
        if(!StringUtils.isBlank(keepUuid)){
            KeepConnection keepConnection = keepConnections.get(keepUuid);
            if(keepConnection != null){
                keepConnection.setState(state);
                keepConnection.setExecTime(System.currentTimeMillis());
            }
            log.info("keep connection set state {} by keepUuid {} successfully", state ,keepUuid);
        }
    }

    /**
     * Close connection by keep uuid
     * @param keepUuid keep uuid
     */
    public static void closeConnectionByKeepUuid(String keepUuid){
        if(!StringUtils.isBlank(keepUuid)){
            // key keepUuid value KeepConnection connection
            KeepConnection keepConnection = keepConnections.remove(keepUuid);
            if(keepConnection != null){
                JDBCExecutor.release(null, null, keepConnection.getConnection(), true);
            }
            log.info("close connection by keepUuid {} successfully", keepUuid);
        }
    }

    @Override
    public Statement getStreamStatement(Connection connection) throws SQLException{
        // Returns a statement with the driver's default settings; fetch size and result-set type
        // are left unchanged here.
        return connection.createStatement();
    }

    /**
     * Manage sql connection
     * add connection into map
     *
     * @param dataSourceInfo   connection informations
     * @param uuid             unique id
     * @return connection
     * @throws Exception check for details
     */
    @Override
    public Connection getManageConnection(Map dataSourceInfo, String uuid) throws Exception {
        try{
            // Registers the connection under the UUID so closeConnectionByUUID can release it
            // later. put replaces any earlier entry for the same UUID, after which that earlier
            // connection is no longer reachable through this map.
            Connection con = getConnection(dataSourceInfo);
            getConnections().put(uuid, con);
            return con;
        }catch(Exception ex){
            log.error("Get manage connection error: {}", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Maintain sql connection.  add connection into keepConnections
     *
     * @param dataSourceInfo   connection informations
     * @param keepUuid         unique id
     * @param sql sql
     * @return connection
     * @throws Exception check for details
     */
    @Override
    public Connection getManageKeepConnection(Map dataSourceInfo, String keepUuid, String sql) throws Exception {
        // A blank UUID is rejected before any connection work is done.
        if(StringUtils.isBlank(keepUuid)){
            throw new Exception("Keep UUID illegal");
        }
        Connection con = null;
        try{
            KeepConnection keepConnection = keepConnections.get(keepUuid);
            // A new entry starts in state 1, so another call with the same UUID is refused until
            // setKeepConnectionStateByKeepUuid moves it off state 1.
            if(keepConnection == null){
                con = getConnection(dataSourceInfo);
                keepConnection = new KeepConnection();
                keepConnection.setDbType((String)dataSourceInfo.get("type"));
                keepConnection.setState(1);
                keepConnection.setExecTime(System.currentTimeMillis());
                keepConnection.setConnection(con);
                keepConnections.put(keepUuid, keepConnection);
            }else{
                int state = keepConnection.getState();
                // State 1 means a statement is still running on this kept connection; the error
                // message carries the SQL that was refused.
                if(state == 1){
                    throw new Exception("there is currently a connection being executed, the sql is: " + sql);
                }else if(state == 2){
                    // In state 2 the lock on the KeepConnection object keeps two threads from both
                    // replacing a closed connection at once; the fallback branch below does the
                    // same work without the lock.
                    synchronized (keepConnection) {
                        keepConnection.setExecTime(System.currentTimeMillis());
                        con = keepConnection.getConnection();
                        // A missing or closed connection is replaced through getConnection, which
                        // may return the connection cached in dataSourceInfo instead of opening a
                        // new one.
                        if(con == null || con.isClosed()){
                            con = getConnection(dataSourceInfo);
                            keepConnection.setConnection(con);
                        }
                    }
                }else{
                    keepConnection.setExecTime(System.currentTimeMillis());
                    con = keepConnection.getConnection();
                    if(con == null || con.isClosed()){
                        con = getConnection(dataSourceInfo);
                        keepConnection.setConnection(con);
                    }
                }
            }
            return con;
        }catch(Exception ex){
            log.error("Get manage connection error: {}", ex.getMessage());
            throw ex;
        }
    }

    /**
     * get dbName
     *
     * @return dbName
     */
    public String getDBName(Map currentInfo){
        // A missing db_name yields an empty string, and a non-String value is converted with
        // toString; getSchemaName and getServiceName follow the same rule for their keys.
        Object dbName = currentInfo.get("db_name");
        if(dbName != null){
            return dbName.toString();
        }
        return "";
    }

    /**
     * get schemaName
     *
     * @return schemaName
     */
    public String getSchemaName(Map currentInfo){
        Object schemaName = currentInfo.get("schema_name");
        if(schemaName != null){
            return schemaName.toString();
        }
        return "";
    }

    /**
     * get serviceName
     *
     * @return serviceName
     */
    public String getServiceName(Map currentInfo){
        Object serviceName = currentInfo.get("service_name");
        if(serviceName != null){
            return serviceName.toString();
        }
        return "";
    }


    @Override
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
        throw new UnsupportedOperationException("getTableColumsForInfoQuery should be overwrite");
    }

    /**
     * get table primary key sql
     *
     * @return String
     */
    public String getTablePrimaryColumnsSQL(Map dataSourceInfo, String objectName) throws Exception {
        // Placeholder text that subclasses replace with a real primary-key query;
        // getTablePrimaryColumns runs whatever this method returns.
        return "default";
    }

    /**
     * Get table primary key
     * @param dataSourceInfo data source information
     * @param objectName object name
     * @return Map
     * @throws Exception exception
     */
    @Override
    public Map getTablePrimaryColumns(Map dataSourceInfo, String objectName) throws Exception{
        // hasPK starts as false, and the columns key is added only when the query returns at least
        // one row.
        Map tablePrimaryInfo = new LinkedHashMap();
        tablePrimaryInfo.put("hasPK", false);
        String selectSQL = getTablePrimaryColumnsSQL(dataSourceInfo, objectName);
        Connection connection = null;
        try {
            // The connection comes from getConnection, so it stays cached in dataSourceInfo and is
            // not closed here.
            connection = getConnection(dataSourceInfo);
            List<Map> columnsMap = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
            List<String> columnList = new ArrayList<>();
            if (columnsMap.size() > 0) {
                for (int i = 0; i < columnsMap.size(); i++){
                    // Oracle, mysql, sqlserver GBase
                    if (columnsMap.get(i).get("COLUMN_NAME") != null){
                        columnList.add(columnsMap.get(i).get("COLUMN_NAME").toString());
                    }
                    // PostgreSQL, GBasedb
                    else {
                        columnList.add(columnsMap.get(i).get("column_name").toString());
                    }
                }
                tablePrimaryInfo.put("hasPK", true);
                tablePrimaryInfo.put("columns", columnList);
            }
        }catch (Exception e){
            // no primary key info when the query fails
        }
        return tablePrimaryInfo;
    }

    /**
     * Get sample data information
     * @param dataSourceInfo data source information
     * @param sampleSQL  sample sql
     * @param countNum number
     * @param tableName object name
     * @return Map
     * @throws Exception check for details
     */
    public JSONObject getSampleDataInfo(Map dataSourceInfo, String sampleSQL, Integer countNum, String tableName) throws Exception{
        // dataSourceInfo must contain type, because toString is called on it. countNum is passed
        // to JDBCExecutor.executeSQL in the same position as totalNum in executeExplainSQL.
        JSONObject result = new JSONObject();
        Connection connection = getConnection(dataSourceInfo);
        Map mapData = JDBCExecutor.executeSQL(connection, sampleSQL, false, null, countNum, dataSourceInfo.get("type").toString());
        result.put("executeTime", mapData.get("executeTime"));
        result.put("fetchTime", mapData.get("fetchTime"));
        result.put("ddl", mapData.get("ddl"));
        result.put("ddlType", mapData.get("ddlType"));
        try{
            // A failed primary-key lookup is logged and does not fail the sample. For a table
            // without a primary key, get("columns") returns null, so primaryKey is null.
            result.put("primaryKey", getTablePrimaryColumns(dataSourceInfo, tableName).get("columns"));
        }catch (Exception ex){
            log.error("getTablePrimaryColumns", ex);
        }
        result.put("list", mapData.get("list"));
        result.put("total", mapData.get("total"));
        return result;
    }

    /**
     * datasource connection info
     */
    public class DataSourceConn{
        /**
         * key
         */
        private String key;

        /**
         * name
         */
        private String connName;

        /**
         * jdbcString
         */
        private String jdbcString;

        /**
         * username
         */
        private String username;

        /**
         * password
         */
        private String password;

        /**
         * connectionPool
         */
        private int connectionPool;

        /**
         * validationQuery
         */
        private String validationQuery;

        /**
         * jdbcDriverClassEnum
         */
        private JdbcDriverClassEnum jdbcDriverClassEnum;

        /**
         * getDataSource caches pools by this key alone, so two DataSourceConn objects with the
         * same key share one pool whatever their other fields hold.
         */
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getConnName() {
            return connName;
        }

        public void setConnName(String connName) {
            this.connName = connName;
        }

        public String getJdbcString() {
            return jdbcString;
        }

        public void setJdbcString(String jdbcString) {
            this.jdbcString = jdbcString;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * A value of 0 or 1 is turned into a maximum of 8 active connections by getDataSource.
         */
        public int getConnectionPool() {
            return connectionPool;
        }

        public void setConnectionPool(int connectionPool) {
            this.connectionPool = connectionPool;
        }

        public String getValidationQuery() {
            return validationQuery;
        }

        public void setValidationQuery(String validationQuery) {
            this.validationQuery = validationQuery;
        }

        public JdbcDriverClassEnum getJdbcDriverClassEnum() {
            return jdbcDriverClassEnum;
        }

        public void setJdbcDriverClassEnum(JdbcDriverClassEnum jdbcDriverClassEnum) {
            this.jdbcDriverClassEnum = jdbcDriverClassEnum;
        }
    }

    @Override
    public String getServerVersion(Connection conn) throws Exception{
        return "";
    }

    public String getStringFromQuery(Connection conn, String querySQL){
        // Returns the first column of the first row. Errors are logged and swallowed, so an empty
        // string covers both an empty result and a failure.
        Statement stmt = null;
        ResultSet results = null;
        String version = "";
        try {
            stmt = conn.createStatement();
            results = JDBCExecutor.executeStreamQueryResultSets(stmt,querySQL );
            if (results != null && results.next()) {
                version = results.getString(1);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
        return version;
    }

    /**
     *  buildRowLineValue
     * @param resultSet       ResultSet
     * @param columnCount     columnCount
     * @param mapColumnType   mapColumnType
     * @param mapColumnSubType   mapColumnSubType
     * @return Object[]
     */
    @Override
    public Object[] buildRowLineValue(ResultSet resultSet, int columnCount, Map<Integer,Integer> mapColumnType,Map<Integer,Integer> mapColumnSubType) throws SQLException {
        // JDBC columns are 1-based while the array is 0-based, hence the i - 1. exportType 0 is
        // passed for display rows, whereas the Excel, CSV and JSON builders pass 1; the value only
        // affects code-6 columns through DataHandler.getLongText.
        Object[] rows = new Object[columnCount];
        for(int i = 1; i <= columnCount; i++){
            rows[i - 1] = getValueByType(resultSet, i, mapColumnType, mapColumnSubType, 0);
        }
        return rows;
    }

    /**
     *  buildExcelLineValue
     * @param resultSet       ResultSet
     * @param columnCount     columnCount
     * @param mapColumnType   mapColumnType
     * @param mapColumnSubType   mapColumnSubType
     * @return Object[]
     */
    @Override
    public Object[] buildExcelLineValue(ResultSet resultSet, int columnCount, Map<Integer,Integer> mapColumnType,Map<Integer,Integer> mapColumnSubType) throws SQLException {
        Object[] rows = new Object[columnCount];
        for(int i = 1; i <= columnCount; i++){
            rows[i - 1] = getValueByType(resultSet, i, mapColumnType, mapColumnSubType, 1);
        }
        return rows;
    }

    /**
     *  buildCSVLineValue
     * @param resultSet       ResultSet
     * @param columnCount     columnCount
     * @param separator       separator
     * @param mapColumnType   mapColumnType
     * @param mapColumnSubType   mapColumnSubType
     * @return String
     */
    @Override
    public String buildCSVLineValue(ResultSet resultSet, int columnCount, String separator, Map<Integer,Integer> mapColumnType,Map<Integer,Integer> mapColumnSubType, Map<Integer, String> desensitMap) throws SQLException {
        // buildCSVStringBuilder adds the separator after every column except the last, and a
        // newline after the last, so the returned line already ends in a newline.
        StringBuilder sb = new StringBuilder();
        for(int i = 1; i <= columnCount; i++){
            Object tempObj = null;
            tempObj = getValueByType(resultSet, i, mapColumnType, mapColumnSubType, 1);
            buildCSVStringBuilder(sb, tempObj, i, columnCount, separator);
        }
        String line = sb.toString();
        sb = null;
        return line;
    }

    /**
     *  buildSQLLineValue
     * @param insertPrefix     insertPrefix
     * @param resultSet       ResultSet
     * @param columnCount     columnCount
     * @param separator       separator
     * @param mapColumnType   mapColumnType
     * @param mapColumnSubType   mapColumnSubType
     * @return String
     */
    @Override
    public String buildSQLLineValue(String insertPrefix, ResultSet resultSet, int columnCount, String separator, Map<Integer,Integer> mapColumnType,Map<Integer,Integer> mapColumnSubType) throws SQLException {
        // The line is closed with ");" and a newline, so insertPrefix must already contain the
        // statement start and the opening parenthesis. For example, the prefix INSERT INTO t
        // VALUES ( with the values 1 and O'Brien yields INSERT INTO t VALUES (1,'O''Brien');
        StringBuilder sb = new StringBuilder();
        sb.append(insertPrefix);
        for(int i = 1; i <= columnCount; i++){
            Object tempObj = getInsertValueByType(resultSet, i, mapColumnType, mapColumnSubType);
            if(tempObj == null){
                // SQL NULL is written as the unquoted literal null, so it is not confused with the
                // string 'null'.
                sb.append("null");
            }else{
                sb.append(tempObj);
            }
            if(i < columnCount){
                sb.append(",");
            }
        }
        sb.append(");").append("\n");
        String line = sb.toString();
        sb = null;
        return line;
    }

    /**
     *  buildJSONLineValue
     * @param resultSet       ResultSet
     * @param columnCount     columnCount
     * @param mapColumnType   mapColumnType
     * @param mapColumnSubType   mapColumnSubType
     * @return String
     */
    @Override
    public String buildJSONLineValue(ResultSet resultSet, int columnCount, Map<Integer,Integer> mapColumnType,Map<Integer,Integer> mapColumnSubType) throws Exception {
        Map mapRowLine = new LinkedHashMap();
        // The LinkedHashMap keeps column order in the JSON output. Keys are column labels, so two
        // columns with the same label collapse into one key holding the later value.
        ObjectMapper objectMapper = new ObjectMapper();
        for(int i = 1; i <= columnCount; i++){
            Object tempObj = getValueByType(resultSet, i, mapColumnType, mapColumnSubType, 1);
            String columnName = resultSet.getMetaData().getColumnLabel(i);
            mapRowLine.put(columnName, tempObj);
        }
        return objectMapper.writeValueAsString(mapRowLine);
    }

    /**
     * Append CSV info to StringBuilder
     * @param sb StringBuilder
     * @param tempObj build object
     * @param i index
     * @param columnCount column flags
     * @param separator separator
     */
    public void buildCSVStringBuilder(StringBuilder sb, Object tempObj, int i, int columnCount, String separator){
        // A null value produces an empty field: only the separator, or only the newline for the
        // last column.
        if (tempObj == null ){
            if (i == columnCount){
                sb.append("\n");
            }else {
                sb.append(separator);
            }
        }else {
            if(tempObj instanceof String){
                String tempStr = (String) tempObj;
                // Only String values are checked, and the checks run in order: embedded double
                // quotes first, then the separator, then a newline. For example, a"b becomes
                // "a""b", and with separator "," the value a,b becomes "a,b". Non-string values
                // are appended with their toString form.
                if (tempStr.indexOf("\"") != -1) {
                    tempObj =  tempStr.replaceAll("\"", "\"\"");
                    tempObj = "\"" + tempObj + "\"";
                } else if (tempStr.indexOf(separator) != -1) {
                    // 如果字符串中包含了分隔符，则使用双引号将其括起来
                    tempObj = "\"" + tempObj + "\"";
                } else if  (tempStr.indexOf("\n") != -1)  {
                    // 如果字符串中包含了换行符，则使用双引号将其括起来
                    tempObj = "\"" + tempObj + "\"";
                }
            }
            if(i == columnCount){
                sb.append(tempObj).append("\n");
            }else {
                sb.append(tempObj).append(separator);
            }
        }
    }

    /**
     * get value by type
     * @param resultSet ResultSet
     * @param i index
     * @param mapColumnType mapColumnType
     * @param mapColumnSubType mapColumnSubType
     * @param exportType exportType
     * @return Object
     */
    @Override
    public Object getValueByType(ResultSet resultSet, int i, Map<Integer,Integer> mapColumnType,Map<Integer,Integer> mapColumnSubType, int exportType) throws SQLException{
        Object tempObj = null;
        // Codes are keyed by the 1-based column index, and every index from 1 to columnCount needs
        // one, because switching on a null Integer throws.
        Integer numType = mapColumnType.get(i);
        switch (numType) {
            // Code 2 goes through handleDecimal, code 4 is read as a long, code 6 reads raw bytes
            // and decodes them with DataHandler.getLongText, and every other code is read with
            // getString.
            case 2:
                tempObj = handleDecimal(resultSet, i);
                break;
            case 4:
                // getLong returns 0 for SQL NULL, so the getObject check keeps NULL as null rather
                // than turning it into 0.
                if (null != resultSet.getObject(i)) {
                    tempObj = resultSet.getLong(i);
                }
                break;
            case 6:
                tempObj = DataHandler.getLongText(resultSet.getBytes(i), exportType);
                break;
            default:
                tempObj = resultSet.getString(i);
                break;
        }
        return tempObj;
    }

    public String formatInsertString(String inputString){
        // Doubles each single quote so the text can sit inside a quoted SQL literal; for example,
        // O'Brien becomes O''Brien. A null input stays null.
        if(inputString == null){
            return null;
        }
        return inputString.replace("'", "''");
    }

    /**
     * get insert value by type
     * @param resultSet ResultSet
     * @param i index
     * @param mapColumnType mapColumnType
     * @param mapColumnSubType mapColumnSubType
     * @return Object
     */
    public Object getInsertValueByType(ResultSet resultSet, int i, Map<Integer,Integer> mapColumnType,Map<Integer,Integer> mapColumnSubType) throws SQLException{
        Object tempObj = null;
        String tempString = null;
        // Returns a value ready to paste into an INSERT statement: numbers stay unquoted, text is
        // wrapped in single quotes, and SQL NULL stays null so the caller can write the null
        // literal.
        Integer numType = mapColumnType.get(i);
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
                // Long text is decoded in export mode (1), then escaped and quoted in the same way
                // as the default case.
                tempString = DataHandler.getLongText(resultSet.getBytes(i), 1);
                if (null != tempString) {
                    tempObj = "'" + formatInsertString(tempString) + "'";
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
     * get column json type,string|number|date|boolean
     */
    @Override
    public Integer getColumnType(String checkType){
        // The codes returned here drive the switch blocks in getValueByType, getInsertValueByType,
        // generateColumnData and importData, and they drive isNumberType.
        return SQLTypeCheck.getColumnType(checkType);
    }

    /**
     * get column json sub type,string|number|date|boolean
     * Mainly used by postgresql for binary types, due to the inability to query data values using getString
     */
    @Override
    public Integer getColumnSubType(String checkType){
        return SQLTypeCheck.getColumnSubType(checkType);
    }

    /**
     * Decimal processing method can achieve dynamic precision
     */
    public Object handleDecimal(ResultSet resultSet, int i) throws SQLException {
        // Returns null for SQL NULL. For any other value it returns a BigDecimal rounded to at
        // most 10 decimal places with trailing zeros removed, or the driver's raw object when the
        // text cannot be parsed.
        Object tempObj = resultSet.getObject(i);
        if (tempObj != null) {
            try {
                // Parses the driver's text form instead of getObject's result. Text that
                // BigDecimal rejects, such as NaN, is logged, and the raw getObject value is
                // returned.
                BigDecimal  decimalValue = new BigDecimal(resultSet.getString(i));
                // HALF_UP rounding to 10 places, followed by stripping trailing zeros. For
                // example, 3.14159265358979 becomes 3.1415926536, 2.5000 becomes 2.5, and 100 is
                // printed as plain 100 rather than 1E+2.
                String roundedText = decimalValue.setScale(10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                tempObj = new BigDecimal(roundedText);
            }catch (Exception ex){
                log.error("Float data handle error, column value is: {}", tempObj);
            }
        }
        return tempObj;
    }

    /**
     * only for export
     */
    public Object handleDecimalOptional(ResultSet resultSet, int i) throws SQLException {
        // Converts through getDouble and the FinalData.DC_FORMAT formatter. Infinite and NaN
        // doubles keep the raw getObject value, and so does a failed conversion, which is only
        // logged.
        Object tempObj = resultSet.getObject(i);
        if (tempObj != null) {
            try {
                double tempDouble = resultSet.getDouble(i);
                if(!Double.isInfinite(tempDouble) && !Double.isNaN(tempDouble)){
                    tempObj = FinalData.DC_FORMAT.format(tempDouble);
                }
            }catch (Exception ex){
                log.error("Export double data handle error, column value is: {}", tempObj);
            }
        }
        return tempObj;
    }

    /**
     * generate column data
     */
    @Override
    public void generateColumnData(PreparedStatement preparedStatement,
                              Integer columnType, String columnRealType,
                              int index, int rowNumber, int totalNumber, long minValue, long maxValue) throws Exception {
        // Fills one parameter with test data. Code 1 gets a random string sized from the declared
        // type, 2 a float, 3 a recent date, 4 a long sequence value, 5 a null string, and 6 a
        // random string set as an object; any other code gets null.
        switch (columnType) {
            case 1:
                preparedStatement.setString(index, generateCharString(columnRealType));
                break;
            case 2:
                preparedStatement.setFloat(index, generateFloatData(columnRealType, rowNumber, totalNumber, minValue, maxValue));
                break;
            case 3:
                preparedStatement.setDate(index, new Date(generateDateData()));
                break;
            case 4:
                preparedStatement.setLong(index, generateIntegerData(rowNumber, totalNumber, minValue, maxValue));
                break;
            case 5:
                preparedStatement.setString(index, null);
                break;
            case 6:
                preparedStatement.setObject(index, generateCharString(columnRealType));
                break;
            default:
                preparedStatement.setObject(index, null);
                break;
        }
    }

    /**
     * generate character string
     * @param charType charType
     * @return String
     */
    public String generateCharString(String charType) {
        // For varchar(10) the text between the parentheses is passed to
        // DataHandler.getRealVarcharLengthInteger, and a random letter string of the resulting
        // length is returned. A type without parentheses gets a random UUID string of 36
        // characters.
        int startIndex = charType.indexOf("(");
        int endIndex = charType.indexOf(")");
        int length = 20;
        if (startIndex == -1 || endIndex == -1){
            return UUID.randomUUID().toString();
        }
        String charLength = charType.substring(charType.indexOf("(") + 1,charType.indexOf(")"));
        length = DataHandler.getRealVarcharLengthInteger(charLength);
        return RandomStringUtils.randomAlphabetic(length);
    }

    /**
     * generate integer serial
     * @param rowNumber rowNumber
     * @param totalNumber totalNumber
     * @param realMinValue realMinValue
     * @param realMaxValue realMaxValue
     * @return long
     */
    public long generateIntegerData(int rowNumber, int totalNumber, long realMinValue, long realMaxValue){
        // The upper bound is capped at min + totalNumber, so values cycle within the number of
        // rows being generated.
        long tempMaxValue = totalNumber + realMinValue;
        if(realMaxValue > tempMaxValue){
            realMaxValue = tempMaxValue;
        }
        long resultValue = realMinValue + rowNumber;
        if(resultValue > realMaxValue){
            // For example, with totalNumber 100, min 1 and max 1000, the cap is 101; row 5 gives
            // 6, and row 150 would give 151, which exceeds 101, so it becomes 150 % 100 + 1 = 51.
            resultValue = (rowNumber % (realMaxValue - realMinValue)) + realMinValue;
        }
        return resultValue;
    }

    /**
     *  float type : float(6,1)
     * @param charType column type
     * @return float
     */
    public float generateFloatData(String charType, int rowNumber, int totalNumber, long realMinValue, long realMaxValue) {
        // Applies the same cap of min + totalNumber that generateIntegerData uses.
        long tempMaxValue = totalNumber + realMinValue;
        if(realMaxValue > tempMaxValue){
            realMaxValue = tempMaxValue;
        }
        int startIndex = charType.indexOf("(");
        int endIndex = charType.indexOf(")");
        if (startIndex == -1 || endIndex == -1) {
            // Without a declared precision, a maximum of 1 is raised to 2, so nextInt(1) returns 0
            // and the result is just a fraction in [0, 1).
            if(realMaxValue == 1){
                realMaxValue = 2;
            }
            return rng.nextFloat() + rng.nextInt((int) (realMaxValue - 1));
        }
        String charLength = charType.substring(charType.indexOf("(") + 1,charType.indexOf(")"));
        String[] twoLengthString = charLength.split(",");
        // For float(6,1), the precision is 6 and the scale is 1, leaving 5 integer digits, so the
        // maximum is capped at 10^5 = 100000. With no scale, all digits count as integer digits.
        int numLength = Integer.valueOf(twoLengthString[0].trim());
        int realIntLength = numLength;
        if (twoLengthString.length > 1){
            int dotLength = Integer.valueOf(twoLengthString[1].trim());
            realIntLength = numLength - dotLength;
        }
        int max_value = (int) Math.pow(10, realIntLength);
        if(realMaxValue > max_value){
            realMaxValue = max_value;
        }
        float temp = rng.nextFloat();
        // Fractions above 0.9 are lowered by 0.01.
        if (temp > 0.9f) {
            temp = temp - 0.01f;
        }
        // When the capped maximum is below 2, the integer part is always 0.
        if(realMaxValue < 2){
            return temp;
        }
        int rangeIntValue = (int)(realMaxValue - realMinValue);
        // For example, with min 0 and max 1000, nextInt(999) gives 0 to 998, so the result lies
        // between 0 and just under 999.
        return temp + rng.nextInt(rangeIntValue - 1) + realMinValue;
    }

    /**
     * generate date
     * @return long
     */
    public long generateDateData(){
        long nowTime = System.currentTimeMillis();
        // Multiplying by 10000L makes the product a long; 40,000,000 × 10,000 is 4×10^11 and would
        // overflow an int. The date therefore lands up to about 4630 days, roughly 12.7 years,
        // before now.
        nowTime = nowTime - rng.nextInt(40000000) * 10000L;
        return nowTime;
    }

    @Override
    public void importData(PreparedStatement ps, Integer columnType, String columnRealType, int parameterIndex, String data) throws Exception{
        // Parses the imported text by type code. Blank input for codes 2 and 4 becomes NULL, while
        // non-blank text that is not a number throws NumberFormatException out of this method.
        // Code 6 always binds NULL whatever the data is.
        switch (columnType) {
            case 1 :
                ps.setString(parameterIndex, data);
                break;
            case 2:
                if(StringUtils.isBlank(data)){
                    ps.setObject(parameterIndex, null);
                }else{
                    double f = Double.parseDouble(data);
                    ps.setDouble(parameterIndex, f);
                }
                break;
            case 3:
                try {
                    if(data == null){
                        ps.setNull(parameterIndex, Types.TIMESTAMP);
                    }else{
                        // Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.f] form.
                        // Anything else, including an empty string, falls to the catch and is
                        // bound as the raw string, leaving the conversion to the driver.
                        Timestamp timestamp = Timestamp.valueOf(data);
                        ps.setTimestamp(parameterIndex, timestamp);
                    }
                }catch (Exception e){
                    ps.setObject(parameterIndex, data);
                }
                break;
            case 4:
                if(StringUtils.isBlank(data)){
                    ps.setObject(parameterIndex, null);
                }else{
                    long l = Long.parseLong(data);
                    ps.setLong(parameterIndex, l);
                }
                break;
            case 5:
                ps.setObject(parameterIndex, data);
                break;
            case 6:
                ps.setObject(parameterIndex, null);
                break;
            default:
                ps.setObject(parameterIndex, data);
                break;
        }
    }

    /**
     * build real column type
     *
     * @param checkType column type
     * @param lenChar  len char
     * @param lenNum1  len num1
     * @param lenNum2  len num2
     * @return column type
     */
    public String buildRealType(String checkType, Object lenChar, Object lenNum1, Object lenNum2) {
        // Always uses PostgreSQLDataType's type codes, whichever subclass calls it. For example,
        // varchar with length 20 becomes varchar(20), numeric with 10 and 2 becomes numeric(10,2),
        // and numeric with only 10 becomes numeric(10).
        int columnType = PostgreSQLDataType.getColumnType(checkType);
        switch (columnType){
            case 1:
                if(lenChar != null){
                    // Types whose names start with n or N have their length converted with
                    // DataHandler.getRealNvarcharLength before it is appended.
                    if(checkType.startsWith("n") || checkType.startsWith("N")){
                        lenChar = DataHandler.getRealNvarcharLength(lenChar);
                    }
                    checkType = checkType + "(" + lenChar + ")";
                }
                break;
            case 2:
                if(lenNum1 != null && lenNum2 != null){
                    checkType = checkType + "(" + lenNum1+ "," + lenNum2 + ")";
                }else if(lenNum1 != null && lenNum2 == null){
                    checkType = checkType + "(" + lenNum1 + ")";
                }
                break;
            default:
                break;
        }
        return checkType;
    }

    /**
     * get number length
     * @param columnRealType columnRealType
     * @return Integer
     */
    public Integer getNumberLength(String columnRealType) {
        // Returns the count of integer digits. For example, NUMBER(10,2) gives 10 - 2 = 8,
        // DECIMAL(5) gives 5, and a type without parentheses gives 32.
        Integer tempInt = 0;
        columnRealType = columnRealType.toUpperCase();
        int startIndex = columnRealType.indexOf("(");
        int endIndex = columnRealType.indexOf(")");
        if (startIndex == -1 || endIndex == -1) {
            tempInt = 32;
        }else {
            String charLength = columnRealType.substring(columnRealType.indexOf("(") + 1,columnRealType.indexOf(")"));
            String[] splits = charLength.split(",");
            if (splits.length >= 2){
                tempInt = Integer.valueOf(charLength.split(",")[0].trim()) - Integer.valueOf(charLength.split(",")[1].trim());
            }else {
                tempInt = Integer.valueOf(charLength.split(",")[0].trim());
            }
        }
        return tempInt;
    }

    /**
     * execute sql for optimize
     *
     * @param connection    Object
     * @param querySql      String
     * @param flag          boolean
     * @param timeOut       Integer
     * @param limit         int
     * @param dbType        String
     * @return Map
     * @throws Exception about exception
     */
    @Override
    public Map executeSQLForOptimize(Connection connection, String querySql,
                                     boolean flag, Integer timeOut, int limit, long totalNum,
                                     String dbType, Map datasourceInfo) throws Exception {
        Map returnMap = null;
        // splitBatchSQLs parses with the mysql dialect unless a subclass overrides it.
        List<String> lstSQLs = this.splitBatchSQLs(querySql);
        String optimizeSQL = querySql;
        // Only a single simple select is rewritten with a row limit; batches and any other
        // statements run unchanged.
        if(lstSQLs.size() == 1 && DataHandler.isSimpleSelect(lstSQLs.get(0))){
            optimizeSQL = optimizeSQL(lstSQLs.get(0), limit, (String)datasourceInfo.get("db_version"));
        }
        try {
            returnMap = JDBCExecutor.executeSQL(connection, optimizeSQL, false, timeOut, totalNum, dbType);
        }catch (Exception ex){
            // fall back to the raw sql when the optimized sql fails
            if(optimizeSQL.equals(querySql)){
                throw ex;
            }else{
                log.warn("Optimize sql execute failed, need execute raw sql.");
                returnMap = JDBCExecutor.executeSQL(connection, querySql, false, timeOut, totalNum, dbType);
            }
        }
        return returnMap;
    }

    /**
     * optimize sql for like:
     *
     * select xxx from xx [xx] limit 10000
     *
     * @param query                      String
     * @param size                       Integer
     * @param dbVersion                  String
     * @return process string
     */
    public String optimizeSQL(String query, Integer size, String dbVersion){
        query = DataHandler.formatSql(query);
        String limitSql = query;
        // judge is a lower-cased copy with tabs and line breaks turned into spaces, used only to
        // find the last limit keyword; the returned text is built from query.
        String judge = query.replaceAll("\n", " ").replaceAll("\t", " ").replaceAll("\r", " ").toLowerCase();
        String splitWords = " limit ";
        int lastLimit = judge.lastIndexOf(splitWords);
        if (lastLimit != -1) {
            // The substring starts at the space before the limit count, and the trimmed tail is
            // inspected for a closing parenthesis.
            String subSql = judge.substring(lastLimit + splitWords.length() - 1, query.length());
            subSql = subSql.trim();
            // limit 1 ) limit 2) a --- (limit 1 ) limit 2) a
            if (subSql.contains(")") && !subSql.contains("(")){
                // For example, in select * from (select * from t limit 1) a the tail is 1) a,
                // which contains ) but not (, so the last limit belongs to a subquery and limit
                // plus size is appended to the outer query.
                limitSql = query + splitWords + size;
            }
        }else {
            // No limit keyword at all, so select * from t with size 100 becomes select * from t
            // limit 100.
            limitSql = query + splitWords + size;
        }
        return limitSql;
    }

    /**
     * execute batch sql
     *
     * @param connection             Object
     * @param lstUpdateSql           List
     * @return int[]
     * @throws Exception about Exception
     */
    @Override
    public int[] executeBatchSQL(Connection connection, List<String> lstUpdateSql) throws Exception {
        return JDBCExecutor.executeBatchSQL(connection, lstUpdateSql);
    }

    /**
     * split sql with the mysql parser of
     * {@link com.alibaba.druid.sql.SQLUtils#parseStatements(String, String)},
     * falling back to splitting by ";" when parsing fails
     *
     * @param inputBatchSQLs sql
     * @return sql list
     */
    @Override
    public List<String> splitBatchSQLs(String inputBatchSQLs){
        return splitSQLStatementsByDBType(inputBatchSQLs, "mysql");
    }

    /**
     * Get SQL table
     *
     * @param inputSQLs sql
     * @return table list
     */
    @Override
    public List<String> getSQLTables(String inputSQLs){
        List<String> lstTables = new ArrayList<>();
        try {
            // Parsing happens before any tables are collected, so text that Druid cannot parse as
            // mysql yields an empty list.
            List<SQLStatement> stmtList = SQLUtils.parseStatements(inputSQLs, "mysql");
            SchemaStatVisitor visitor = new SchemaStatVisitor();
            for (int i=0; i< stmtList.size(); i++) {
                SQLStatement stmt = stmtList.get(i);
                stmt.accept(visitor);
                Map<TableStat.Name, TableStat> tables = visitor.getTables();
                if(tables != null && !tables.isEmpty()){
                    tables.forEach((tableName, behavior) -> {
                        String tempName = tableName.getName();
                        lstTables.add(tempName);
                    });
                }
            }
        }catch (Exception e){
            // sql parse error
        }
        return lstTables;
    }

    public List<String> splitSQLStatementsByDBType(String inputBatchSQLs, String dbType){
        List<String> lstQuerys = new ArrayList<>();
        try {
            // Each statement is re-rendered by Druid's toString and then by DataHandler.formatSql,
            // so the returned text can differ from the input in spacing and layout.
            List<SQLStatement> stmtList = SQLUtils.parseStatements(inputBatchSQLs, dbType);
            for (int i=0; i< stmtList.size(); i++) {
                String temp = stmtList.get(i).toString();
                lstQuerys.add(DataHandler.formatSql(temp));
            }
        }catch (Exception ex){
            log.error(ex.getMessage());
            // The fallback splits on every semicolon and drops blank pieces without trimming the
            // rest. For example, select 1; ; select 2 gives select 1 and " select 2".
            String[] _sqls = inputBatchSQLs.split(";");
            for (String s : _sqls) {
                if (StringUtils.isNotBlank(s)) {
                    lstQuerys.add(s);
                }
            }
        }
        return lstQuerys;
    }

    /**
     * convert object name
     *
     *
     *
     * @param tableName                 current object name
     * @return convert object name
     */
    @Override
    public String formatObject(String tableName){
        // Wraps the name in double quotes; for example, orders becomes "orders". Subclasses
        // override this for other quoting styles.
        return "\"" + tableName + "\"";
    }

    /**
     * if convert table name to upper or lower, then use this.
     *
     * for example:
     * lower:
     *      select * from abc;
     * actually select * from ABC;
     *
     * @param tableName                 tableName
     * @return  table
     */
    public String convertTableShow(String tableName){
        return formatObject(tableName);
    }

    /**
     * get complete object name: table name qualified by schema
     *
     *
     * @param dbName                dbName
     * @param schema                schema
     * @param tableName             tableName
     * @return complete table
     */
    @Override
    public String getFullTable(String dbName, String schema, String tableName){
        // dbName is ignored, so schema s and table t give "s"."t".
        return "\"" +schema+ "\"." + "\"" + tableName + "\"";
    }

    @Override
    public String getSimpleTable(String schema, String tableName){
        // The schema argument is ignored, and only the quoted table name is returned.
        return "\"" + tableName + "\"";
    }

    /**
     * clear table data sql
     *
     * @param dbName                 database name
     * @param schema                 schema name
     * @param tableName              table name
     * @return clear table data sql
     */
    @Override
    public String clearTableDataSql(String dbName, String schema, String tableName){
        // For example, schema s and table t produce TRUNCATE TABLE "s"."t".
        String fullTable = getFullTable(dbName, schema, tableName);
        String sql = "TRUNCATE TABLE %s";
        return String.format(sql, fullTable);
    }

    @Override
    public String insertTableDataSQL(String dbName, String schema, String tableName, String columnSql, String placeholderSql){
        // columnSql and placeholderSql are inserted as given, for example "a","b" and ?,? for two
        // columns.
        String fullTable = getFullTable(dbName, schema, tableName);
        String sql = "INSERT INTO %s ( %s ) VALUES ( %s )";
        return String.format(sql, fullTable, columnSql, placeholderSql);
    }

    @Override
    public String getObjectType(Map dataSourceInfo, String objectName, Boolean isCloseConnection) throws Exception{
        return "table";
    }

    public String getGenerateInsertSql(Map dataSourceInfo, String schemaName, String objectName) throws Exception{
        // Relies on a subclass override of getTableColumsForInfoQuery, since the base version
        // throws. Every column gets 0 or '' as a template value in the generated VALUES list.
        List<Map> resultList = getTableColumsForInfoQuery(dataSourceInfo, objectName, "table");
        Map<String, String> mapColumnBuild = buildColumnStrings(resultList);
        String strDefault = mapColumnBuild.get("strDefault");
        String strColumn = mapColumnBuild.get("strColumn");
        // Note: some database can not use dbName and schemaName
        String dbName = getDBName(dataSourceInfo);
        String fullTableName = getFullTable(dbName, schemaName, objectName);
        String sql_pattern_insert = "INSERT INTO\n  %s\nVALUES\n%s";
        return String.format(sql_pattern_insert, fullTableName + "\n(\n" + strColumn + "\n)" , strDefault);
    }

    public String getGenerateDeleteSql(Map dataSourceInfo, String schemaName, String objectName) throws Exception{
        Map columnsConcatMap = buildUpdateDeleteSQLString(dataSourceInfo, objectName);
        String strAfterWhere = columnsConcatMap.get("afterWhere").toString();
        String dbName = getDBName(dataSourceInfo);
        String fullTableName = getFullTable(dbName, schemaName, objectName);
        String sql_pattern_delete = "DELETE FROM\n  %s\nWHERE\n%s";
        return String.format(sql_pattern_delete, fullTableName, strAfterWhere);
    }

    public String getGenerateSelectSql(Map dataSourceInfo, String schemaName, String objectName, Boolean withComment) throws Exception{
        List<Map> resultList = getTableColumsForInfoQuery(dataSourceInfo, objectName, "table");
        Map<String, String> mapColumnBuild;
        // withComment must not be null, because unboxing a null Boolean throws.
        if (withComment) {
            // Build SELECT columns with comments
            mapColumnBuild = buildColumnStringsWithComment(resultList);
        } else {
            // Build regular SELECT columns without comments
            mapColumnBuild = buildColumnStrings(resultList);
        }
        String strColumn = mapColumnBuild.get("strColumn");
        String dbName = getDBName(dataSourceInfo);
        String fullTableName = getFullTable(dbName, schemaName, objectName);
        String sql_pattern_select = "SELECT\n%s\nFROM\n  %s";
        return String.format(sql_pattern_select, strColumn, fullTableName);
    }

    public String getGenerateUpdateSql(Map dataSourceInfo, String schemaName, String objectName) throws Exception{
        Map columnsConcatMap = buildUpdateDeleteSQLString(dataSourceInfo, objectName);
        String strAfterSet = columnsConcatMap.get("afterSet").toString();
        String strAfterWhere = columnsConcatMap.get("afterWhere").toString();
        String dbName = getDBName(dataSourceInfo);
        String fullTableName = getFullTable(dbName, schemaName, objectName);
        String sql_pattern_update = "UPDATE\n  %s\nSET\n%s\nWHERE\n%s";
        return String.format(sql_pattern_update, fullTableName, strAfterSet, strAfterWhere);
    }

    public Map<String, String> buildColumnStrings(List<Map> resultList){
        Map<String, String> columnConcatMap = new HashMap<>();
        // select "col1","col2" from "table"
        StringBuilder strColumn = new StringBuilder();
        // insert into "table" ("col1", "col2") values (0, '');
        StringBuilder strDefault = new StringBuilder("(\n");
        for (int i = 0; i < resultList.size(); i++) {
            String colName = (String) resultList.get(i).get("quoteColName");
            String colType = (String) resultList.get(i).get("colType");
            // Type codes 2 and 4 count as numeric and get the literal 0; every other column gets
            // ''.
            String addWord = isNumberType(colType) == true ? "0" : "''";
            // Only the last column omits the trailing comma, and it also closes the VALUES
            // parenthesis. For an empty list, strColumn stays empty and strDefault stays just the
            // opening parenthesis.
            if (i == resultList.size() - 1) {
                strColumn.append("  " + colName);
                strDefault.append("  " + addWord + "\n)");
            } else {
                strColumn.append("  " + colName + ",\n");
                strDefault.append("  " + addWord + ",\n");
            }
        }
        columnConcatMap.put("strColumn", strColumn.toString());
        columnConcatMap.put("strDefault", strDefault.toString());
        return columnConcatMap;
    }

    public Map<String, String> buildColumnStringsWithComment(List<Map> resultList) {
        Map<String, String> columnConcatMap = new HashMap<>();
        // select "col1", "col2" AS "comment" from "table"
        StringBuilder strColumn = new StringBuilder();
        StringBuilder strDefault = new StringBuilder("(\n");
        for (int i = 0; i < resultList.size(); i++) {
            String colName = (String) resultList.get(i).get("quoteColName");
            String colDescription = (String) resultList.get(i).get("colDesp");
            // Combine column name and column description
            String combinedColumnName = colName;
            if (DataHandler.isNotEmpty(colDescription)) {
                // A non-empty description becomes a quoted alias; for example, a column "id" with
                // description Primary id becomes "id" AS "Primary id".
                combinedColumnName = colName + " AS \"" + colDescription + "\"";
            }
            if (i == resultList.size() - 1) {
                strColumn.append("  " + combinedColumnName);
            } else {
                strColumn.append("  " + combinedColumnName + ",\n");
            }
        }
        columnConcatMap.put("strColumn", strColumn.toString());
        return columnConcatMap;
    }


    public Map buildUpdateDeleteSQLString(Map dataSourceInfo, String objectName) throws Exception{
        Map strColumnsConcatMap = new LinkedHashMap();
        // The primary key and the column list are fetched in two separate queries. SET always
        // lists every column, while WHERE lists only the primary-key columns when there are any.
        Map tablePKMap = getTablePrimaryColumns(dataSourceInfo, objectName);
        List<Map> columnsAll = getTableColumsForInfoQuery(dataSourceInfo, objectName, "table");
        boolean hasPK = (boolean) tablePKMap.get("hasPK");
        List<Map> lstPKColumnsAllValue = new ArrayList<>();
        if(hasPK){
            List<String> pkColumns = (List<String>)tablePKMap.get("columns");
            for (String columnPKValue : pkColumns){
                for(int i=0; i< columnsAll.size(); i++){
                    // Primary-key names are matched against colName exactly, including case. A key
                    // name with no matching column is left out of the WHERE clause.
                    if(columnPKValue.equals(columnsAll.get(i).get("colName").toString())){
                        lstPKColumnsAllValue.add(columnsAll.get(i));
                        break;
                    }
                }
            }
        }else{
            // Without a primary key, every column goes into the WHERE clause, so the template
            // matches on all values.
            for(Map value : columnsAll){
                lstPKColumnsAllValue.add(value);
            }
        }
        // update & delete sql: if no primary key, then use all columns: update "table" set "column_name" = 1, "column_name2" = 1;
        StringBuilder updateSet = new StringBuilder();
        StringBuilder updateDeleteWhere = new StringBuilder();
        for (int i = 0; i < columnsAll.size(); i++) {
            // Builds names from colName through formatObject, not from the quoteColName that
            // buildColumnStrings uses.
            String colName = formatObject((String) columnsAll.get(i).get("colName"));
            String colType = (String) columnsAll.get(i).get("colType");
            String addWord = isNumberType(colType) == true ? "0" : "''";
            if (i == columnsAll.size() - 1) {
                updateSet.append("  " + colName + "=" + addWord);
            } else {
                updateSet.append("  " + colName + "=" + addWord + ",\n");
            }
        }
        for (int i = 0; i < lstPKColumnsAllValue.size(); i++) {
            String colName = formatObject((String) lstPKColumnsAllValue.get(i).get("colName"));
            String colType = (String) lstPKColumnsAllValue.get(i).get("colType");
            String addWord = isNumberType(colType) == true ? "0" : "''";
            // The first condition has no leading and. For example, key columns id and code give
            // "id"=0 on one line and and "code"='' on the next.
            if (i == 0) {
                updateDeleteWhere.append("  " + colName + "=" + addWord + "\n");
            } else {
                updateDeleteWhere.append("  and " + colName + "=" + addWord + "\n");
            }
        }
        strColumnsConcatMap.put("afterSet", updateSet.toString());
        strColumnsConcatMap.put("afterWhere", updateDeleteWhere.toString());
        return strColumnsConcatMap;
    }

    public Boolean isNumberType(String checkType){
        Integer typeNumber = getColumnType(checkType);
        if (typeNumber.equals(2) || typeNumber.equals(4)) {
            return true;
        }
        return false;
    }

    /**
     * Get databases[0...n], schemes[0...n],tables[0...n],views[0...n] and columns for autocomplete
     *
     * @param dataSourceInfo      dataSourceInfo
     * @return Map
     * @throws Exception about Exception
     */
    @Override
    public Map<String, Object> getDBAllForSqlTips(Map dataSourceInfo) throws Exception{
        return new LinkedHashMap<>();
    }

    /**
     * get object list
     * @param datasourceInfo dataSourceInfo
     * @param dataType dataType
     * @return list
     */
    public List<String> getObjectsAnyway(Map datasourceInfo, String dataType){
        // Returns null instead of throwing when getObjects fails, after logging the info map and
        // the type; getDBListAnyway and getSchemaListAnyway below do the same for their calls.
        try {
            return getObjects(datasourceInfo, dataType);
        }catch (Exception ex){
            log.error("GetObjects error, datasourceInfo is: {}, dataType is{}, error message is: {}",
                    datasourceInfo.toString(), dataType, ex.getMessage());
        }
        return null;
    }

    /**
     * get database list
     * @param datasourceInfo dataSourceInfo
     * @return list
     */
    public List<String> getDBListAnyway(Map datasourceInfo){
        try {
            return getDBList(datasourceInfo);
        }catch (Exception ex){
            log.error("GetObjects error, datasourceInfo is: {},  error message is: {}",
                    datasourceInfo.toString(), ex.getMessage());
        }
        return null;
    }

    /**
     * get schema list
     * @param datasourceInfo dataSourceInfo
     * @return list
     */
    public List<String> getSchemaListAnyway(Map datasourceInfo){
        try {
            return getSchemaList(datasourceInfo);
        }catch (Exception ex){
            log.error("GetObjects error, datasourceInfo is: {}, error message is: {}",
                    datasourceInfo.toString(), ex.getMessage());
        }
        return null;
    }

    /**
     * parse real object name from raw object name, raw object name format is: db.table
     * @param tableName   tableName
     * @param dbName      dbName
     * @param schemaName  schemaName
     * @return name
     */
    @Override
    public String parseRealTableName(String tableName, String dbName, String schemaName) {
        // An empty or null name is returned unchanged.
        if(DataHandler.isEmpty(tableName)){
            return tableName;
        }
        // For example, `mydb`.`Users` with dbName mydb gives Users, and INFORMATION_SCHEMA.TABLES
        // with dbName information_schema gives tables. A database part that does not match dbName,
        // or a name with more than two dot-separated parts, gives an empty string.
        String[] splitTableInfo = tableName.split("\\.");
        String tempTableName = "";
        if(splitTableInfo.length == 1){
            tempTableName = tableName;
        }else if(splitTableInfo.length == 2){
            String tempDBName = splitTableInfo[0];
            if(tempDBName.startsWith("`")){
                String parseDBName = DataHandler.removeLastCharacter(DataHandler.removeFirstCharacter(tempDBName,"`"), "`");
                if(parseDBName.equals(dbName)){
                    tempTableName = splitTableInfo[1];
                }
            }else{
                // maybe table 'INFORMATION_SCHEMA.tables'
                tempDBName = tempDBName.toLowerCase();
                if(tempDBName.equals(dbName)){
                    tempTableName = splitTableInfo[1];
                }
            }
        }
        // Backquoted names keep their case with the quotes removed, while unquoted names are
        // lower-cased.
        if(tempTableName.startsWith("`")){
            tempTableName = DataHandler.removeLastCharacter(DataHandler.removeFirstCharacter(tempTableName,"`"), "`");
        }else{
            tempTableName = tempTableName.toLowerCase();
        }
        return tempTableName;
    }

    /**
     * table property
     * @param dataSourceInfo dataSourceInfo
     * @param tableName      tableName
     * @return Map
     * @throws Exception     about exception
     */
    @Override
    public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception {
        return new LinkedHashMap<>();
    }

    /**
     * table property
     * @param dataSourceInfo dataSourceInfo
     * @param tableName      tableName
     * @return Map
     * @throws Exception     about exception
     */
    @Override
    public Map<String, Map> constraint2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
        return new LinkedHashMap<>();
    }

    /**
     * table property
     * @param dataSourceInfo dataSourceInfo
     * @param tableName      tableName
     * @return Map
     * @throws Exception     about exception
     */
    @Override
    public Map<String, Map> Index2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
        return new LinkedHashMap<>();
    }

    /**
     * execute explain sql
     * Different database are different
     *
     * @param connection                connection
     * @param querySql                  String
     * @param flag                      boolean
     * @param timeOut                   Integer
     * @param totalNum                  long
     * @param dbType                    String
     * @return Map
     * @throws Exception about exception
     */
    @Override
    public Map executeExplainSQL(Connection connection, String querySql,
                                 boolean flag, Integer timeOut,
                                 long totalNum, String dbType) throws Exception {
        // By default the explain statement runs like any other SQL through
        // JDBCExecutor.executeSQL, with all arguments passed through.
        return JDBCExecutor.executeSQL(connection, querySql, flag, timeOut, totalNum, dbType);
    }

    /**
     * get DDL SQL String
     * can get outline, plsql, sql, trigger, function, procedure
     *
     * @param dataSourceInfo  currentInfo
     * @param dataType        metadatatype
     * @param objectName      name
     * @param isHaveDbOrSchema      isHaveDbOrSchema
     * @return DDL information
     * @throws Exception      about Exception
     */
    @Override
    public String getDDLSQLString(Map dataSourceInfo, String dataType, String objectName, boolean isHaveDbOrSchema)
            throws Exception {
        // isHaveDbOrSchema is ignored here, and the call goes to getDDLString, which returns an
        // empty string unless overridden.
        return getDDLString(dataSourceInfo, dataType, objectName);
    }

    /**
     * Get DDL String
     *
     * @param dataSourceInfo   connection information
     * @param dataType          object type
     * @param objectName        object name
     * @return result
     * @throws Exception about exception
     */
    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception{
        return "";
    }
}
