/*
 * Connects a datasource framework to Oracle and answers its catalog, sample-data, conversion and
 * SQL-rewriting requests through the JDBCConnectionI contract. A connection is opened with a
 * driver class loaded from a versioned driver jar. Most metadata methods then take the schema from
 * the connection info, put it into a query over Oracle's ALL_* dictionary views, run it with
 * JDBCExecutor and reshape the returned row maps under display labels such as "Column Name" or
 * "Type". getObjectAllDetails sends each object kind to a per-kind method, and that method pulls
 * columns, constraints, indexes, statistics or DDL by subtype. Value conversion, test-data
 * generation and import use the numeric category and subcategory codes from OracleDataType to pick
 * a JDBC getter, setter or SQL literal form. The only field is the static logger, and every
 * database method gets its own connection from the inherited getConnection.
 */
package com.mc.datasource.oracle;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.dialect.oracle.visitor.OracleSchemaStatVisitor;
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
import com.mc.utils.BeanUtils;
import com.mc.utils.ClassLoaderManager;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  oracle 连接类
 */
@DatasourceType("oracle")
public class OracleJDBCConnection extends BaseJDBCConnection implements JDBCConnectionI {

    private static final Logger log = LoggerFactory.getLogger(OracleJDBCConnection.class);

    /**
     * 获取fetch模式的Statement，用于提高读取时提升效率
     * @param connection
     * @return
     * @throws SQLException
     */
    @Override
    public Statement getStreamStatement(Connection connection) throws SQLException {
        // Turns autocommit off as a side effect on the caller's connection and returns a
        // forward-only, read-only statement, so the caller owns any commit, rollback or autocommit
        // reset that follows.
        connection.setAutoCommit(false);
        Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        return statement;
    }


    /**
     * 获取执行连接是否有效的SQL
     */
    @Override
    public String validationQuery() {
        // Oracle needs a FROM clause even for a constant select, so the one-row DUAL table serves
        // as the target of the liveness probe.
        return "select 1 from dual";
    }

    /**
     * Opens a fresh connection without a pool: it builds the thin URL and driver properties, adds
     * credentials and a connect timeout, loads the driver jar for the chosen version, connects,
     * and then tries to switch the session's default schema. A missing username or password
     * becomes an empty string rather than null. The connection is returned to the caller, who must
     * close it.
     */
    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
        Pair<String, Properties> realConnStringAndProperties = getRealConnStringAndProperties(dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();
        String username = dataSourceInfo.get("username") == null?"":dataSourceInfo.get("username").toString();
        String password = (dataSourceInfo.get("password") == null)?"":dataSourceInfo.get("password").toString();

        // The properties from getRealConnStringAndProperties are passed as the defaults of a new
        // Properties object, so the user, password and timeout put here sit on top of them without
        // changing the shared object.
        Properties properties = new Properties(jdbcProperties);
        properties.put("user", username);
        properties.put("password", password);
        properties.put("oracle.net.CONNECT_TIMEOUT", String.valueOf(CONNECT_TIMEOUT));
        // A blank or absent select_version falls back to the driver version fixed on the ORACLE
        // enum entry, so callers only need to set it when they want a different jar.
        String selectVersion = (String) dataSourceInfo.get("select_version");
        if(StringUtils.isBlank(selectVersion)) {
            selectVersion = JdbcDriverClassEnum.ORACLE.getDriverVersion();
        }
        // select_class is required: if the map has no such key, toString on null throws a
        // NullPointerException before any driver is loaded.
        String selectClass = dataSourceInfo.get("select_class").toString();
        // The driver class is loaded through a class loader built for this driver type and version
        // and then created by reflection, so several Oracle driver versions can live side by side
        // without being on the application class path.
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.ORACLE.getType(), selectVersion);
        Driver driver = (Driver) classLoader.loadClass(selectClass).newInstance();
        Connection conn = driver.connect(jdbcString, properties);
        // Setting CURRENT_SCHEMA lets unqualified names in later statements resolve against the
        // configured schema; if the ALTER fails, the exception is swallowed and the connection is
        // still returned with the login user's default schema.
        String schemaName = getSchemaName(dataSourceInfo);
        if(DataHandler.isNotEmpty(schemaName)) {
            try {
                JDBCExecutor.executeQuerySQL_internal(conn, "ALTER SESSION SET CURRENT_SCHEMA=" + schemaName, false);
            } catch (Exception e) {
                // 切换schema失败时忽略，继续使用连接
            }
        }
        return conn;
    }

    /**
     * 获取连接字符串和连接配置值
     * @param dataSourceInfo 数据库连接信息
     * @return 自定义配置字符串和自定义的配置
     */
    private Pair<String, Properties> getRealConnStringAndProperties(Map dataSourceInfo) {
        // Builds the thin-driver URL from host, port and service and passes it on to
        // getConnProperties for the final URL and properties. The host and port come from
        // DataHandler.getFinalIpAndPortCheckSSH, which may replace the configured address.
        String jdbcString = "";
        String serviceName = getServiceName(dataSourceInfo);

        Integer connServiceType = DataHandler.getConnServiceType(dataSourceInfo);
        Pair<String, String> finalIpAndPort = DataHandler.getFinalIpAndPortCheckSSH(dataSourceInfo);
        String ip = finalIpAndPort.getLeft();
        String port = finalIpAndPort.getRight();
        String ip_port = ip + ":" + port;

        // A connection service type of 1 gives the service-name form with a slash,
        // "jdbc:<type>:thin:@host:port/svc"; any other value gives the SID form with a colon,
        // "jdbc:<type>:thin:@host:port:svc".
        if(connServiceType == 1) {
            jdbcString = "jdbc:" + JdbcDriverClassEnum.ORACLE.getType() + ":thin:@" + ip_port + "/" + serviceName;
        } else {
            jdbcString = "jdbc:" + JdbcDriverClassEnum.ORACLE.getType() + ":thin:@" + ip_port + ":" + serviceName;
        }

        return getConnProperties(jdbcString, dataSourceInfo);
    }

    /**
     * 构建连接字符串
     */
    @Override
    public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString, Map<String, String> defaultMap,
                                                        Map<String, String> connPropertieMap, Map<String, String> driverPropertieMap){
        // Leaves the URL unchanged and builds the properties only from driverPropertieMap,
        // skipping entries whose value is blank; defaultMap and connPropertieMap do not
        // contribute. A null driver map gives an empty Properties object.
        Properties properties = new Properties();
        if(driverPropertieMap != null) {
            driverPropertieMap.forEach((key, value) -> {
                if(!StringUtils.isBlank(value)) {
                    properties.setProperty(key, value);
                }
            });
        }
        return Pair.of(jdbcString, properties);
    }

    /**
     * 获取schema列表
     * @return
     * @throws Exception
     */
    @Override
    public List<String> getSchemaList(Map datasourceInfo) throws Exception{
        // Lists schemas as the usernames in sys.all_users in alphabetical order, and reads each
        // row through the quoted lower-case alias so that the map key is "schema_name" and not
        // Oracle's upper-cased default.
        List<String> databaseObjectList = new ArrayList<>();
        try {
            Connection connection = getConnection(datasourceInfo);
            try {
                String selectSQL = "select username as \"schema_name\" from sys.all_users order by username";
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
                for(int i = 0; i < lstObjects.size(); i++){
                    databaseObjectList.add((String)lstObjects.get(i).get("schema_name"));
                }
                return databaseObjectList;
            } catch (Exception ex) {
                throw ex;
            }
        } finally {
        }
    }

    /**
     * Fetches the property row for one named object in the configured schema. The lower-cased
     * dataType picks one of five dictionary queries, and an unknown type throws
     * IllegalArgumentException before any connection is opened. The result is the first row, or
     * null when the object is not found.
     */
    private Map<String, Object> getOracleObjectProperties(Map dataSourceInfo, String objectName, String dataType) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String resultSQL = "";
        // Only the spaced spelling "materialized view" matches here; object and schema names go
        // through SQLParse.formatSQLString, whose output fills the %s slots, which carry no quotes
        // of their own.
        switch (dataType.toLowerCase()) {
            case "table":
                resultSQL = String.format(" SELECT     "
                        + "alt.table_name AS \"table_name\", "
                        + "    atc.table_type AS \"table_type\", "
                        + "    alt.tablespace_name AS \"table_tablespace\", "
                        + "    alt.iot_type AS \"table_iot_type\", "
                        + "    atc.comments AS \"table_comment\", "
                        + "    alt.iot_name AS \"table_iot_name\" "
                        + "    FROM "
                        + "    all_tab_comments atc, "
                        + "    all_tables alt "
                        + "   WHERE "
                        + "    atc.table_name = alt.table_name "
                        + "    AND    atc.owner = alt.owner "
                        + " AND    atc.owner = %s  "
                        + " AND    alt.table_name = %s ",
                        SQLParse.formatSQLString(schemaName),
                        SQLParse.formatSQLString(objectName));
                break;
            case "view":
                resultSQL = String.format("SELECT "
                        + " uv.view_name AS \"view Name\", "
                        + "   uv.superview_name AS \"super View\", "
                        + "   utc.comments AS \"view_comment\", "
                        + "   uv.view_type AS \"view_Type\", "
                        + "   uv.type_text AS \"view_type_text\", "
                        + "   uv.oid_text AS \"view_oid\" "
                        + "   FROM "
                        + "   all_views uv, "
                        + "   all_tab_comments utc "
                        + "   WHERE "
                        + "   uv.view_name = %s "
                        + " AND utc.table_type = 'VIEW' "
                        + "   AND uv.view_name = utc.table_name "
                        + "   AND uv.OWNER = utc.OWNER "
                        + "   AND uv.OWNER =  %s ",
                        SQLParse.formatSQLString(objectName),
                        SQLParse.formatSQLString(schemaName));
                break;
            case "materialized view":
                resultSQL = String.format("SELECT "
                        + " umv.mview_name AS \"mview_name\", "
                        + " umv.container_name AS \"oralce_mview_container\", "
                        + " umc.comments AS \"mview_comment\", "
                        + " umv.updatable AS \"mview_updatable\", "
                        + " umv.rewrite_enabled AS \"mview_rewrite_enable\", "
                        + " umv.rewrite_capability AS \"mview_rewrite_capability\", "
                        + " umv.refresh_mode AS \"mview_refresh_mode\", "
                        + " umv.build_mode AS \"mview_build_modeE\", "
                        + " umv.fast_refreshable AS \"oralce_mview_fast_refreshable\", "
                        + " umv.last_refresh_type AS \"mview_last_refresh_type\", "
                        + " umv.last_refresh_date AS \"mview_refresh_date\", "
                        + " umv.staleness \"mview_staleness\" "
                        + " FROM "
                        + " all_mviews umv, "
                        + " all_mview_comments umc "
                        + " WHERE "
                        + " umv.mview_name = umc.mview_name "
                        + " AND  umv.owner = umc.owner "
                        + " AND umv.OWNER = %s "
                        + " AND umv.mview_name =  %s ",
                        SQLParse.formatSQLString(schemaName),
                        SQLParse.formatSQLString(objectName));
                break;
            case "function":
                resultSQL = String.format("SELECT "
                        + " object_name AS \"procedure_name\", "
                        + " status AS \"procedure_valid\" "
                        + " FROM "
                        + " all_objects "
                        + " WHERE "
                        + " object_type = 'FUNCTION' "
                        + " AND owner = %s "
                        + " AND object_name = %s ",
                        SQLParse.formatSQLString(schemaName),
                        SQLParse.formatSQLString(objectName));
                break;
            case "procedure":
                resultSQL = String.format("SELECT "
                        + " object_name AS \"procedure_name\", "
                        + " status AS \"procedure_valid\" "
                        + " FROM "
                        + " all_objects "
                        + " WHERE "
                        + " object_type = 'PROCEDURE' "
                        + " AND owner = %s "
                        + " AND object_name =  %s ",
                        SQLParse.formatSQLString(schemaName),
                        SQLParse.formatSQLString(objectName));
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }

        // Only the first row is kept; joining all_tables or all_views with the comments view by
        // owner and name normally gives one row per object.
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjectProperties = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
        Map<String, Object> mapObjectProperties = null;
        if(lstObjectProperties.size() > 0){
            mapObjectProperties = lstObjectProperties.get(0);
        }
        return mapObjectProperties;
    }


    /**
     *  获取tablespace对象
     * @param dataSourceInfo
     * @throws Exception
     */
    @Override
    public List<String> getTableSpaces(Map dataSourceInfo) throws Exception{
        // Reads from user_tablespaces, which depends on the login user and not on the schema in
        // the connection info, and returns the single column as plain strings. The SQL is logged
        // and the exception rethrown on failure.
        String selectSQL = "SELECT tablespace_name as \"tablespaceName\" FROM user_tablespaces order by tablespace_name";
        try {
            Connection connection = getConnection(dataSourceInfo);
            try {
                List<String> mapObjectList = JDBCExecutor.executeQuerySQL_internal_1_Column(connection, selectSQL, false);
                return mapObjectList;
            } catch (Exception ex) {
                log.error("Get tablespace list failed." + selectSQL);
                throw ex;
            }
        } finally {
        }
    }


    /**
     *  获取objects 对象
     * @param dataSourceInfo 连接信息
     * @param dataType  数据库类型
     * @throws Exception
     */
    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception{
        // Lists object names of one kind in the configured schema in alphabetical order. An
        // unknown dataType returns an empty list without touching the database, while a query
        // failure is logged with its SQL and rethrown wrapped in a RuntimeException.
        List<String> mapObjectList = new ArrayList<>();
        String schemaName = getSchemaName(dataSourceInfo);
        String selectSQL = "";
        switch (dataType.toLowerCase()) {
            // The NOT IN subquery drops any table whose name also appears in all_mviews for the
            // same owner, so materialized views are listed only under their own kind and not a
            // second time as tables.
            case "table":  //去除物化视图后的结果
                selectSQL = String.format("SELECT table_name AS \"object_name\" "
                        + " from all_tables "
                        + " where owner = %s "
                        + " and table_name not in (select mview_name from all_mviews where owner = %s) "
                        + " order by  table_name",
                        SQLParse.formatSQLString(schemaName),
                        SQLParse.formatSQLString(schemaName));
                break;
            case "view":
                selectSQL = String.format("select view_name as \"object_name\" from all_views where owner= %s "
                        + "order by view_name", SQLParse.formatSQLString(schemaName));
                break;
            case "materialized view":
                selectSQL = String.format("select mview_name as \"object_name\" from all_mviews where owner= %s order by mview_name",
                        SQLParse.formatSQLString(schemaName));
                break;
            case "function":
                selectSQL = String.format("SELECT object_name as \"object_name\" FROM all_objects "
                        + "WHERE owner = %s AND object_type = 'FUNCTION' order by object_name",
                        SQLParse.formatSQLString(schemaName));
                break;
            case "procedure":
                selectSQL = String.format("SELECT object_name as \"object_name\" FROM all_objects "
                        + "WHERE owner = %s AND object_type = 'PROCEDURE' order by object_name",
                        SQLParse.formatSQLString(schemaName));
                break;
            default:
                return mapObjectList;
        }
        Connection connection = null;
        try {
            connection = getConnection(dataSourceInfo);
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("object_name"));
            }
            return mapObjectList;
        } catch (Exception ex) {
            log.error("Get " + dataType + " list failed." + selectSQL);
            throw  new RuntimeException(ex);
        } finally {
        }
    }

    /**
     *  获取对象的详情 排列设计到结构其余为ddl语句
     * @param dataSourceInfo 连接信息
     * @param dataType  数据库类型
     * @param objectName 对象ID
     * @throws Exception
     */
    @Override
    public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception{
        // Wraps the DDL text in the shape the detail views expect, {header: [{header: ddl}]},
        // where the header is "DDL" for tables and "Source" for the other kinds. This switch
        // spells the materialized-view case "materialized_view" with an underscore, unlike the
        // other switches in this class.
        String headerENValue = "";
        switch (dataType.toLowerCase()) {
            case "table":
                headerENValue = "DDL";
                break;
            case "view":
            case "materialized_view":
            case "function":
            case "procedure":
                headerENValue = "Source";
                break;
            default:
                throw new IllegalArgumentException("the data type is illegal:" + dataType);
        }

        // A LinkedHashMap keeps the single header key in insertion order, and Arrays.asList gives
        // a one-element list so the DDL is shown as a one-row table.
        Map mapObjectDDL = new LinkedHashMap();
        Map<String, String> createObject = new HashMap<>();
        createObject.put(headerENValue, getDDLString(dataSourceInfo, dataType, objectName));
        mapObjectDDL.put(headerENValue, Arrays.asList(createObject));

        return mapObjectDDL;
    }

    /**
     *  获取对象的详情 排列设计到结构其余为ddl语句
     * @param dataSourceInfo 连接信息
     * @param dataType  数据库类型
     * @param objectName 对象ID
     * @throws Exception
     */
    @Override
    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception{
        // Asks dbms_metadata.get_ddl for the creation script, passing the upper-cased object kind,
        // the object name and the schema as literals. For example, "table" with EMP in schema HR
        // becomes get_ddl('TABLE', 'EMP', 'HR') after formatting. A failure is logged with the SQL
        // and rethrown as a RuntimeException.
        String schemaName = getSchemaName(dataSourceInfo);
        String selectObjectDDLSQL = String.format("select dbms_metadata.get_ddl(%s, %s, %s) AS \"define\" from dual",
                SQLParse.formatSQLString(dataType.toUpperCase()), SQLParse.formatSQLString(objectName), SQLParse.formatSQLString(schemaName));
        Connection connection = getConnection(dataSourceInfo);
        try {
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
            String resultDDL = "";
            // get_ddl returns a CLOB, so the first row's value is turned into a String through
            // DataHandler.clobToString; when no row comes back the result stays an empty string.
            if(lstObjects.size() > 0){
                resultDDL = DataHandler.clobToString((Clob)lstObjects.get(0).get("define"));
            }
            return resultDDL;
        } catch (Exception ex) {
            log.error("Get " + dataType + " ddl failed." + selectObjectDDLSQL);
            throw  new RuntimeException(ex);
        } finally {
        }
    }

    /**
     * Fetches table properties but swallows every exception, so callers get null both when the
     * table is missing and when the query fails, and must check for null.
     */
    public Map<String, Object> getOracleTableInfo(Map dataSourceInfo, String objectId) {
        Map<String, Object> mapTableInfo = null;
        try {
            mapTableInfo = getOracleObjectProperties(dataSourceInfo, objectId, "table");
        } catch (Exception ex) {

        }
        return  mapTableInfo;
    }

    /**
     * 获取列  对象结构中使用
     * @param dataSourceInfo
     * @param objectId
     * @param dataType
     * @return
     * @throws Exception
     */
    @Override
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
        // Builds one flat map per column for the info query screen. It joins column rows from
        // getTableColumns with the table comment and with primary-key membership. Columns keep the
        // column_id order of getTableColumns.
        List<Map> valueList = getTableColumns(dataSourceInfo, objectId);
        Map<String, Object> mapTableInfo = getOracleTableInfo(dataSourceInfo, objectId);
        List<Map> tableConstraints = new ArrayList<>();
        // A failure to read constraints is swallowed, and the empty list just leaves every column
        // without a colKey entry.
        try {
            tableConstraints = getTableConstraintNotCombine(dataSourceInfo, objectId);
        } catch (Exception ex) {

        }
        List resultList = new ArrayList();
        for(Map value : valueList) {
            Map map = new HashMap();
            map.put("colName", value.get("Column Name").toString());
            map.put("quoteColName", convertTableShow(value.get("Column Name").toString())); //增加带引号显示
            map.put("colType", value.get("Type"));
            map.put("colDesp", value.get("Comment"));
            // The rows come straight from the constraint query, one row per constraint column, so
            // a single string comparison finds the column. A column in a two-column primary key is
            // marked "key" in both rows.
            for(Map tableUniqueKey : tableConstraints){
                if(StringUtils.equals((String)tableUniqueKey.get("Column"), (String)(value.get("Column Name"))) &&
                        StringUtils.equals((String)tableUniqueKey.get("Type"), "PRIMARY KEY")){
                    map.put("colKey", "key");
                }
            }
            map.put("tableName", objectId);
            // tableDescription is set only when the table properties were found and the comment is
            // non-empty, so the key is absent for uncommented tables.
            if(mapTableInfo != null && DataHandler.isNotEmpty(mapTableInfo.get("table_comment"))) {
                map.put("tableDescription", mapTableInfo.get("table_comment"));
            }
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * Reads every column of every table and view in the schema in one query, with no table filter,
     * and rewrites each row in place to the short keys t (table), a (column), b (full type) and c
     * (comment). Removing the long keys while reading them leaves only these four entries, which
     * keeps the payload small.
     */
    private List<Map> getAllTableViewColumnsSimple(Map dataSourceInfo) throws Exception{
        String schemaName = getSchemaName(dataSourceInfo);
        String selectTableColumnsSQL = String.format("SELECT atc.table_name AS \"tableName\", atc.column_name AS \"Column Name\", atc.data_type AS \"Type\" , "
                        + "atc.data_length AS \"Data Length\" , acc.comments AS \"Comment\", "
                        + " atc.DATA_PRECISION as \"Data Precision\", "
                        + " atc.DATA_SCALE as \"Data Scale\" "
                        + " FROM "
                        + " all_tab_columns atc, all_col_comments acc"
                        + " WHERE atc.owner = acc.owner AND atc.table_name = acc.table_name AND atc.column_name = acc.column_name "
                        + "AND atc.owner = %s "
                ,  SQLParse.formatSQLString(schemaName)
        );

        List<Map> lstObjects = getObjectColumns(dataSourceInfo, DBObjectDataType.TABLE.getType(), selectTableColumnsSQL);
        for(int i = 0; i < lstObjects.size(); i++){
            Map mapTemp = lstObjects.get(i);
            // The full type is built from the removed Type, length, precision and scale values, so
            // for example NUMBER with precision 10 and scale 2 is stored under b as
            // "NUMBER(10,2)".
            String realColType = buildRealType((String)mapTemp.remove("Type"), mapTemp.remove("Data Length"),
                    mapTemp.remove("Data Precision"), mapTemp.remove("Data Scale"));
            mapTemp.put("t", mapTemp.remove("tableName"));
            mapTemp.put("a",  mapTemp.remove("Column Name"));
            mapTemp.put("b", realColType);
            mapTemp.put("c", mapTemp.remove("Comment"));
        }
        return lstObjects;
    }

    /**
     * 获取所有对象 （无论是否存在对应模式+数据库）  SQL智能提示
     * @param  dataSourceInfo  连接信息
     * @return map对象
     * @throws Exception
     */
    @Override
    public Map<String, Object> getDBAllForSqlTips(Map dataSourceInfo) throws Exception{
        // Collects everything SQL autocompletion needs in one map: object name lists per kind,
        // schemas, and column lists grouped by table and by view. Only the column grouping is
        // guarded here, so a failure there leaves the column maps empty or partly filled while the
        // name lists are still returned.
        Map<String, Object> map = new LinkedHashMap<>();
        List<String> tableList = getObjectsAnyway(dataSourceInfo, "table");
        List<String> viewList = getObjectsAnyway(dataSourceInfo, "view");
        List<String> functionList = getObjectsAnyway(dataSourceInfo, "function");
        List<String> procedureList = getObjectsAnyway(dataSourceInfo, "procedure");
        List<String> mViewList = getObjectsAnyway(dataSourceInfo, "materialized view");
        List<String> schemaList = getSchemaListAnyway(dataSourceInfo);

        Map<String, Object> columnsForTable = new HashMap<>();
        Map<String, Object> columnsForView = new HashMap<>();
        try {
            // One schema-wide column query is shared by both loops, and each name is matched by
            // scanning the whole list, so the work grows with the number of names times the number
            // of column rows.
            List<Map> allTableColumns = getAllTableViewColumnsSimple(dataSourceInfo);
            //获取表的
            if(tableList != null && tableList.size() > 0){
                for(String tableName : tableList) {
                    List<Map> tableColumns = new ArrayList<>();
                    for(int j = 0; j < allTableColumns.size(); j++){
                        Map lineColumn = allTableColumns.get(j);
                        String tempTableName = (String)lineColumn.get("t");
                        if(tempTableName != null && tempTableName.equals(tableName)){
                            // Removing "t" changes the shared row map, so a row claimed by one
                            // name no longer matches any later name and the row sent to the client
                            // holds only a, b and c.
                            lineColumn.remove("t");
                            tableColumns.add(lineColumn);
                        }
                    }
                    columnsForTable.put(tableName, tableColumns);
                }
            }
            //获取视图
            List<Map> allViewColumns = allTableColumns;
            // The view loop scans the same list the table loop just changed, so view columns are
            // found among the rows no table has claimed.
            if(viewList != null && viewList.size() > 0){
                for(String viewName : viewList) {
                    List<Map> viewColumns = new ArrayList<>();
                    for(int j = 0; j < allViewColumns.size(); j++){
                        Map lineColumn = allViewColumns.get(j);
                        String tempTableName = (String)lineColumn.get("t");
                        if(tempTableName != null && tempTableName.equals(viewName)){
                            lineColumn.remove("t");
                            viewColumns.add(lineColumn);
                        }
                    }
                    columnsForView.put(viewName, viewColumns);
                }
            }
        }catch (Exception ex) {
            // Only the message is logged and the exception is not rethrown, so the response still
            // carries the object lists collected before the try block.
            log.error("getColumnsAnyway error, datasourceInfo is: {}, error message is: {}",
                    dataSourceInfo.toString(), ex.getMessage());
        }
        // The keys here, including "materialized view" with its space, are the names callers read
        // the lists by.
        map.put("table_column", columnsForTable);
        map.put("view_column", columnsForView);
        map.put("table", tableList);
        map.put("view", viewList);
        map.put("materialized view", mViewList);
        map.put("function", functionList);
        map.put("procedure", procedureList);
        map.put("schema", schemaList);
        return map;
    }

    /**
     *  获取对象的详情 排列设计到结构其余为ddl语句
     * @param dataSourceInfo 连接信息
     * @param tableName  表明
     * @throws Exception
     */
    @Override
    public List<Map> getTableColumns(Map dataSourceInfo, String tableName) throws Exception{
        // Returns every column of one table or view in column_id order, with all the selected
        // fields kept and only "Type" replaced by the full type text from buildRealType, such as
        // VARCHAR2 with length 20 becoming "VARCHAR2(20)".
        String schemaName = getSchemaName(dataSourceInfo);
        String selectTableColumnsSQL = String.format("SELECT atc.column_id AS \"#\", atc.column_name AS \"Column Name\", atc.data_type AS \"Type\" , "
                + "atc.data_length AS \"Data Length\" , atc.data_type_mod AS \"Type Mod\","
                + " atc.nullable AS \"Is Null\",  atc.data_default AS \"Default\",  acc.comments AS \"Comment\", "
                + " atc.DATA_PRECISION as \"Data Precision\", "
                + " atc.DATA_SCALE as \"Data Scale\" "
                + " FROM "
                + " all_tab_columns atc, all_col_comments acc"
                + " WHERE atc.owner = acc.owner AND atc.table_name = acc.table_name AND atc.column_name = acc.column_name "
                + "AND atc.owner = %s "
                + " AND atc.table_name = %s "
                + " order by atc.column_id"
                ,  SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        List<Map> lstObjects = getObjectColumns(dataSourceInfo, DBObjectDataType.TABLE.getType(), selectTableColumnsSQL);
        for(int i = 0; i < lstObjects.size(); i++){
            Map mapTemp = lstObjects.get(i);
            String realColType = buildRealType((String)mapTemp.get("Type"), mapTemp.get("Data Length"),
                    mapTemp.get("Data Precision"), mapTemp.get("Data Scale"));
            mapTemp.put("Type", realColType);
        }
        return lstObjects;
    }
    /**
     * 生成数据的时候需要用到对应的数据类型，所以通过该方式获取数据类型并获取实际的定义，包含大小等信息
     *
     * @param checkType     原始的数据类型
     * @param lenChar       字符类型的长度
     * @param lenNum1       数字类型有两个位数值
     * @param lenNum2       数字类型第二个位数值
     * @return              返回真实的数据类型
     */
    @Override
    public String buildRealType(String checkType, Object lenChar, Object lenNum1, Object lenNum2){
        // Adds the size suffix to a bare Oracle type name, using the category and subcategory
        // codes from OracleDataType. Category 1 adds the character length, category 2 adds
        // precision and optional scale, and category 6 adds the length only for subcategory 606.
        // Every other category, and any case with the needed values missing, returns the name
        // unchanged.
        int columnType = OracleDataType.getColumnType(checkType);
        int columnSubType = OracleDataType.getColumnSubType(checkType);
        switch(columnType) {
            case 1: {
                if(lenChar != null) {
                    // For a type whose name starts with N, the dictionary length is first passed
                    // through DataHandler.getRealNvarcharLength, so the length shown follows that
                    // helper's conversion rather than the raw stored length.
                    if(checkType.startsWith("n") || checkType.startsWith("N")) {
                        lenChar = DataHandler.getRealNvarcharLength(lenChar);
                    }
                    checkType = checkType+"("+lenChar+")";
                }
                break;
            }
            case 2:{
                // With precision 10 and scale 2 this gives "NUMBER(10,2)"; with precision 10 and
                // no scale, "NUMBER(10)"; with no precision the name stays bare, even if a scale
                // exists.
                if(lenNum1 != null && lenNum2 != null) {
                    checkType = checkType+"("+lenNum1+","+lenNum2+")";
                } else if (lenNum1 != null && lenNum2 == null) {
                    checkType = checkType+"("+lenNum1+")";
                }
                break;
            }
            case 6: {
                if(columnSubType == 606 && lenChar != null) {
                    checkType = checkType+"("+lenChar+")";
                }
                break;
            }
        }
        return checkType;
    }

    /**
     *  列名-到列类型的映射
     * @param dataSourceInfo 连接信息
     * @param dbName 数据库名字 oracle不必
     * @param schemaName 模式
     * @param tableName
     * @param isClosed
     * @return map 集合
     */
    @Override
    public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName,
                                              boolean isClosed) throws Exception{
        // Maps each column name to its full type for one table in column_id order, using the
        // connection passed in and the schemaName argument instead of opening a connection or
        // reading the schema from the connection info.
        Map<String, String> map = new LinkedHashMap<>();
        String selectTableColumnsSQL = String.format("SELECT atc.column_id AS \"#\", atc.column_name AS \"Column Name\", atc.data_type AS \"Type\" , "
                        + "atc.data_length AS \"Data Length\" , atc.data_type_mod AS \"Type Mod\","
                        + " atc.nullable AS \"Is Null\",  atc.data_default AS \"Default\",  acc.comments AS \"Comment\", "
                        + " atc.DATA_PRECISION as \"Data Precision\", "
                        + " atc.DATA_SCALE as \"Data Scale\" "
                        + " FROM "
                        + " all_tab_columns atc, all_col_comments acc"
                        + " WHERE atc.owner = acc.owner AND atc.table_name = acc.table_name AND atc.column_name = acc.column_name "
                        + "AND atc.owner = %s "
                        + " AND atc.table_name = %s "
                        + " order by atc.column_id"
                ,  SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
        for(Map mapTemp : lstObjects){
            String realColType = buildRealType((String)mapTemp.get("Type"), mapTemp.get("Data Length"),
                    mapTemp.get("Data Precision"), mapTemp.get("Data Scale"));
            map.put((String)mapTemp.get("Column Name"), realColType);
        }
        return map;
    }


    /**
     *  列名-到列对象 映射
     * @param dataSourceInfo 连接信息
     * @param dbName 数据库名字 oracle不必
     * @param schemaName 模式
     * @param tableName
     * @param isClosed
     * @return map 集合
     */
    @Override
    public Map<String, Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception{
        // Like column2TypeMap but keeps the whole query row as each value, with "Type" left as the
        // bare dictionary type without size.
        Map<String, Map> map = new LinkedHashMap<>();
        String selectTableColumnsSQL = String.format("SELECT atc.column_id AS \"#\", atc.column_name AS \"Column Name\", atc.data_type AS \"Type\" , "
                        + "atc.data_length AS \"Data Length\" , atc.data_type_mod AS \"Type Mod\","
                        + " atc.nullable AS \"Is Null\",  atc.data_default AS \"Default\",  acc.comments AS \"Comment\", "
                        + " atc.DATA_PRECISION as \"Data Precision\", "
                        + " atc.DATA_SCALE as \"Data Scale\" "
                        + " FROM "
                        + " all_tab_columns atc, all_col_comments acc"
                        + " WHERE atc.owner = acc.owner AND atc.table_name = acc.table_name AND atc.column_name = acc.column_name "
                        + "AND atc.owner = %s "
                        + " AND atc.table_name = %s "
                        + " order by atc.column_id"
                ,  SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName)
        );

        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
        for(Map mapTemp : lstObjects){
            map.put((String)mapTemp.get("Column Name"), mapTemp);
        }
        return map;
    }


    /**
     *  表名-到表属性对象 映射
     * @param dataSourceInfo 连接信息
     * @return map 集合
     */
    @Override
    public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception{
        // Runs the same table property query as getOracleObjectProperties and keys the rows by
        // table_name, so an existing table gives a one-entry map and a missing one gives an empty
        // map.
        Map<String, Map> map = new LinkedHashMap<>();
        String schemaName = getSchemaName(dataSourceInfo);
        String resultSQL = String.format(" SELECT     "
                        + "alt.table_name AS \"table_name\", "
                        + "    atc.table_type AS \"table_type\", "
                        + "    alt.tablespace_name AS \"table_tablespace\", "
                        + "    alt.iot_type AS \"table_iot_type\", "
                        + "    atc.comments AS \"table_comment\", "
                        + "    alt.iot_name AS \"table_iot_name\" "
                        + "    FROM "
                        + "    all_tab_comments atc, "
                        + "    all_tables alt "
                        + "   WHERE "
                        + "    atc.table_name = alt.table_name "
                        + "    AND    atc.owner = alt.owner "
                        + " AND    atc.owner = %s  "
                        + " AND    alt.table_name = %s ",
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName));

        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
        for(Map mapTemp : lstObjects){
            map.put((String)mapTemp.get("table_name"), mapTemp);
        }

        return map;
    }

    /**
     *  列名-到约束对象 映射
     * @param dataSourceInfo 连接信息
     * @param tableName 表明
     * @return map 集合
     */
    @Override
    public Map<String, Map>  constraint2ObjectMap(Map dataSourceInfo, String tableName) throws Exception{
        // Keys the combined constraint rows by their Column value after dropping the Owner field;
        // if two rows carry the same Column value, the later row replaces the earlier one in the
        // map.
        Map<String, Map> map = new LinkedHashMap<>();
        List<Map> lstObjects = getTableConstraint(dataSourceInfo, tableName);
        for(Map lstObject : lstObjects){
            lstObject.remove("Owner");
            map.put((String)lstObject.get("Column"), lstObject);
        }
        return map;
    }


    /**
     *  索引名-到索引对象 映射
     * @param dataSourceInfo 连接信息
     * @param tableName 表明
     * @return map 集合
     */
    @Override
    public Map<String, Map> Index2ObjectMap(Map dataSourceInfo, String tableName) throws Exception{
        // Keys the combined index rows by index name after dropping the Table field, which is the
        // same for every row of one table.
        Map<String, Map> map = new LinkedHashMap<>();
        List<Map> lstObjects = getTableIndexes(dataSourceInfo, tableName);
        for(Map lstObject : lstObjects){
            lstObject.remove("Table");
            map.put((String)lstObject.get("Index Name"), lstObject);
        }
        return map;
    }

    /**
     *  表约束对象信息
     * @param dataSourceInfo 连接信息
     * @param tableName 表名
     * @return  list对象
     */
    private List<Map> getTableConstraint(Map dataSourceInfo, String tableName) throws Exception{
        // Runs the per-column constraint query and then merges its rows through
        // DataHandler.combineDataByKey on the Name and Column keys, for constraint views that show
        // one row per constraint.
        List<Map> lstObjects = getTableConstraintNotCombine(dataSourceInfo, tableName);
        lstObjects = DataHandler.combineDataByKey(lstObjects, "Name", "Column");
        return lstObjects;
    }

    private List<Map> getTableConstraintNotCombine(Map dataSourceInfo, String tableName) throws Exception {
        // Lists non-foreign-key constraints of one table, one row per constrained column. Check,
        // primary and unique types are given readable names, while any other type letter is passed
        // through as stored; foreign keys come from getTableForeignKey instead.
        String schemaName = getSchemaName(dataSourceInfo);
        //约束类型：检查:C引用:R主键:P唯一:U只读:O
        String selectTableConstraintSQL = String.format("select   "+
                " ac.constraint_name as \"Name\",  "+
                " acc.column_name as \"Column\",  "+
                " ac.table_name as \"Owner\",  " +
                " case  "+
                "   ac.constraint_type  "+
                "       when 'C' then 'CHECK'  "+
                "   when 'P' then 'PRIMARY KEY'  " +
                "   when 'U' then 'UNIQUE KEY'  "+
                "   else    ac.constraint_type  "+
                " end as \"Type\",     "+
                "  ac.search_condition as \"Condition\",     "+
                "  ac.status as \"Status\"  "+
                " from     "+
                "  all_constraints ac,     "+
                "  all_cons_columns acc  "+
                " where     "+
                "  ac.owner = acc.owner  "+
                " and ac.constraint_type != 'R'  "+
                " and ac.table_name = acc.table_name  "+
                " and ac.constraint_name = acc.constraint_name  "+
                " and ac.owner  = %s  " +
                " and ac.table_name = %s ", SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName));

        Connection connection = getConnection(dataSourceInfo);
        // 此时返回一个表约束entity
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableConstraintSQL, false);
        return lstObjects;
    }


    /**
     * 获取表的外键信息
     * @param dataSourceInfo
     * @param tableName
     * @return
     * @throws Exception
     */
    private List<Map> getTableForeignKey(Map dataSourceInfo, String tableName) throws Exception {
        // Reads foreign keys of one table: c is the child constraint, d its own columns, and cl
        // the columns of the parent constraint it points to through r_constraint_name. So "Column"
        // is the local column while "Ref Table" and "Ref Object" name the referenced table and
        // column.
        String schemaName = getSchemaName(dataSourceInfo);
        String selectTableForeignKeySQL = String.format("SELECT  c.CONSTRAINT_NAME AS \"Name\", d.COLUMN_NAME AS \"Column\", "
                        + "c.TABLE_NAME AS \"Owner\", cl.TABLE_NAME AS \"Ref Table\", "
                        + "CASE "
                        + " c.CONSTRAINT_TYPE "
                        + "       WHEN 'R' THEN 'FOREIGN KEY' "
                        + " ELSE  c.CONSTRAINT_TYPE END AS \"Type\", "
                        //获取外键字段
                        + "cl.COLUMN_NAME AS \"Ref Object\", c.delete_rule AS \"On Delete \",  "
                        + " c.STATUS AS \"Status\" FROM ALL_CONS_COLUMNS cl "
                        + " LEFT JOIN ALL_CONSTRAINTS c ON cl.constraint_name = c.r_constraint_name "
                        + "LEFT JOIN ALL_CONS_COLUMNS d ON d.constraint_name = c.constraint_name WHERE c.owner = d.owner "
                        + " and cl.owner = d.owner "
                        + " and c.CONSTRAINT_TYPE = 'R' "
                        + "AND c.owner = %s  "
                        + "AND c.TABLE_NAME = %s ",
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName));

        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableForeignKeySQL, false);
        // 此时返回一个表外键entity
        lstObjects = DataHandler.combineDataByKey(lstObjects, "Name","Column");
        return lstObjects;
    }



    /**
     * 获取表的索引信息
     * @param dataSourceInfo
     * @param tableName
     * @return
     * @throws Exception
     */
    private List<Map> getTableIndexes(Map dataSourceInfo, String tableName) throws Exception {
        // Lists indexes of one table, one row per indexed column, from all_indexes joined with
        // all_ind_columns on owner, table and index name; the "Ascending" value comes from the
        // descend column of all_ind_columns.
        String schemaName = getSchemaName(dataSourceInfo);
        String selectTableIndexSQL = String.format(" SELECT    ai.index_name AS \"Index Name\",   "
                        + "aic.column_name AS \"Column\",   "
                        + "ai.table_name AS \"Table\",   "
                        + "ai.index_type AS \"Index Type\",   "
                        + "ai.uniqueness AS \"Unique\",   "
                        + "aic.descend AS \"Ascending\",   "
                        + "ai.tablespace_name AS \"Table space\"   "
                        + "from    all_ind_columns aic,   all_indexes ai  "
                        + " where aic.table_owner =ai.table_owner   "
                        + "and aic.table_name =ai.table_name  "
                        + " and aic .index_name = ai.index_name   "
                        + "AND ai.table_owner = %s "
                        + " AND ai.table_name = %s ",
                SQLParse.formatSQLString(schemaName),
                SQLParse.formatSQLString(tableName));

        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableIndexSQL, false);
        // Rows are merged by index name and column so that a multi-column index can be shown as
        // one entry.
        lstObjects = DataHandler.combineDataByKey(lstObjects, "Index Name","Column");
        return lstObjects;
    }


    /**
     * 获取函数的参数结构
     * @param dataSourceInfo
     * @param funcName
     * @return
     * @throws Exception
     */
    private List<Map> getFunctionColumns(Map dataSourceInfo, String funcName) throws Exception {
        // Reads argument rows from all_arguments by object name and owner; both function and
        // procedure details use it, and the "Type" value is the bare data type without size.
        String schemaName = getSchemaName(dataSourceInfo);
        String selectFunctionColumnsSQL = String.format(" SELECT     ua.ARGUMENT_NAME  AS \"Name\",  "
                + "  ua.POSITION AS \"Position\",  "
                +"  ua.in_out AS \"In/Out\",  "
                + "  ua.DATA_type AS \"Type\"  "
                +"  FROM    "
                +"  all_arguments ua   "
                + " WHERE ua.object_name = %s "
                + " AND OWNER = %s ",
                SQLParse.formatSQLString(funcName),
                SQLParse.formatSQLString(schemaName));
        return getObjectColumns(dataSourceInfo, DBObjectDataType.FUNCTION.getType(), selectFunctionColumnsSQL);
    }


    /**
     * 获取列
     * @throws Exception
     */
    private List<Map> getObjectColumns(Map dataSourceInfo, String dataType, String selectSQL) throws Exception {
        // Runs a prepared column query and, on failure, logs the object kind with the SQL and
        // rethrows the error wrapped in a RuntimeException.
        try {
            Connection connection = getConnection(dataSourceInfo);
            try {
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
                return lstObjects;
            } catch (Exception ex) {
                log.error("Get " + dataType + " columns failed." + selectSQL);
                throw  new RuntimeException(ex);
            }
        } finally {
        }
    }

    /**
     *  获取对象的详情 包括columns、defines等等
     * @param dataSourceInfo 连接信息
     * @param dataType 数据库对象类型
     * @param objectName 对象名字
     * @param subtype 获取的具体类型，包括index，columns，ddl等待
     * @param isObjectProperty 是否获取properties
     * @return  map对象
     * @throws Exception
     */
    @Override
    public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty) throws Exception{
        // Sends the detail request to the method for the lower-cased object kind, which must be
        // one of the five spaced spellings; anything else throws IllegalArgumentException. Each
        // kind method returns {"properties": ..., "details": ...}, where properties appears only
        // when isObjectProperty is true.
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
     *  获取table的详细信息
     * @param dataSourceInfo 连接信息
     * @param tableName 表名
     * @param subtype  具体类型
     * @param isObjectProperty 是否获取properties
     * @return 列表对象
     * @throws Exception
     */
    private Map getTableAllDetails(Map dataSourceInfo, String tableName, String subtype, boolean isObjectProperty) throws Exception {
        // Fills details with the one section named by subtype, compared without regard to case. A
        // subtype that matches none of the six gives an empty details map rather than an error.
        Map<String, Object> mapTableDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap<>();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Columns", getTableColumns(dataSourceInfo, tableName));
        } else if ("Constraint".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Constraint", getTableConstraint(dataSourceInfo, tableName));
        } else if ("Foreign Keys".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Foreign Keys", getTableForeignKey(dataSourceInfo, tableName));
        } else if("Indexes".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Indexes", getTableIndexes(dataSourceInfo, tableName));
        } else if("Statistics".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Statistics", getTableStatistics(dataSourceInfo, tableName));
        } else if ("DDL".equalsIgnoreCase(subtype)) {
            // For DDL, putAll merges the {"DDL": [...]} map from getObjectDDL straight into
            // details, so the section key comes from getObjectDDL's header choice.
            mapTableDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.TABLE.getType(), tableName));
        }

        if(isObjectProperty) {
            mapTableAllDetails.put("properties", getOracleObjectProperties(dataSourceInfo, tableName, DBObjectDataType.TABLE.getType()));
        }

        mapTableAllDetails.put("details", mapTableDetails);
        return mapTableAllDetails;

    }

    /**
     *  获取view视图的详细信息
     * @param dataSourceInfo 连接信息
     * @param viewName 视图名字
     * @param subtype 具体类型
     * @param isObjectProperty 是否获取properties
     * @return
     * @throws Exception
     */
    private Map getViewAllDetails(Map dataSourceInfo, String viewName, String subtype, boolean isObjectProperty) throws Exception {
        // Views offer only a Columns section, read through the table column query because
        // all_tab_columns also covers views, and a Source section from the DDL.
        Map<String, Object> mapViewDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap<>();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapViewDetails.put("Columns", getTableColumns(dataSourceInfo, viewName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapViewDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.VIEW.getType(), viewName));
        }

        if(isObjectProperty) {
            mapTableAllDetails.put("properties", getOracleObjectProperties(dataSourceInfo, viewName, DBObjectDataType.VIEW.getType()));
        }
        mapTableAllDetails.put("details", mapViewDetails);
        return mapTableAllDetails;
    }

    /**
     *  获取物化视图的详细信息
     * @param dataSourceInfo 连接信息
     * @param viewName 视图名字
     * @param subtype  具体类型
     * @param isObjectProperty 是否获取properties
     * @return 视图的详细内容
     * @throws Exception
     */
    private Map getMaterializedViewAllDetails(Map dataSourceInfo, String viewName, String subtype, boolean isObjectProperty) throws Exception {
        // Materialized views use two spellings: "MATERIALIZED_VIEW" for the DDL, which lower-cases
        // to the underscore case in getObjectDDL and upper-cases to the dbms_metadata object kind,
        // and "materialized view" for the property query switch.
        Map<String, Object> mapMaterialViewDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap<>();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapMaterialViewDetails.put("Columns", getTableColumns(dataSourceInfo, viewName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapMaterialViewDetails.putAll(getObjectDDL(dataSourceInfo, "MATERIALIZED_VIEW", viewName));
        }

        if(isObjectProperty) {
            mapTableAllDetails.put("properties", getOracleObjectProperties(dataSourceInfo, viewName, "materialized view"));
        }
        mapTableAllDetails.put("details", mapMaterialViewDetails);
        return mapTableAllDetails;
    }

    /**
     *  获取函数的详细信息
     * @param dataSourceInfo 连接信息
     * @param funcName 函数名字
     * @param subtype  具体类型
     * @param isObjectProperty 是否获取properties
     * @return
     * @throws Exception
     */
    private Map getFunctionAllDetails(Map dataSourceInfo, String funcName, String subtype, boolean isObjectProperty) throws Exception {
        // Functions offer the argument list from all_arguments and their source from the DDL, with
        // the FUNCTION kind passed to both.
        Map<String, Object> mapFunctionDetails = new LinkedHashMap<>();
        Map mapFunctionAllDetails = new LinkedHashMap<>();
        if ("Arguments".equalsIgnoreCase(subtype)) {
            mapFunctionDetails.put("Arguments", getFunctionColumns(dataSourceInfo, funcName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapFunctionDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.FUNCTION.getType(), funcName));
        }

        if(isObjectProperty) {
            mapFunctionAllDetails.put("properties", getOracleObjectProperties(dataSourceInfo, funcName, DBObjectDataType.FUNCTION.getType()));
        }
        mapFunctionAllDetails.put("details", mapFunctionDetails);
        return mapFunctionAllDetails;
    }

    /**
     *  获取存储过程的详细信息
     * @param dataSourceInfo 连接信息
     * @param procedureName 存储过程名字
     * @param subtype 具体类型
     * @param isObjectProperty 是否获取properties
     * @return map对象
     * @throws Exception
     */
    private Map getProcedureAllDetails(Map dataSourceInfo, String procedureName, String subtype, boolean isObjectProperty) throws Exception {
        // Procedures share the argument query with functions; only the object kind passed for
        // source and properties differs.
        Map<String, Object> mapProcedureDetails = new LinkedHashMap<>();
        Map mapProcedureAllDetails = new LinkedHashMap<>();
        if ("Arguments".equalsIgnoreCase(subtype)) {
            mapProcedureDetails.put("Arguments", getFunctionColumns(dataSourceInfo, procedureName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapProcedureDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.PROCEDURE.getType(), procedureName));
        }

        if(isObjectProperty) {
            mapProcedureAllDetails.put("properties", getOracleObjectProperties(dataSourceInfo, procedureName, DBObjectDataType.PROCEDURE.getType()));
        }
        mapProcedureAllDetails.put("details", mapProcedureDetails);
        return mapProcedureAllDetails;
    }


    /**
     * 获取样例数据
     * @param dataSourceInfo 连接信息
     * @param tableName 表名
     * @param where  条件
     * @param countNum 限制的条数
     * @param consumer 执行函数
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum, Consumer<String> consumer) throws Exception{
        // Builds a row-limited select over the quoted schema and table and runs it through
        // getSampleDataInfo. With countNum 100 and no filter the SQL ends in "where rownum<= 100";
        // a filter is put into the text as given and joined with "and".
        String schemaName = getSchemaName(dataSourceInfo);
        String sampleSQL = "";
        if(DataHandler.isNotEmpty(where)){
            sampleSQL = String.format("SELECT * from %s.%s where %s and rownum<= %s", formatObject(schemaName),
                    formatObject(tableName), where, countNum);
        }else {
            sampleSQL = String.format("SELECT * from %s.%s where rownum<= %s", formatObject(schemaName),
                    formatObject(tableName), countNum);
        }
        // The consumer, if given, receives the final SQL before it runs, so a caller can record or
        // show it.
        if(consumer != null){
            consumer.accept(sampleSQL);
        }

        JSONObject result = getSampleDataInfo(dataSourceInfo, sampleSQL, countNum, tableName);
        return result;
    }

    /**
     * 获取主键列SQL
     */
    @Override
    public String getTablePrimaryColumnsSQL(Map dataSourceInfo, String objectName) throws Exception{
        // Returns, without running it, a query that selects every all_cons_columns field for the
        // primary key columns of one table in the configured schema.
        String schemaName = getSchemaName(dataSourceInfo);
        String selectPrimarySQL = String.format("select  acc.*  from  all_cons_columns acc,  all_constraints ac "
                        + " where  acc.constraint_name = ac.constraint_name  and acc.owner = ac.owner  and acc.owner = %s "
                        + " and ac.constraint_type = 'P' "
                        + " and ac.table_name = %s ",
                SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName));

        return selectPrimarySQL;
    }

    /**
     * 判断数据类型（oracle）
     */
    @Override
    public Integer getColumnType(String checkType){
        return OracleDataType.getColumnType(checkType);
    }

    /**
     * 根据类型生成新的SQL
     */
    @Override
    public Map getObjectGenerateSql(Map dataSourceInfo, String dbName, String schemaName, String dataType, String objectName, String option, Boolean withComment) throws Exception {
        // Produces one generated statement under a key named after the lower-cased option; insert,
        // delete, select and update build text for the given schema and object, while ddl reads
        // the live definition with dbms_metadata for the given dataType. An unknown option throws
        // IllegalArgumentException.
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
                //获取的是表、视图、函数、存储过程创建语句
                generateSQLResult.put("ddl", getDDLString(dataSourceInfo, dataType, objectName));
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }
        return generateSQLResult;
    }

    /**
     * Reads the banner from V$VERSION and returns the text after the word "Release". For example,
     * a banner of "Oracle Database Enterprise Edition Release 19.0.0.0.0 - Production" gives
     * "19.0.0.0.0 - Production", and a banner without that word is returned whole.
     */
    @Override
    public String getServerVersion(Connection conn) throws Exception {
        String versionSQL = "SELECT * FROM V$VERSION";
        String fullVersion = getStringFromQuery(conn, versionSQL);
        String[] tupleVersion = fullVersion.split("Release");
        if(tupleVersion.length > 1) {
            return tupleVersion[1].trim();
        } else {
            return fullVersion;
        }
    }

    /**
     * Reads column i for display, choosing the getter by the column's category code. Category 2
     * goes through handleDecimal, category 4 becomes a Long, category 6 and subcategory 503 show
     * only the bracketed type name, category 7 becomes well-known text, and anything else is read
     * as a string.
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
                // getLong turns SQL NULL into 0, so getObject is checked first to keep a null cell
                // null.
                if(null != resultSet.getObject(i))
                    tempObj = resultSet.getLong(i);
                break;
            case 5: {
                // For subcategory 503 and for all of category 6 the content is not read at all;
                // the cell shows the database type name in brackets, such as "[BLOB]".
                if (numSubType == 503) {
                    String checkType = resultSet.getMetaData().getColumnTypeName(i);
                    tempObj = "["+checkType+"]";
                } else {
                    tempObj = resultSet.getString(i);
                }
                break;
            }
            case 6:
                String checkType = resultSet.getMetaData().getColumnTypeName(i);
                tempObj = "["+checkType+"]";
                break;
            // The connection is taken from the result set's statement so that handleGisColumn can
            // load the spatial helper classes through the driver's own class loader.
            case 7:
                tempObj = resultSet.getObject(i);
                Connection connection = resultSet.getStatement().getConnection();
                tempObj = handleGisColumn(connection, tempObj);
                break;
            default:
                tempObj = resultSet.getString(i);
                break;
        }

        return tempObj;
    }


    /**
     * 根据类型转为为string
     */
    @Override
    public Object getInsertValueByType(ResultSet resultSet, int i, Map<Integer, Integer> mapColumnType,
                                       Map<Integer, Integer> mapColumnSubType) throws SQLException {
        // Renders column i as the text of a SQL literal for generated INSERT statements. Date and
        // time values are wrapped in the Oracle conversion function for their subcategory, numbers
        // are left unquoted, and other values are quoted and escaped through formatInsertString.
        // SQL NULL gives a Java null.
        Object tempObj = null;
        Integer numType = mapColumnType.get(i);
        Integer numSubType = mapColumnSubType.get(i);
        String tempString = null;

        switch (numType) {
            case 2:
                tempObj = handleDecimal(resultSet, i);
                break;
            // The string from getString is put into the conversion call with the format mask that
            // reads it back, for example a TIMESTAMP becomes to_timestamp('...','yyyy-mm-dd
            // hh24:mi:ss:ff6'). Any other subcategory of this category uses the raw string
            // unquoted.
            case 3: {
                tempObj = resultSet.getString(i);
                if (tempObj != null) {
                    if(numSubType == 301){
                        tempObj =  "to_date('" + tempObj + "','yyyy-mm-dd hh24:mi:ss')";
                    } else if(numSubType == 302) {
                        tempObj = "to_timestamp('" + tempObj + "','yyyy-mm-dd hh24:mi:ss:ff6')";
                    }else  if(numSubType == 307 ||
                            numSubType == 308) {
                        tempObj = "to_timestamp_tz('" + tempObj + "','yyyy-mm-dd hh24:mi:ss:ff6 tzr')";
                    } else  if(numSubType == 309) {
                        tempObj =  "to_yminterval('" + tempObj + "')";
                    }else  if(numSubType == 310) {
                        tempObj = "to_dsinterval('" + tempObj + "')";
                    }  else {
                        tempObj = resultSet.getString(i);
                    }
                }
                break;
            }
            case 4:
                if(null != resultSet.getObject(i))
                    tempObj = resultSet.getLong(i);
                break;
            case 5:
                if (numSubType == 503) {
                    String checkType = resultSet.getMetaData().getColumnTypeName(i);
                    tempObj = "["+checkType+"]";
                } else {
                    tempObj = resultSet.getString(i);
                }
                break;
            case 6:
                String checkType = resultSet.getMetaData().getColumnTypeName(i);
                tempObj = "["+checkType+"]";
                break;
            case 7:
                tempObj = resultSet.getObject(i);
                Connection connection = resultSet.getStatement().getConnection();
                tempObj = handleGisColumn(connection, tempObj);
                break;
            default:
                // Values of the default category are wrapped in single quotes after
                // formatInsertString has handled the string, while a null value leaves tempObj
                // null so the caller can write NULL.
                tempString = resultSet.getString(i);
                if(null != tempString) {
                    tempObj = "'" + formatInsertString(tempString) +"'";
                }
                break;
        }

        return tempObj;
    }

    /**
     * 判断数据类型（oracle）
     */
    @Override
    public Integer getColumnSubType(String checkType){
        return OracleDataType.getColumnSubType(checkType);
    }

    /**
     * 根据列类型生成随机数据
     */
    @Override
    public void generateColumnData(PreparedStatement preparedStatement, Integer columnType, String columnRealType,
                                   int index, int rowNumber, int totalNumber, long minValue, long maxValue) throws Exception{
        // Binds one generated test value at index according to the column's category. Row number,
        // total and the min and max bounds are passed to the inherited generators so values can be
        // spread over the range. Categories that cannot be generated simply, such as intervals,
        // LOBs and unknown kinds, are bound as null.
        switch (columnType) {
            case 1:
                preparedStatement.setString(index, generateCharString(columnRealType));
                break;
            case 2:
                preparedStatement.setFloat(index, generateFloatData(columnRealType, rowNumber, totalNumber, minValue, maxValue));
                break;
            // The current time from generateDateData is bound as a Timestamp for subcategory 302
            // and as a java.sql.Date otherwise, while subcategories 309 and 310 get null.
            case 3:
                int intSubType = OracleDataType.getColumnSubType(columnRealType);
                long nowTime = generateDateData();
                //这里生成一下数据库支持的格式
                if(intSubType == 302) {  //timestamp
                    preparedStatement.setTimestamp(index, new Timestamp(nowTime));
                } else if(intSubType == 309 || intSubType == 310){
                    preparedStatement.setObject(index, null);
                }else {
                    preparedStatement.setDate(index, new Date(nowTime));
                }
                break;
            case 4:
                preparedStatement.setLong(index, generateIntegerData(rowNumber, totalNumber, minValue, maxValue));
                break;
            case 5:
                preparedStatement.setObject(index, null);
                break;
            case 6:
                intSubType = OracleDataType.getColumnSubType(columnRealType);
                if(intSubType == 601) {
                    preparedStatement.setNull(index, Types.BLOB);
                } else if (intSubType == 602) { //先直接存空不然报bfile需要用setbfile
                    // setBFILE is called by reflection, with the BFILE class loaded from the
                    // driver connection's class loader, because the driver classes are not on this
                    // class's own class path. If the call fails, the value falls back to a
                    // BLOB-typed null.
                    Connection connection =  preparedStatement.getConnection();
                    ClassLoader classLoader = connection.getClass().getClassLoader();
                    Class<?> BFILEClass = classLoader.loadClass("oracle.sql.BFILE");
                    try {
                        BeanUtils.invokeObjectMethod(preparedStatement, "setBFILE", new Class[]{int.class, BFILEClass}, new Object[]{index, null});
                    } catch (Throwable throwable) {
                        log.error("generateColumnData blob error, errorMessage: {}", throwable.getMessage());
                        preparedStatement.setNull(index, Types.BLOB);
                    }
                } else if (intSubType == 603) {
                    preparedStatement.setNull(index, Types.CLOB);
                } else if (intSubType == 604) {
                    preparedStatement.setNull(index, Types.NCLOB);
                } else {
                    preparedStatement.setNull(index, Types.BLOB);
                }
                break;
            case 7:
                intSubType = OracleDataType.getColumnSubType(columnRealType);
                if(intSubType == 701) {
                    Connection connection =  preparedStatement.getConnection();
                    // Subcategory 701 gets a random geometry from OracleCommon.getRandomGis; every
                    // other spatial subcategory gets a null with the MDSYS.SDO_GEOMETRY type name,
                    // which a STRUCT null needs.
                    preparedStatement.setObject(index, OracleCommon.getRandomGis(connection), Types.STRUCT);
                } else {
                    preparedStatement.setNull(index, Types.STRUCT, "MDSYS.SDO_GEOMETRY");
                }
                break;
            default:
                preparedStatement.setObject(index, null);
                break;
        }
    }

    /**
     *  导入数据使用 generateColumnData类似，但是设计的东西多了一点，方便使用
     */
    @Override
    public void importData(PreparedStatement ps, Integer columnType, String columnRealType,
                           int parameterIndex, String data) throws Exception {
        // Binds one imported text value at parameterIndex according to the column's category.
        // Blank numbers and dates become null; non-blank numbers are parsed, and a text that does
        // not parse throws NumberFormatException to the caller. LOB and spatial columns are always
        // bound as typed nulls, whatever the data.
        switch (columnType) {
            case 1: {
                ps.setString(parameterIndex, data);
                break;
            }
            case 2:{
                if(StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                } else {
                    double f = Double.parseDouble(data);
                    ps.setDouble(parameterIndex, f);
                }
                break;
            }
            case 3: {
                int intSubType = OracleDataType.getColumnSubType(columnRealType);
                // Date and time text must follow Timestamp.valueOf's "yyyy-mm-dd
                // hh:mm:ss[.fffffffff]" form, or Date.valueOf's "yyyy-mm-dd" for other
                // subcategories.
                try {
                    if(StringUtils.isBlank(data)) {
                        ps.setObject(parameterIndex, null);
                    } else {
                        if (intSubType == 301) { //date
                            java.sql.Timestamp timestamp = java.sql.Timestamp.valueOf(data);
                            ps.setTimestamp(parameterIndex, timestamp);
                        } else if (intSubType == 302) { //timestamp
                            java.sql.Timestamp timestamp = java.sql.Timestamp.valueOf(data);
                            ps.setTimestamp(parameterIndex, timestamp);
                        } else if(intSubType == 309 || intSubType == 310){
                            ps.setObject(parameterIndex, data);
                        } else {
                            java.sql.Date date = java.sql.Date.valueOf(data);
                            ps.setDate(parameterIndex, date);
                        }
                    }
                }catch (Exception ex) {
                    // Any parse or bind failure binds the raw string instead, which leaves the
                    // conversion to the driver and the database.
                    ps.setObject(parameterIndex, data);
                }
                break;
            }
            case 4:{
                if(StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                } else {
                    long l = Long.parseLong(data);
                    ps.setLong(parameterIndex, l);
                }
                break;
            }
            case 5: {
                ps.setObject(parameterIndex, null);
                break;
            }
            case 6: {
                // LOB handling matches generateColumnData: BLOB, CLOB and NCLOB nulls by
                // subcategory, and a BFILE null set by reflection with a BLOB fallback.
                int intSubType = OracleDataType.getColumnSubType(columnRealType);
                if (intSubType == 601) {
                    ps.setNull(parameterIndex, Types.BLOB);
                } else if (intSubType == 602) { //先直接存空不然报bfile需要用setbfile
                    Connection connection = ps.getConnection();
                    ClassLoader classLoader = connection.getClass().getClassLoader();
                    Class<?> BFILEClass = classLoader.loadClass("oracle.sql.BFILE");
                    try {
                        BeanUtils.invokeObjectMethod(ps, "setBFILE", new Class[]{int.class, BFILEClass}, new Object[]{parameterIndex, null});
                    } catch (Throwable throwable) {
                        log.error("importData blob error, errorMessage: {}", throwable.getMessage());
                        ps.setNull(parameterIndex, Types.BLOB);
                    }
                } else if (intSubType == 603) {
                    ps.setNull(parameterIndex, Types.CLOB);
                } else if (intSubType == 604) {
                    ps.setNull(parameterIndex, Types.NCLOB);
                } else {
                    ps.setNull(parameterIndex, Types.BLOB);
                }
                break;
            }
            case 7: {
                // Spatial data is not parsed from the text; the parameter always receives a typed
                // SDO_GEOMETRY null.
                ps.setNull(parameterIndex, Types.STRUCT, "MDSYS.SDO_GEOMETRY");
                break;
            }
            default:
                ps.setObject(parameterIndex, data);
                break;
        }
    }


    /**
     * 获取表统计信息
     * @param dataSourceInfo  连接信息
     * @param tableName 表名
     * @return
     * @throws Exception
     */
    private List<Map> getTableStatistics(Map dataSourceInfo, String tableName) throws Exception{
        // Reads one all_tables row for the table, with the segment size from user_segments joined
        // by name, and turns the columns listed in OracleCommon.TUPLE_STATISTICS into name and
        // value pairs in that list's order.
        String schemaName = getSchemaName(dataSourceInfo);
        String selectSQL = String.format("select  t.*,  us.BYTES as \"SIZE\"  from all_tables t   "
                + "left join user_segments us on t.table_name = us.segment_name  "
                + "where t.owner = %s and t.table_name= %s",
                SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(tableName));

        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
        List<Map> returnObjects = new ArrayList<Map>();
        // When the table is not found, the result is an empty list rather than pairs with null
        // values.
        if(lstObjects.size() > 0){
            Map mapTemp = lstObjects.get(0);
            for(String strColumn : OracleCommon.TUPLE_STATISTICS) {
                Map rowValue = new LinkedHashMap<>();
                rowValue.put("name", strColumn);
                rowValue.put("value", mapTemp.get(strColumn));
                returnObjects.add(rowValue);
            }
        }
        return returnObjects;
    }


    //处理下gis数据库
    private String handleGisColumn(Connection connection, Object object) {
        // Converts a spatial STRUCT to well-known text through oracle.spatial.util.WKT, loaded at
        // run time. A null value, a value that is not a Struct, or any failure gives an empty
        // string, and failures are only logged.
        String gisValue = "";
        if(object == null) {
            return gisValue;
        }

        if(object instanceof Struct) {
            try {
                ClassLoader parentClassLoader = connection.getClass().getClassLoader();
                // The spatial jars are loaded in a class loader whose parent is the driver
                // connection's loader, so the WKT classes can see the same Struct and driver
                // classes as the value being converted.
                String[] jarNames = new String[] {"sdoapi.jar", "sdodep3prt.jar", "sdotype.jar", "sdoutl.jar"};
                ClassLoader classLoader = ClassLoaderManager.loadExtClasses(parentClassLoader, jarNames);
                try {
                    Class<?> wktClass = classLoader.loadClass("oracle.spatial.util.WKT");
                    Object wkt = wktClass.newInstance();
                    Object wktObject = BeanUtils.invokeObjectMethod(wkt, "fromStruct", new Class[]{Struct.class}, new Object[]{object});
                    // fromStruct returns bytes, which are decoded with the platform default
                    // charset.
                    gisValue = new String((byte[]) wktObject);
                } catch (Throwable throwable) {
                    log.warn("WKT -error: {}", throwable.getMessage());
                }
            } catch (Exception ex) {
                log.error("handleGisColumn error, errorMessage: {}", ex.getMessage());
            }
        }
        return  gisValue;
    }


    /**
     * 对批量SQL做切分函数
     */
    @Override
    public List<String> splitBatchSQLs(String inputBatchSQLs) {
        // Splitting is delegated to the inherited splitter with the "oracle" dialect, so statement
        // boundaries follow that splitter's Oracle rules.
        return splitSQLStatementsByDBType(inputBatchSQLs, "oracle");
    }


    /**
     * 给查询语句追加行数限制（12c及以上）
     */
    @Override
    public String optimizeSQL(String query, Integer size, String dbVersion) {
        // Appends "FETCH FIRST n ROWS ONLY" unless the query already ends with its own row limit.
        // The version check compares strings, so "11g" is below "12c" and the query comes back
        // unchanged, while a null version skips the check and goes on.
        if(dbVersion != null && dbVersion.compareTo("12c") < 0) {
            return  query;
        }
        query = DataHandler.formatSql(query);
        String limitSql = query;
        // Line breaks and tabs are replaced by spaces one for one and the text is lower-cased, so
        // positions in judge line up with positions in query when the tail is cut out.
        String judge =  query.replaceAll("\n", " ").replaceAll("\t", " ").replaceAll("\r"," ").toLowerCase();
        String splitWords = " rows only";
        int lastLimit = judge.lastIndexOf(splitWords);
        // If " rows only" occurs, the limit is still added when what follows holds a ")" and no
        // "(", as in "select * from (select * from t fetch first 5 rows only)", where the existing
        // limit belongs to a subquery. A query ending in its own "rows only" is left as it is.
        if(lastLimit != -1) {
            String subSql = judge.substring(lastLimit+splitWords.length(),query.length());
            subSql = subSql.trim();//去除尾部空格
            if(subSql.contains(")") && !subSql.contains("(")) { //只判断剩余后面是否有)
                limitSql = query +" FETCH FIRST "+size+" ROWS ONLY";
            }
        } else {
            limitSql = query +" FETCH FIRST "+size+" ROWS ONLY";
        }
        return  limitSql;
    }


    /**
     * 获取解析出来的表名
     */
    @Override
    public List<String> getSQLTables(String inputSQLs) {
        // Parses the text with Druid's Oracle parser and collects the table names found by the
        // schema statistics visitor. If parsing fails, the exception is swallowed and the result
        // is empty.
        List<String> lstTables = new ArrayList<>();
        try {
            List<SQLStatement> stmtList = SQLUtils.parseStatements(inputSQLs, "oracle");
            OracleSchemaStatVisitor visitor = new OracleSchemaStatVisitor();
            for (int i=0;i<stmtList.size();i++) {
                SQLStatement stmt = stmtList.get(i);
                stmt.accept(visitor);
                Map<TableStat.Name, TableStat> tables = visitor.getTables();
                if(tables != null && !tables.isEmpty()) {
                    tables.forEach((tableName, behavior)->{
                        String tempName = tableName.getName();
                        lstTables.add(tempName);
                    });
                }
            }
        } catch (Exception e) {
        }
        return  lstTables;
    }

    /**
     *  传一个表名，解析出真实的表名
     */
    @Override
    public String parseRealTableName(String tableName, String dbName, String schemaName) {
        // Turns a user-written table reference into the stored dictionary name for the given
        // schema. An unquoted part is upper-cased and a quoted part keeps its case with the quotes
        // removed. For example, with schema "HR", "hr.emp" gives "EMP" and "\"HR\".\"Emp\"" gives
        // "Emp".
        if(DataHandler.isEmpty(tableName)) {
            return  tableName;
        }
        String[] splitTableInfo = tableName.split("\\.");
        String tempTableName = "";
        String splitChar = "\"";
        // A one-part name is used as is; a two-part name keeps the table part only when its schema
        // part, after quote removal or upper-casing, equals schemaName. A mismatch or three or
        // more parts leave the name empty, and the method returns "".
        if(splitTableInfo.length == 1) {
            tempTableName = tableName;
        } else if(splitTableInfo.length == 2){
            String tempDBName = splitTableInfo[0];

            if(tempDBName.startsWith(splitChar)) {
                String  parseDBName = DataHandler.removeLastCharacter(
                        DataHandler.removeFirstCharacter(tempDBName, splitChar), splitChar);
                if(parseDBName.equals(schemaName)) {
                    tempTableName = splitTableInfo[1];
                }
            } else {
                tempDBName = tempDBName.toUpperCase();
                if(tempDBName.equals(schemaName)) {
                    tempTableName = splitTableInfo[1];
                }
            }
        }

        if(tempTableName.startsWith(splitChar)) {
            tempTableName= DataHandler.removeLastCharacter(
                    DataHandler.removeFirstCharacter(tempTableName, splitChar), splitChar);
        } else {
            tempTableName = tempTableName.toUpperCase();
        }
        return  tempTableName;
    }


    /**
     * 获取用户列表
     */
    @Override
    public List<Map> getUserInfoList(Map datasourceInfo){
        // Returns the username, user id and creation time of every account visible in all_users;
        // any failure is rethrown as a RuntimeException.
        try {
            Connection connection = getConnection(datasourceInfo);
            return JDBCExecutor.executeQuerySQL_internal(connection,"SELECT USERNAME,USER_ID,CREATED FROM all_users",true);
        } catch (Exception ex) {
            throw  new RuntimeException(ex);
        }
    }

    /**
     * 获取当前对象登录状态信息
     */
    @Override
    public List<Map> getSessions(Map datasourceInfo){
        // Lists active sessions that have a username from V$SESSION, ordered by session id.
        try{
            Connection connection = getConnection(datasourceInfo);
            return JDBCExecutor.executeQuerySQL_internal(connection,"SELECT SID, USERNAME, SCHEMANAME, TYPE, STATUS, " +
                    "MACHINE, SERVER, OSUSER, PROGRAM, EVENT " +
                    "FROM V$SESSION " +
                    "WHERE STATUS = 'ACTIVE' AND USERNAME IS NOT NULL " +
                    "ORDER BY SID", true);
        } catch (Exception ex) {
            throw  new RuntimeException(ex);
        }
    }

    /**
     * 获取锁信息详情
     */
    @Override
    public List<Map> getLocks(Map datasourceInfo){
        // Joins sessions with their locked objects and object owners, and uses a left join to
        // V$PROCESS so that sessions without a process row still appear.
        try{
            Connection connection = getConnection(datasourceInfo);
            return JDBCExecutor.executeQuerySQL_internal(connection,"SELECT S.SID, P.PID, S.USERNAME, OB.OBJECT_NAME, OB.OWNER, " +
                    "S.ROW_WAIT_BLOCK#, S.FINAL_BLOCKING_SESSION, S.BLOCKING_SESSION_STATUS, " +
                    "S.LOGON_TIME, S.EVENT " +
                    "FROM V$SESSION S " +
                    "LEFT JOIN V$PROCESS P ON S.PADDR = P.ADDR " +
                    "JOIN V$LOCKED_OBJECT O ON O.SESSION_ID = S.SID " +
                    "JOIN DBA_OBJECTS OB ON O.OBJECT_ID = OB.OBJECT_ID", true);
        } catch (Exception ex) {
            throw  new RuntimeException(ex);
        }
    }

    /**
     * 依次执行批量SQL，返回最后一条SQL的结果
     */
    @Override
    public Map executeExplainSQL(Connection connection, String querySql, boolean flag,
                                 Integer timeOut, long totalNum, String dbType) throws Exception {
        // Splits the input with splitBatchSQLs, runs every statement but the last for its side
        // effects, and returns only the last statement's result. At least one statement is needed,
        // since an empty split makes lstSQLs.get(-1) throw IndexOutOfBoundsException.
        List<String> lstSQLs = splitBatchSQLs(querySql);
        //如果sql长度大于1，then先执行前n-1的sql
        for(int i = 0; i < lstSQLs.size()-1; i++){
            JDBCExecutor.executeSQL(connection, lstSQLs.get(i), flag, timeOut, totalNum, dbType);
        }
        //然后执行最后一条sql
        int lastIndex = lstSQLs.size()-1;
        return JDBCExecutor.executeSQL(connection, lstSQLs.get(lastIndex), flag, timeOut, totalNum, dbType);
    }

    /**
     * 获取简单表名
     */
    @Override
    public String getSimpleTable(String schema, String tableName) {
        // Quotes both parts so their case is kept exactly, for example schema HR and table Emp
        // give "HR"."Emp".
        return  "\"" + schema + "\".\"" + tableName + "\"";
    }
}
