/*
 * Implements the SQL Server side of the data-source layer. It opens driver connections from a
 * versioned driver jar, reads catalog metadata through INFORMATION_SCHEMA and sys views, and
 * rebuilds CREATE TABLE text from those rows. Most metadata methods take the database from
 * getDBName and the schema from getSchemaName (which falls back to dbo), quote values with
 * SQLParse.formatSQLString, run the query through JDBCExecutor.executeQuerySQL_internal on
 * getConnection, and reshape the row maps. Column types are classified by SQLServerDataType
 * categories and subtypes. Those classes decide how values are rendered by buildRealType, read
 * from result sets, turned into INSERT literals, generated as test data or bound during import.
 */
package com.mc.datasource.mssql;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.dialect.sqlserver.visitor.SQLServerSchemaStatVisitor;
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
import com.mc.utils.CharacterUtil;
import com.mc.utils.ClassLoaderManager;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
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

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * sqlserver jdbc连接
 */
@DatasourceType(value = "sqlserver")
public class SqlServerJDBCConnection extends BaseJDBCConnection implements JDBCConnectionI {

    private static final Logger log = LoggerFactory.getLogger(SqlServerJDBCConnection.class);

	/**
	 * Holdability is set on the whole connection, not only on the returned statement, so any
	 * cursor opened on it afterwards closes at commit. The forward-only, read-only statement is
	 * meant to be read once from start to end. The caller owns the statement and must close it.
	 */
	@Override
	public Statement getStreamStatement(Connection connection) throws SQLException {
		connection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
		// 只向前、只读
		Statement stmt = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		return stmt;
	}

    /**
     * Opens a direct driver connection outside any pool; the caller owns it and must close it. The
     * driver jar is picked by select_version, which falls back to the enum's default version when
     * blank. The class named by select_class is then instantiated from that jar's class loader.
     * select_class must be present: a missing value fails with NullPointerException before any
     * connection attempt.
     */
    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
        Pair<String, Properties> realConnStringAndProperties = getRealConnStringAndProperties(dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();
        String username = dataSourceInfo.get("username") == null ? "" : dataSourceInfo.get("username").toString();
        String password = dataSourceInfo.get("password") == null ? "" : dataSourceInfo.get("password").toString();
        // The URL-derived properties become defaults of a new Properties object. User and password
        // set here therefore win in getProperty lookups, and the original set is not modified. A
        // missing username or password becomes an empty string rather than an absent key.
        Properties properties = new Properties(jdbcProperties);
        properties.put("user", username);
        properties.put("password", password);
        String selectVersion = (String) dataSourceInfo.get("select_version");
        if (StringUtils.isBlank(selectVersion)){
            selectVersion = JdbcDriverClassEnum.SQLSERVER.getDriverVersion();
        }
        String selectClass = dataSourceInfo.get("select_class").toString();
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.SQLSERVER.getType(), selectVersion);
        // Instantiating the driver through its own class loader, instead of going through
        // DriverManager, keeps each driver version separate. Under the JDBC Driver contract,
        // connect returns null when the driver does not accept the URL, and that null is returned
        // unchanged.
        Driver driver = (Driver) classLoader.loadClass(selectClass).newInstance();
        Connection conn = driver.connect(jdbcString, properties);
        return conn;
    }

    /**
     * Builds the base URL and hands it, with the datasource map, to getConnProperties. Host and
     * port come from DataHandler.getFinalIpAndPortCheckSSH rather than directly from the map.
     * Example: host h, port 1433 and database sales give
     * jdbc:<type>://h:1433;encrypt=false;DatabaseName=sales; where <type> is
     * JdbcDriverClassEnum.SQLSERVER.getType(). The trailing semicolon lets later options be
     * appended directly.
     */
    private Pair<String, Properties> getRealConnStringAndProperties(Map dataSourceInfo){
        String dbName = getDBName(dataSourceInfo);
        Pair<String, String> finalIpAndPort = DataHandler.getFinalIpAndPortCheckSSH(dataSourceInfo);
        String ip = finalIpAndPort.getLeft();
        String port = finalIpAndPort.getRight();
        String ip_port = ip + ":" + port;
        String jdbcString = "jdbc:" + JdbcDriverClassEnum.SQLSERVER.getType() + "://" + ip_port + ";encrypt=false;DatabaseName=" + dbName + ";";
        return getConnProperties(jdbcString, dataSourceInfo);
    }

    /**
     * Appends non-blank connection options to the URL as key=value pairs separated by semicolons,
     * and copies non-blank driver options into a fresh Properties; defaultMap is not read here.
     * Example: a base ending in ';' with options {a=1, b=''} yields base + 'a=1', and a base
     * without the trailing ';' yields base + ';a=1'. The iteration order of connPropertieMap
     * decides the order of the appended pairs.
     */
    @Override
    public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString, Map<String, String> defaultMap, Map<String, String>
            connPropertieMap, Map<String, String> driverPropertieMap){
        Properties properties = new Properties();
        StringBuilder connStringBuilder = new StringBuilder();
        if(connPropertieMap != null){
            connPropertieMap.forEach((key, value) -> {
                if(!StringUtils.isBlank(value)){
                    try{
                        connStringBuilder.append(key).append("=").append(value).append(";");
                    }catch(Exception e){
                        log.error("buildJdbcUrlAndProp error, errorMessage: ", e);
                    }
                }
            });
        }
        String connStr = connStringBuilder.toString();
        // The loop leaves a semicolon after the last pair; removing it keeps the URL from ending
        // in a stray separator once the options are appended.
        if (connStr.endsWith(";")) {
            connStr = connStr.substring(0, connStr.length() - 1);
        }
        if (!StringUtils.isBlank(connStr)){
            if (jdbcString.endsWith(";")){
                jdbcString += connStr;
            }else {
                jdbcString += ";" + connStr;
            }
        }
        if(driverPropertieMap != null){
            driverPropertieMap.forEach((key, value) -> {
                if(!StringUtils.isBlank(value)){
                    properties.setProperty(key, value);
                }
            });
        }
        return Pair.of(jdbcString, properties);
    }

    /**
     * Lists every database on the server from sys.databases, whichever database the datasource
     * names, casting each db_name value to String. Exceptions propagate unchanged to the caller.
     */
    @Override
    public List<String> getDBList(Map datasourceInfo) throws Exception {
        String sqlForDBList = "SELECT name as \"db_name\" FROM sys.databases";
        List<String> mapObjectList = new ArrayList<>();
        Connection connection = null;
        try {
            connection = getConnection(datasourceInfo);
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, sqlForDBList, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("db_name"));
            }
            return mapObjectList;
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public List<String> getSchemaList(Map datasourceInfo) throws Exception {
        String dbName = getDBName(datasourceInfo);
        // The use prefix switches to the datasource's database so that INFORMATION_SCHEMA.SCHEMATA
        // reports that database's schemas rather than those of the login's default database.
        // formatObject brackets the name, so sales becomes use [sales];, and both statements
        // travel to the executor in one string.
        String sqlForDBList = "use " + formatObject(dbName) + ";select SCHEMA_NAME as \"schema_name\" from INFORMATION_SCHEMA.SCHEMATA;";
        List<String> mapObjectList = new ArrayList<>();
        Connection connection = null;
        try {
            connection = getConnection(datasourceInfo);
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, sqlForDBList, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("schema_name"));
            }
            return mapObjectList;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Builds the object-list query for table, view, function or procedure with the same SQL text
     * that getObjects uses. Unlike getObjects, an unknown type throws IllegalArgumentException
     * instead of producing an empty list. The type is compared case-insensitively, and a null
     * dataType throws NullPointerException.
     */
    private String getSelectObjectsSQL(Map dataSourceInfo, String dataType) {
        String resultSQL = "";
        String DBName = getDBName(dataSourceInfo);
        String schemaName = getSchemaName(dataSourceInfo);
        switch (dataType.toLowerCase()) {
            case "table":
                // TABLE_TYPE separates base tables from views within INFORMATION_SCHEMA.TABLES.
                // Both branches also filter on catalog and schema, so results stay within one
                // database and schema and are sorted by name.
                resultSQL = String.format("select    TABLE_NAME as \"object_name\"    from    INFORMATION_SCHEMA.TABLES t    where    TABLE_CATALOG = %s   and TABLE_SCHEMA = %s   and TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME", SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
                break;
            case "view":
                resultSQL = String.format("select    TABLE_NAME as \"object_name\"    from    INFORMATION_SCHEMA.TABLES t    where    TABLE_CATALOG = %s   and TABLE_SCHEMA = %s   and TABLE_TYPE = 'VIEW' ORDER BY TABLE_NAME", SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
                break;
            case "function":
                resultSQL = String.format("select     ROUTINE_NAME as \"object_name\"    FROM    INFORMATION_SCHEMA.ROUTINES r    where    ROUTINE_TYPE = 'FUNCTION'    and ROUTINE_CATALOG = %s   and ROUTINE_SCHEMA = %s order by ROUTINE_NAME", SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
                break;
            case "procedure":
                resultSQL = String.format(" select     ROUTINE_NAME as \"object_name\"  FROM    INFORMATION_SCHEMA.ROUTINES r  where    ROUTINE_TYPE = 'PROCEDURE'    and ROUTINE_CATALOG = %s   and ROUTINE_SCHEMA = %s order by ROUTINE_NAME", SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }
        return resultSQL;
    }

    /**
     * Returns the sys.tables row for objectId in the current schema, with table_comment taken from
     * its object-level extended property. It returns null when no row matches or when the lookup
     * throws; the exception is swallowed, so callers can treat the description as optional.
     */
    public Map<String, Object> getSqlServerTableInfo(Map dataSourceInfo, String objectId){
        Map<String, Object> mapTableInfo = null;
        try{
            mapTableInfo = getSqlServerObjectProperties(dataSourceInfo, objectId, "table");
        }catch(Exception e){
            //donothing
        }
        return mapTableInfo;
    }

    /**
     * Produces one display map per column for info queries: colName, quoteColName via
     * convertTableShow, colType, colDesp and tableName. It adds colKey = key for primary key
     * columns and tableDescription when the table has a comment. Rows come from getTableColumns,
     * so colType is already the built type with any length or precision. Failures of the
     * constraint and table-info lookups are swallowed and only drop those optional keys; a failure
     * in getTableColumns propagates.
     */
    @Override
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws Exception {
        List<Map> valueList = getTableColumns(dataSourceInfo, objectId);
        Map<String, Object> mapTableInfo = getSqlServerTableInfo(dataSourceInfo, objectId);
        // The uncombined form returns one row per constraint and column, which is what the
        // per-column name match below relies on.
        List<Map> tableCheckConstraints = new ArrayList<>();
        try{
            tableCheckConstraints = getTableCheckConstraintsNotCombine(dataSourceInfo, objectId);
        }catch (Exception e){
            //donothing
        }
        List resultList = new ArrayList<>();
        for(Map value : valueList){
            Map map = new HashMap<>();
            map.put("colName", value.get("Column Name").toString());
            map.put("quoteColName",convertTableShow(value.get("Column Name").toString()));
            map.put("colType",value.get("Type"));
            map.put("colDesp",value.get("Description"));
            // Constraints of every type are scanned, but only a PRIMARY KEY row whose Column Name
            // equals this column sets colKey. A column appearing in several matching rows just
            // writes the same value again.
            for(Map tableUniqueKey : tableCheckConstraints){
                if(StringUtils.equals((String)tableUniqueKey.get("Column Name"), (String) value.get("Column Name"))){
                    if(StringUtils.equals((String)tableUniqueKey.get("Constraint Type"),  "PRIMARY KEY")){
                        map.put("colKey", "key");
                    }
                }
            }
            map.put("tableName",objectId);
            // tableDescription appears only when the table lookup returned a row and its comment
            // is non-empty according to DataHandler.isNotEmpty.
            if(mapTableInfo != null && DataHandler.isNotEmpty(mapTableInfo.get("table_comment"))){
                map.put("tableDescription",mapTableInfo.get("table_comment"));
            }
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * Fetches a compact column list for SQL tips. Each row is reduced to a (column name), b (the
     * type built by buildRealType) and c (the description). Errors are logged together with the
     * query and rethrown wrapped in RuntimeException.
     */
    private List<Map> getTableColumnsSimple(Map dataSourceInfo, String tableName) throws Exception {
        String DBName = getDBName(dataSourceInfo);
        String schemaName = getSchemaName(dataSourceInfo);
        // object_id is resolved from schema.table, so the sys.columns and extended-property joins
        // attach to this schema's table. The extended property joined on minor_id = column_id
        // supplies each column's description.
        String selectTableColumnsSQL = String.format("select     c.COLUMN_NAME as \"Column Name\",    c.DATA_TYPE as \"Type\",    c.CHARACTER_MAXIMUM_LENGTH as \"Length\",    c.NUMERIC_SCALE as \"Scale\",    c.NUMERIC_PRECISION as \"Precision\",    ep.value as \"Description\"    from        INFORMATION_SCHEMA.COLUMNS c    left join     sys.columns sc on    (sc.object_id = object_id(%s)      and sc.name = c.COLUMN_NAME )    left join sys.extended_properties ep on    (sc.object_id = ep.major_id      AND sc.column_id  = ep.minor_id)    where      c.TABLE_NAME = %s   and     c.TABLE_CATALOG = %s   and c.TABLE_SCHEMA = %s ", SQLParse.formatSQLString(schemaName + "." + tableName), SQLParse.formatSQLString(tableName), SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
        Connection connection = null;
        try {
            connection = getConnection(dataSourceInfo);
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                Map mapTemp = lstObjects.get(i);
                // The remove calls run left to right, taking Type, Length, Precision and Scale out
                // of the row so only a, b and c remain. Precision becomes the first numeric bound
                // and Scale the second. Example: decimal with precision 10 and scale 2 becomes
                // decimal(10,2) if SQLServerDataType gives decimal subtype 201, 202 or 203.
                String realColType = buildRealType((String) mapTemp.remove("Type"), mapTemp.remove("Length"), mapTemp.remove("Precision"), mapTemp.remove("Scale"));
                mapTemp.put("a" ,mapTemp.remove("Column Name"));
                mapTemp.put("b" ,realColType);
                mapTemp.put("c" ,mapTemp.remove("Description"));
            }
            return lstObjects;
        } catch (Exception ex) {
            log.error("Get  columns failed." + selectTableColumnsSQL);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Gathers everything the SQL editor hints need into one ordered map. Keys are inserted in this
     * order: table_column and view_column (each object name mapped to its compact column list),
     * then the table, view, materialized view, function, procedure, database and schema lists.
     * Column lists cost one query per table or view, so the time grows with the number of objects.
     */
    @Override
    public Map<String, Object> getDBAllForSqlTips(Map dataSourceInfo) throws Exception {
        Map<String,Object> map = new LinkedHashMap<>();
        List<String> tableList = getObjectsAnyway(dataSourceInfo,"table");
        List<String> viewList = getObjectsAnyway(dataSourceInfo,"view");
        List<String> functionList = getObjectsAnyway(dataSourceInfo,"function");
        List<String> procedureList = getObjectsAnyway(dataSourceInfo,"procedure");
        List<String> databaseList = getDBListAnyway(dataSourceInfo);
        List<String> schemaList = getSchemaListAnyway(dataSourceInfo);
        // getObjects itself has no branch for materialized view and returns an empty list for that
        // type.
        List<String> mViewList = getObjectsAnyway(dataSourceInfo,"materialized view");

        Map<String, Object> columnsForTable = new HashMap<>();
        Map<String,Object> columnsForView = new HashMap<>();
        // A single failed column lookup ends both loops, but the entries gathered before it stay
        // in the maps and all lists are still returned. The error is only logged.
        try {
            if (tableList != null && !tableList.isEmpty()) {
                for (String tableName : tableList) {
                    List tableInformation = getTableColumnsSimple(dataSourceInfo,tableName);
                    columnsForTable.put(tableName,tableInformation);
                }
            }
            if (viewList != null && !viewList.isEmpty()){
                for (String viewName:viewList){
                    List viewInformation = getTableColumnsSimple(dataSourceInfo,viewName);
                    columnsForView.put(viewName,viewInformation);
                }
            }
        }catch (Exception ex){
            log.error("getColumnsAnyway error, datasourceInfo is: {}, error message is: {}", dataSourceInfo.toString(),ex.getMessage());
        }

        map.put("table_column",columnsForTable);
        map.put("view_column",columnsForView);

        map.put("table",tableList);
        map.put("view",viewList);
        map.put("materialized view",mViewList);
        map.put("function",functionList);
        map.put("procedure",procedureList);
        map.put("database",databaseList);
        map.put("schema",schemaList);
        return map;
    }

    /**
     * Runs the object-list query for table, view, function or procedure in the current database
     * and schema, and returns the object_name values sorted by name. Any other type returns an
     * empty list without opening a connection. Query failures are logged with the SQL and rethrown
     * as RuntimeException.
     */
    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {
        String resultSQL = "";
        List<String> mapObjectList = new ArrayList<>();
        String DBName = getDBName(dataSourceInfo);
        String schemaName = getSchemaName(dataSourceInfo);
        switch (dataType.toLowerCase()) {
            case "table":
                resultSQL = String.format("select    TABLE_NAME as \"object_name\"    from    INFORMATION_SCHEMA.TABLES t    where    TABLE_CATALOG = %s   and TABLE_SCHEMA = %s   and TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME", SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
                break;
            case "view":
                resultSQL = String.format("select    TABLE_NAME as \"object_name\"    from    INFORMATION_SCHEMA.TABLES t    where    TABLE_CATALOG = %s   and TABLE_SCHEMA = %s   and TABLE_TYPE = 'VIEW' ORDER BY TABLE_NAME", SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
                break;
            case "function":
                resultSQL = String.format("select     ROUTINE_NAME as \"object_name\"    FROM    INFORMATION_SCHEMA.ROUTINES r    where    ROUTINE_TYPE = 'FUNCTION'    and ROUTINE_CATALOG = %s   and ROUTINE_SCHEMA = %s order by ROUTINE_NAME", SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
                break;
            case "procedure":
                resultSQL = String.format(" select     ROUTINE_NAME as \"object_name\"  FROM    INFORMATION_SCHEMA.ROUTINES r  where    ROUTINE_TYPE = 'PROCEDURE'    and ROUTINE_CATALOG = %s   and ROUTINE_SCHEMA = %s order by ROUTINE_NAME", SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
                break;
            default:
                return mapObjectList;
        }
        Connection connection = null;
        try {
            connection = getConnection(dataSourceInfo);
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("object_name"));
            }
            return mapObjectList;
        } catch (Exception ex) {
            log.error("Get " + dataType + " list failed." + resultSQL);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Looks up the catalog row for one named object in the current schema and returns the first
     * row, or null when none matches. Tables and views read sys.tables or sys.views. Functions and
     * procedures share one sys.all_objects query whose CASE turns the listed type codes into
     * PROCEDURE or FUNCTION labels. The comment comes from the extended property with minor_id 0;
     * when several match, only the first returned row is kept.
     */
    private Map<String, Object> getSqlServerObjectProperties(Map dataSourceInfo, String objectName, String dataType) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String resultSQL = "";
        switch (dataType.toLowerCase()) {
            case "table":
                // The comma join to sys.schemas through schema_id limits the match to objects in
                // the named schema.
                resultSQL = String.format(" select     t.name as \"table_name\" ,    t.object_id as \"table_id\",    ep.value as \"table_comment\",    t.type as \"table_type\"    from    sys.tables t    left join sys.extended_properties ep on    (t.object_id = ep.major_id      AND ep.minor_id = 0),    sys.schemas s    where    t.schema_id = s.schema_id    and s.name = %s   and t.name = %s ", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName));
                break;
            case "view":
                resultSQL = String.format("select     v.name as \"table_name\" ,    v.object_id as \"table_id\",    ep.value as \"table_comment\",    v.type as \"table_type\"    from    sys.views v    left join sys.extended_properties ep on    (v.object_id = ep.major_id      AND ep.minor_id = 0),    sys.schemas s    where    v.schema_id = s.schema_id    and s.name =  %s   and v.name = %s ", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName));
                break;
            case "function":
            case "procedure":
                resultSQL = String.format("select     ao.name as \"function_name\" ,    ao.object_id as \"function_id\",    ep.value as \"function_comment\",    case      when ao.type in ('P', 'PC', 'RF', 'X') then 'PROCEDURE'      when ao.type in ('AF', 'FN', 'FS', 'FT', 'IF', 'TF') then 'FUNCTION'    end    as \"function_type\"    from    sys.all_objects ao    left join sys.extended_properties ep on    (ao.object_id = ep.major_id      AND ep.minor_id = 0),    sys.schemas s    where    ao.schema_id = s.schema_id    and s.name = %s   and ao.name = %s ", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName));
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjectProperties = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
        Map<String, Object> mapObjectProperties = null;
        if(lstObjectProperties.size() > 0){
            mapObjectProperties = lstObjectProperties.get(0);
        }
        return mapObjectProperties;
    }

    /**
     * Lists a table's indexes with one row per indexed column. The join conditions on
     * is_unique_constraint and is_primary_key leave out indexes that back unique constraints or
     * the primary key. The column labelled Ascending carries idxCol.is_descending_key. Rows are
     * passed to DataHandler.combineDataByKey with Index Name as the key and Column as the field to
     * combine.
     */
    private List<Map> getTableIndex(Map dataSourceInfo, String tableName) throws Exception {
        String schemaName = getSchemaName(dataSourceInfo);
        String selectTableIndexSQL = String.format("SELECT    idx.name AS \"Index Name\",    col.name AS \"Column\",    tab.name AS \"Table\",    idx.type_desc as \"Index Type\",      idxCol.is_descending_key as \"Ascending\",      idxCol.is_included_column as \"Included\",    idx.is_unique as \"Unique\"        FROM    sys.indexes idx    JOIN sys.index_columns idxCol           ON    (idx.object_id = idxCol.object_id      AND idx.index_id = idxCol.index_id      AND idx.is_unique_constraint = 0      and is_primary_key = 0)    JOIN sys.tables tab          ON    (idx.object_id = tab.object_id)    JOIN sys.columns col          ON    (idx.object_id = col.object_id      AND idxCol.column_id = col.column_id)   WHERE    tab.name = %s and tab.object_id = object_id(%s)", SQLParse.formatSQLString(tableName), SQLParse.formatSQLString(schemaName+"."+tableName));
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableIndexSQL, false);
        lstObjects = DataHandler.combineDataByKey(lstObjects,"Index Name","Column");
        return lstObjects;
    }

    /**
     * Reads the table's foreign keys, one row per constrained column, with the referenced table
     * and column and the delete and update actions. OBJECT_ID is resolved from schema.table, so
     * only this schema's table is matched. Rows are passed to DataHandler.combineDataByKey with
     * Name as the key and Column Name as the field to combine.
     */
    private List<Map> getTableForeignKey(Map dataSourceInfo, String tableName) throws Exception {
		String schemaName = getSchemaName(dataSourceInfo);
		String selectTableColumnsSQL = String.format("SELECT         f.name AS \"Name\"      ,OBJECT_NAME(f.parent_object_id) AS \"Owner\"       ,COL_NAME(fc.parent_object_id, fc.parent_column_id) AS \"Column Name\"     ,OBJECT_NAME (f.referenced_object_id) AS \"Ref Table\"       ,case f.type  when 'F' then 'FOREIGN KEY' end   AS \"Type\"     ,COL_NAME(fc.referenced_object_id, fc.referenced_column_id) AS \"Ref Object\"     ,f.delete_referential_action_desc   as \"On Delete\"     ,f.update_referential_action_desc  as \"On Update\"     FROM sys.foreign_keys AS f       INNER JOIN sys.foreign_key_columns AS fc        ON f.object_id = fc.constraint_object_id        WHERE f.parent_object_id = OBJECT_ID(%s)     and f.type = 'F' ",
				SQLParse.formatSQLString(schemaName+"."+tableName));
		Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
		lstObjects = DataHandler.combineDataByKey(lstObjects,"Name","Column Name");
		return lstObjects;
	}

	/**
	 * Gives the combined form for the Constraint detail section; the per-column rows come from
	 * getTableCheckConstraintsNotCombine.
	 */
	private List<Map> getTableCheckConstraints(Map dataSourceInfo, String tableName) throws Exception {
    	List<Map> lstObjects = getTableCheckConstraintsNotCombine(dataSourceInfo, tableName);
		lstObjects = DataHandler.combineDataByKey(lstObjects,"Name","Column Name");
		return lstObjects;
	}

	/**
	 * Returns one row per constraint and column from INFORMATION_SCHEMA, for every constraint
	 * type, not only CHECK. The WHERE clause filters on ccu columns, so only constraints that have
	 * a column-usage row appear.
	 */
	private List<Map> getTableCheckConstraintsNotCombine(Map dataSourceInfo, String tableName) throws Exception {
		String dbName = getDBName(dataSourceInfo);
		String schemaName = getSchemaName(dataSourceInfo);
		String selectTableCheckSQL = String.format("SELECT   tc.CONSTRAINT_NAME as \"Name\",   tc.CONSTRAINT_TYPE as \"Constraint Type\",   ccu.COLUMN_NAME as \"Column Name\",   ccu.TABLE_NAME as \"Table Name\" FROM   INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc   LEFT JOIN INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu   on tc.TABLE_CATALOG = ccu.TABLE_CATALOG AND tc.TABLE_SCHEMA = ccu.TABLE_SCHEMA AND tc.TABLE_NAME = ccu.TABLE_NAME AND tc.CONSTRAINT_NAME = ccu. CONSTRAINT_NAME WHERE   ccu.TABLE_CATALOG = %s   AND ccu.TABLE_SCHEMA = %s   AND ccu.TABLE_NAME = %s",
				SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(schemaName),SQLParse.formatSQLString(tableName));
		Connection connection = getConnection(dataSourceInfo);
		List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableCheckSQL, false);
		return lstObjects;
	}

    /**
     * Returns full column metadata for a table or view in the current database and schema. The
     * fields are ordinal, name, type, length, scale, precision, nullability, identity, default,
     * DropId (the name of the column's default constraint, or null), collation and description.
     * getObjectColumns then rewrites Type into its built form. schema.objectId is resolved with
     * OBJECT_ID for each of the three sys lookups.
     */
    @Override
	public List<Map> getTableColumns(Map dataSourceInfo, String objectId) throws Exception {
		String DBName = getDBName(dataSourceInfo);
		String schemaName = getSchemaName(dataSourceInfo);
		String selectTableColumnsSQL = String.format("select     c.ORDINAL_POSITION as \"#\",    c.COLUMN_NAME as \"Column Name\",    c.DATA_TYPE as \"Type\",    c.CHARACTER_MAXIMUM_LENGTH as \"Length\",    c.NUMERIC_SCALE as \"Scale\",    c.NUMERIC_PRECISION as \"Precision\",    c.IS_NULLABLE as \"Is Null\",    sc.is_identity as \"Identity\",    c.COLUMN_DEFAULT as \"Default\",    (SELECT name FROM sys.default_constraints WHERE parent_object_id = OBJECT_ID(%s) AND parent_column_id = ( SELECT column_id FROM sys.columns WHERE object_id = OBJECT_ID(%s) AND name = c.COLUMN_NAME )) as \"DropId\"  ,  c.COLLATION_NAME as \"Collation\",    ep.value as \"Description\"    from        INFORMATION_SCHEMA.COLUMNS c    left join     sys.columns sc on    (sc.object_id = object_id(%s)      and sc.name = c.COLUMN_NAME )    left join sys.extended_properties ep on    (sc.object_id = ep.major_id      AND sc.column_id  = ep.minor_id)    where      c.TABLE_NAME = %s   and     c.TABLE_CATALOG = %s   and c.TABLE_SCHEMA = %s ",
				SQLParse.formatSQLString(schemaName+"."+objectId),SQLParse.formatSQLString(schemaName+"."+objectId),SQLParse.formatSQLString(schemaName+"."+objectId), SQLParse.formatSQLString(objectId), SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName));
		return this.getObjectColumns(dataSourceInfo, "table", selectTableColumnsSQL);
	}

	/**
	 * Maps each column name to its raw DATA_TYPE, without length or precision, using the caller's
	 * connection, which this method does not close. The LinkedHashMap keeps rows in arrival order;
	 * the query has no ORDER BY.
	 */
	@Override
	public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName,
			String tableName, boolean isClosed) throws Exception {
		Map<String,String> map = new LinkedHashMap<>();		
		String selectTableColumnsSQL = String.format("select     c.ORDINAL_POSITION as \"#\",    c.COLUMN_NAME as \"Column Name\",    c.DATA_TYPE as \"Type\",    c.CHARACTER_MAXIMUM_LENGTH as \"Length\",    c.NUMERIC_SCALE as \"Scale\",    c.NUMERIC_PRECISION as \"Precision\",    c.IS_NULLABLE as \"Is Null\",    sc.is_identity as \"Identity\",    c.COLUMN_DEFAULT as \"Default\",    (SELECT name FROM sys.default_constraints WHERE parent_object_id = OBJECT_ID(%s) AND parent_column_id = ( SELECT column_id FROM sys.columns WHERE object_id = OBJECT_ID(%s) AND name = c.COLUMN_NAME )) as \"DropId\"  ,  c.COLLATION_NAME as \"Collation\",    ep.value as \"Description\"    from        INFORMATION_SCHEMA.COLUMNS c    left join     sys.columns sc on    (sc.object_id = object_id(%s)      and sc.name = c.COLUMN_NAME )    left join sys.extended_properties ep on    (sc.object_id = ep.major_id      AND sc.column_id  = ep.minor_id)    where      c.TABLE_NAME = %s   and     c.TABLE_CATALOG = %s   and c.TABLE_SCHEMA = %s ",
				SQLParse.formatSQLString(schemaName+"."+tableName),SQLParse.formatSQLString(schemaName+"."+tableName),SQLParse.formatSQLString(schemaName+"."+tableName),SQLParse.formatSQLString(tableName), SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(schemaName));
		List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
		for(Map lstObject: lstObjects) {
			map.put((String)lstObject.get("Column Name"), (String)lstObject.get("Type"));
		}		
		return map;
	}

	/**
	 * Runs the same query as column2TypeMap, but maps each column name to its whole row, which
	 * holds the raw Type and the other metadata fields.
	 */
	@Override
	public Map<String,Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName,
			String tableName, boolean isClosed) throws Exception {
		Map<String,Map> map = new LinkedHashMap<>();		
		String selectTableColumnsSQL = String.format("select     c.ORDINAL_POSITION as \"#\",    c.COLUMN_NAME as \"Column Name\",    c.DATA_TYPE as \"Type\",    c.CHARACTER_MAXIMUM_LENGTH as \"Length\",    c.NUMERIC_SCALE as \"Scale\",    c.NUMERIC_PRECISION as \"Precision\",    c.IS_NULLABLE as \"Is Null\",    sc.is_identity as \"Identity\",    c.COLUMN_DEFAULT as \"Default\",    (SELECT name FROM sys.default_constraints WHERE parent_object_id = OBJECT_ID(%s) AND parent_column_id = ( SELECT column_id FROM sys.columns WHERE object_id = OBJECT_ID(%s) AND name = c.COLUMN_NAME )) as \"DropId\"  ,  c.COLLATION_NAME as \"Collation\",    ep.value as \"Description\"    from        INFORMATION_SCHEMA.COLUMNS c    left join     sys.columns sc on    (sc.object_id = object_id(%s)      and sc.name = c.COLUMN_NAME )    left join sys.extended_properties ep on    (sc.object_id = ep.major_id      AND sc.column_id  = ep.minor_id)    where      c.TABLE_NAME = %s   and     c.TABLE_CATALOG = %s   and c.TABLE_SCHEMA = %s ",
				SQLParse.formatSQLString(schemaName+"."+tableName),SQLParse.formatSQLString(schemaName+"."+tableName),SQLParse.formatSQLString(schemaName+"."+tableName),SQLParse.formatSQLString(tableName), SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(schemaName));
		List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
		for(Map lstObject: lstObjects) {
			map.put((String)lstObject.get("Column Name"), lstObject);
		}		
		return map;
	}

    /**
     * Maps the table name to its sys.tables row with table_comment. When several extended
     * properties match, later rows overwrite earlier ones under the same key, so the last one
     * returned wins.
     */
    @Override
    public Map<String,Map> tableProperty2objectMap(Map dataSourceInfo,  String tableName) throws Exception {
        Map<String,Map> map = new LinkedHashMap<>();
        String schemaName = getSchemaName(dataSourceInfo);
        String resultSQL = String.format(" select     t.name as \"table_name\" ,    t.object_id as \"table_id\",    ep.value as \"table_comment\",    t.type as \"table_type\"    from    sys.tables t    left join sys.extended_properties ep on    (t.object_id = ep.major_id      AND ep.minor_id = 0),    sys.schemas s    where    t.schema_id = s.schema_id    and s.name = %s   and t.name = %s ", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(tableName));
        Connection connection = getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
        for(Map lstObject: lstObjects) {
            map.put((String)lstObject.get("table_name"), lstObject);
        }
        return map;
    }

	/**
	 * Keys the combined constraint rows by Column Name after dropping Table Name from each row.
	 * Rows that share a Column Name value overwrite each other, leaving the last one under that
	 * key.
	 */
	@Override
	public Map<String,Map> constraint2ObjectMap(Map dataSourceInfo,  String tableName) throws Exception {
		Map<String,Map> map = new LinkedHashMap<>();
		List<Map> lstObjects = getTableCheckConstraints(dataSourceInfo,tableName);		
		for(Map lstObject: lstObjects) {
			lstObject.remove("Table Name");
			map.put((String)lstObject.get("Column Name"), lstObject);
		}
		return map;
	}

	/**
	 * Keys index rows from getTableIndex by Index Name after removing the Table field. Duplicate
	 * names keep the last row.
	 */
	@Override
	public Map<String,Map> Index2ObjectMap(Map dataSourceInfo,  String tableName) throws Exception {
		Map<String,Map> map = new LinkedHashMap<>();
		List<Map> lstObjects = getTableIndex(dataSourceInfo, tableName);
		for(Map lstObject: lstObjects) {
			lstObject.remove("Table");
			map.put((String)lstObject.get("Index Name"), lstObject);
		}
		return map;
	}

    /**
     * Runs a column query and returns its rows, modified in place. Only when dataType is table is
     * Type replaced with buildRealType's result, which folds in length and precision; procedure
     * parameter rows keep the raw type. Errors are logged with the SQL and wrapped in
     * RuntimeException.
     */
    private List<Map> getObjectColumns(Map dataSourceInfo, String dataType, String selectSQL) throws Exception {
        Connection connection = null;
        try {
            connection = getConnection(dataSourceInfo);
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
            if ("table".equals(dataType)) {
                for (int i = 0; i < lstObjects.size(); i++) {
                    Map mapTemp = lstObjects.get(i);
                    String realColType = buildRealType((String) mapTemp.get("Type"), mapTemp.get("Length"), mapTemp.get("Precision"), mapTemp.get("Scale"));
                    mapTemp.put("Type", realColType);// reformat the type
                }
            }
            return lstObjects;
        } catch (Exception ex) {
            log.error("Get " + dataType + " columns failed." + selectSQL);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Dispatches on the object type, compared case-insensitively, to a per-type builder. Each
     * builder returns properties (only when isObjectProperty is true) followed by details. details
     * holds just the section named by subtype, so an unknown subtype leaves it empty. An unknown
     * type throws IllegalArgumentException.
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
     * Subtype names are matched case-insensitively. Columns, Constraint, Foreign Keys and Indexes
     * store a list under the same key. DDL instead merges the map from getObjectDDL, which already
     * carries its own DDL key.
     */
    private Map getTableAllDetails(Map dataSourceInfo, String tableName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapTableDetails = new LinkedHashMap<String, Object>();
        Map mapTableAllDetails = new LinkedHashMap<String, Object>();

        if ("Columns".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Columns", this.getTableColumns(dataSourceInfo, tableName));

        } else if ("Constraint".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Constraint", this.getTableCheckConstraints(dataSourceInfo, tableName));
        } else if ("Foreign Keys".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Foreign Keys", this.getTableForeignKey(dataSourceInfo, tableName));
        } else if ("Indexes".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Indexes", this.getTableIndex(dataSourceInfo, tableName));
        } else if ("DDL".equalsIgnoreCase(subtype)) {
            mapTableDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.TABLE.getType(), tableName));
        }
        if (isObjectProperty) {
	        mapTableAllDetails.put("properties", getSqlServerObjectProperties(dataSourceInfo, tableName, "table"));
        }
        mapTableAllDetails.put("details", mapTableDetails);
        return mapTableAllDetails;
    }

    /**
     * Views offer a Columns section, read with the table column query, and a Source section
     * holding the stored definition.
     */
    private Map getViewAllDetails(Map dataSourceInfo, String viewName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapViewDetails = new LinkedHashMap<String, Object>();
        Map mapViewAllDetails = new LinkedHashMap<String, Object>();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapViewDetails.put("Columns", this.getTableColumns(dataSourceInfo, viewName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapViewDetails.putAll(getObjectDDL(dataSourceInfo, "view", viewName));
        }
        if (isObjectProperty) {
	        mapViewAllDetails.put("properties", this.getSqlServerObjectProperties(dataSourceInfo, viewName, "view"));
        }
        mapViewAllDetails.put("details", mapViewDetails);
        return mapViewAllDetails;
    }

    /**
     * Functions and procedures share getProcedureColumns for Parameters and getObjectDDL for
     * Source. Their properties come from the shared routine query in getSqlServerObjectProperties.
     */
    private Map getFunctionAllDetails(Map dataSourceInfo, String funcName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapFuncDetails = new LinkedHashMap<String, Object>();
        Map mapFuncAllDetails = new LinkedHashMap<String, Object>();
        if ("Parameters".equalsIgnoreCase(subtype)) {
            mapFuncDetails.put("Parameters", getProcedureColumns(dataSourceInfo, funcName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapFuncDetails.putAll(getObjectDDL(dataSourceInfo, "function", funcName));
        }
        if (isObjectProperty) {
            mapFuncAllDetails.put("properties", this.getSqlServerObjectProperties(dataSourceInfo, funcName, "function"));
        }
        mapFuncAllDetails.put("details", mapFuncDetails);
        return mapFuncAllDetails;
    }

    private Map getProcedureAllDetails(Map dataSourceInfo, String procedureName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapProcedureDetails = new LinkedHashMap<String, Object>();
        Map mapProcedureAllDetails = new LinkedHashMap<String, Object>();
        if ("Parameters".equalsIgnoreCase(subtype)) {
            mapProcedureDetails.put("Parameters", getProcedureColumns(dataSourceInfo, procedureName));
        } else if ("Source".equalsIgnoreCase(subtype)) {
            mapProcedureDetails.putAll(getObjectDDL(dataSourceInfo, "procedure", procedureName));
        }
        if (isObjectProperty) {
            mapProcedureAllDetails.put("properties", getSqlServerObjectProperties(dataSourceInfo, procedureName, "procedure"));
        }
        mapProcedureAllDetails.put("details", mapProcedureDetails);
        return mapProcedureAllDetails;
    }

    /**
     * Lists the parameters of a function or procedure from INFORMATION_SCHEMA.PARAMETERS, with
     * default_value joined from sys.all_parameters by object id and parameter name. The routine is
     * matched by catalog, schema and SPECIFIC_NAME. Because dataType is procedure,
     * getObjectColumns leaves Type unbuilt.
     */
    private List<Map> getProcedureColumns(Map dataSourceInfo, String procedureName) throws Exception {
        String DBName = getDBName(dataSourceInfo);
        String schemaName = getSchemaName(dataSourceInfo);
        String selectProcedureColumnsSQL = String.format("select     p.PARAMETER_NAME as \"Name\",    p.DATA_TYPE as \"Type\",    p.PARAMETER_MODE as \"Kind\",    p.ORDINAL_POSITION as \"#\",    ap.default_value as \"Default\"    from    INFORMATION_SCHEMA.PARAMETERS p    left join sys.all_parameters ap on    (object_id(p.SPECIFIC_NAME) = ap.object_id    and p.PARAMETER_NAME = ap.name )    where    p.SPECIFIC_CATALOG = %s   and p.SPECIFIC_SCHEMA = %s   and p.SPECIFIC_NAME = %s ", SQLParse.formatSQLString(DBName), SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(procedureName));
        return getObjectColumns(dataSourceInfo, "procedure", selectProcedureColumnsSQL);
    }

    /**
     * Wraps the DDL text in the list-of-rows shape the detail sections use. Example: table t gives
     * {DDL: [{DDL: <CREATE TABLE text>}]}, and any other type gives {Source: [{Source:
     * <definition>}]}. Only the exact lowercase string table selects the DDL header.
     */
    @Override
    public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        String headerENValue = "";
        if ("table".equals(dataType)) {
            headerENValue = "DDL";
        } else {
            headerENValue = "Source";
        }
        Map mapObjectDDL = new LinkedHashMap();
        Map<String, String> createObject = new HashMap();
        createObject.put(headerENValue, getDDLString(dataSourceInfo, dataType, objectName));
        mapObjectDDL.put(headerENValue, Arrays.asList(createObject));
        return mapObjectDDL;
    }

    /**
     * Returns the creation text of one object. Tables are rebuilt column by column by
     * getCreateTableDDL. Views, functions and procedures read their stored definition from
     * sys.all_sql_modules for schema.objectName, and a missing module yields an empty string. An
     * unknown type throws IllegalArgumentException before a connection is requested; other
     * failures are logged and wrapped in RuntimeException.
     */
    @Override
    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        String columnLabel = "";
        String selectObjectDDLSQL = "";
        switch (dataType.toLowerCase()) {
            case "table":
                break;
            case "view":
            case "function":
            case "procedure":
                columnLabel = "definition";
                selectObjectDDLSQL = String.format("select * from  sys.all_sql_modules asm where object_id = object_id (%s) ", SQLParse.formatSQLString(getSchemaName(dataSourceInfo) + "." + objectName));
                break;
            default:
                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
        }

        Statement stmt = null;
        ResultSet results = null;
        Connection connection = getConnection(dataSourceInfo);
        String resultDDL = "";
        try {
            if("table".equals(dataType)){
                resultDDL = getCreateTableDDL(dataSourceInfo, connection, objectName, false);
            } else {
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
                if(lstObjects.size() > 0){
                    resultDDL = (String) lstObjects.get(0).get(columnLabel);
                }
            }
            return resultDDL;
        } catch (Exception ex) {
            log.error("Get " + dataType + " ddl failed." + selectObjectDDLSQL);
            throw new RuntimeException(ex);
        }
    }

	/**
	 * Builds a TOP query on the bracketed three-part name and hands it to getSampleDataInfo.
	 * Example: countNum 10, database sales, schema dbo and table t give SELECT top 10  * from
	 * [sales].[dbo].[t]. The where text is inserted as given, and the consumer, when present,
	 * receives the SQL before it runs.
	 */
	@Override
	public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum,Consumer<String> consumer) throws Exception {
		String dbName = getDBName(dataSourceInfo);
		String schemaName = getSchemaName(dataSourceInfo);
		String sampleSQL = "";
		if (DataHandler.isNotEmpty(where)) {
			sampleSQL = String.format("SELECT top %s  * from %s where %s", countNum,
					getFullTable(dbName, schemaName, tableName), where);
		} else {
			sampleSQL = String.format("SELECT top %s  * from %s", countNum, getFullTable(dbName, schemaName, tableName));
		}
		if(consumer !=null){
			consumer.accept(sampleSQL);
		}
		JSONObject result = getSampleDataInfo(dataSourceInfo,sampleSQL, countNum,tableName);
		return result;
	}

	/**
	 * Returns a query for the table's primary key columns without running it. It selects
	 * KEY_COLUMN_USAGE rows whose constraint name matches a sys.key_constraints entry of type PK,
	 * ordered by ORDINAL_POSITION so composite keys keep their key order. getCreateTableDDL reads
	 * the CONSTRAINT_NAME and COLUMN_NAME columns of the result.
	 */
	@Override
	public String getTablePrimaryColumnsSQL(Map dataSourceInfo,String objectName) throws Exception{

		String dbName = getDBName(dataSourceInfo);
    	String schema = getSchemaName(dataSourceInfo);
		String selectPrimarySql = String.format(" select   CONSTRAINT_NAME,   COLUMN_NAME   from   INFORMATION_SCHEMA.KEY_COLUMN_USAGE k,   sys.key_constraints kc   where   type = 'PK'   and k.CONSTRAINT_NAME = kc.name and TABLE_CATALOG = %s  and TABLE_SCHEMA = %s  and TABLE_NAME = %s  order by ORDINAL_POSITION", SQLParse.formatSQLString(dbName),SQLParse.formatSQLString(schema),SQLParse.formatSQLString(objectName));

		return selectPrimarySql;
	}

	@Override
	public Integer getColumnType(String checkType) {
		return SQLServerDataType.getColumnType(checkType);
	}

	/**
	 * Returns a one-entry map keyed by the lowercased option: insert, delete, select, update or
	 * ddl. Only the ddl branch uses dataType; the others build statements from schemaName and
	 * objectName through inherited generators. Any other option throws IllegalArgumentException.
	 */
	@Override
	public Map getObjectGenerateSql(Map dataSourceInfo, String dbName, String schemaName, String dataType,
									String objectName, String option, Boolean withComment) throws Exception{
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
	 * Rebuilds CREATE TABLE text in three passes over the given connection. First come column
	 * definitions with identity data, then a primary key clause built from
	 * getTablePrimaryColumnsSQL, then CREATE INDEX or CREATE UNIQUE INDEX statements for the
	 * remaining indexes. A failure of the column query is wrapped in RuntimeException, while
	 * failures of the key and index queries are only logged.
	 */
	private String getCreateTableDDL(Map dataSourceInfo, Connection connection, String objectId, boolean isClosed){
		String ddl = "";
		String schemaName = getSchemaName(dataSourceInfo);
		String dbName = getDBName(dataSourceInfo);
		String initFullName = getFullTable(dbName, schemaName, objectId);
		// '%' is masked so that the name survives String.format below
		String fullName = initFullName.replace("%", "*#-##!!#");
		// Template slots in order: column lines, the primary key clause (which brings its own
		// leading comma), the index statements, and an empty final slot. The closing ); sits on
		// its own line after the column block.
		String sql = "CREATE TABLE " + fullName + " (\n%s%s\n);\n%s\n%s";
		// Identity seed and increment come from sys.identity_columns. COLUMN_DEFAULT already holds
		// the default expression text, which is emitted unchanged after the DEFAULT keyword.
		String selectDDlSQl = String.format("select     c.COLUMN_NAME as \"Column Name\",    c.DATA_TYPE as \"Type\",    c.CHARACTER_MAXIMUM_LENGTH as \"Length\",    c.NUMERIC_SCALE as \"Scale\",    c.NUMERIC_PRECISION as \"Precision\",    c.COLLATION_NAME as \"Collation\",    c.IS_NULLABLE as \"Is Null\",    c.COLUMN_DEFAULT as \"Default\",   sc.is_identity as \"Is_identity\",   ic.seed_value as \"Seed_value\",   ic.increment_value as \"Increment_value\"   from        INFORMATION_SCHEMA.COLUMNS c    left join     sys.columns sc on    (sc.object_id = object_id(c.TABLE_NAME)      and sc.name = c.COLUMN_NAME )    LEFT JOIN sys.identity_columns ic on sc.object_id = ic.object_id   where      c.TABLE_NAME = %s   and     c.TABLE_CATALOG = %s   and c.TABLE_SCHEMA = %s ",
				SQLParse.formatSQLString(objectId), SQLParse.formatSQLString(dbName), SQLParse.formatSQLString(schemaName));
		try {
			List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectDDlSQl, false);
			String columns = "";
			for (int i = 0; i < lstObjects.size(); i++) {
				// Single-element arrays let the forEach lambda below write results back, because a
				// lambda may only capture effectively final locals. Length, precision and scale
				// start as null so that buildRealType adds no bounds when the query returns none.
				String[] column = {""};
				String[] data_type = {""};
				String[] is_identity = {""};
				String[] seed_value = {""};
				String[] increment_value = {""};
				String[] character_maximum_length = {null};
				String[] numeric_precision = {null};// for decimal
				String[] numeric_scale = {null};
				String[] other = {""};
				// Each field is either captured into one of the arrays or, for Is Null, Collation
				// and Default, rewritten into SQL text in v and appended to other. Example: Is
				// Null NO becomes ' NOT NULL ', Collation X becomes ' COLLATE X', and Default (0)
				// becomes ' DEFAULT (0)'. YES and null values become empty strings. The append
				// order follows the row map's iteration order.
				lstObjects.get(i).forEach((k, v) -> {

					if ("Column Name".equals((String) k)) {
						column[0] = convertTableShow((String) v);
					} else if ("Type".equals((String) k)) {
						if (v != null) {
							data_type[0] = v.toString();
						}
					} else if ("Is_identity".equals((String) k)) {
						if (v != null) {
							is_identity[0] = v.toString();
						}
					} else if ("Seed_value".equals((String) k)) {
						if (v != null) {
							seed_value[0] = v.toString();
						}
					} else if ("Increment_value".equals((String) k)) {
						if (v != null) {
							increment_value[0] = v.toString();
						}
					} else if ("Is Null".equals((String) k)) {
						if ("YES".equalsIgnoreCase((String) v)) {
							v = "";
						} else {
							v = " NOT NULL ";
						}
					} else if ("Collation".equals((String) k)) {
						if (v == null) {
							v = "";
						} else {
							v = " COLLATE " + v;
						}
					} else if ("Length".equals((String) k)) {
						if (v != null) {
							character_maximum_length[0] = v.toString();
							// A blank value counts as missing, so buildRealType never produces
							// empty parentheses.
							if (StringUtils.isBlank(character_maximum_length[0])) {
								character_maximum_length[0] = null;
							}
						}
					} else if ("Precision".equals((String) k)) {
						if (v != null) {
							numeric_precision[0] = v.toString();
							if (StringUtils.isBlank(numeric_precision[0])) {
								numeric_precision[0] = null;
							}
						}
					} else if ("Scale".equals((String) k)) {
						if (v != null) {
							numeric_scale[0] = v.toString();
							if (StringUtils.isBlank(numeric_scale[0])) {
								numeric_scale[0] = null;
							}
						}
					} else if ("Default".equals((String) k)) {
						if (v == null) {
							v = "";
						} else {
							v = " DEFAULT " + v;
						}
					}

					// Only fields outside the eight captured names reach other, which for this
					// query means Is Null, Collation and Default. Any further column added to the
					// query would be appended here as raw text.
					if(!"Column Name".equals((String) k) && !"Type".equals((String) k) &&
							!"Length".equals((String) k) && !"Precision".equals((String) k) &&
							!"Scale".equals((String) k) && !"Is_identity".equals((String) k) &&
							!"Seed_value".equals((String) k) && !"Increment_value".equals((String) k)){
						other[0] += v;
					}
				});
				// Identity is emitted only when the field's string form is exactly true. Example:
				// seed 1 and increment 1 turn int into int IDENTITY(1,1), and that string then
				// goes through buildRealType.
				if("true".equals(is_identity[0])){
					data_type[0] += " IDENTITY(" + seed_value[0] + "," + increment_value[0] + ")";
				}
				data_type[0] =buildRealType(data_type[0], character_maximum_length[0], numeric_precision[0], numeric_scale[0]);
				column[0] += " " + data_type[0] + other[0];
				// Each column line is trimmed and tab-indented. Every line except the last ends
				// with a comma and a newline; the last has none, because the primary key clause,
				// when present, starts with its own comma.
				if (i != lstObjects.size() - 1) {
					column[0] = "\t" + column[0].trim() + ",\n";
				} else {
					column[0] = "\t" + column[0].trim();
				}
				columns = columns + column[0];
			}
			try{
				String selectPrimaryKeySql = getTablePrimaryColumnsSQL(dataSourceInfo, objectId);
				lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectPrimaryKeySql, false);
			}catch (Exception e){
				log.error("getCreateTableDDL error, errorMessage: ", e);
			}
			String cpk = "";
			String pkName = "";
			// pkName ends up holding the constraint name from the last row. Example: rows (PK_t,
			// a) and (PK_t, b) give a comma, newline and tab, then CONSTRAINT PK_t PRIMARY KEY
			// (a,b), with every name passed through convertTableShow.
			if (!lstObjects.isEmpty()) {
				String PK = ",\n\tCONSTRAINT %s PRIMARY KEY (%s)";
				String columnName = "";
				for (Map lstObject : lstObjects) {
					pkName =  (String) lstObject.get("CONSTRAINT_NAME");
					String colName = (String) lstObject.get("COLUMN_NAME");
					columnName += (convertTableShow(colName) + ",");

				}
				if (columnName.endsWith(",")) {
					columnName = columnName.substring(0, columnName.length() - 1);
				}
				cpk = String.format(PK, convertTableShow(pkName), columnName);
			}

			try{
				String selectTableIndexSQL = String.format("SELECT    idx.name AS \"Index Name\",    col.name AS \"Column\",    tab.name AS \"Table\",    idx.type_desc as \"Index Type\",      idxCol.is_descending_key as \"Ascending\",      idxCol.is_included_column as \"Included\",    idx.is_unique as \"Unique\"        FROM    sys.indexes idx    JOIN sys.index_columns idxCol           ON    (idx.object_id = idxCol.object_id      AND idx.index_id = idxCol.index_id      AND idx.is_unique_constraint = 0      and is_primary_key = 0)    JOIN sys.tables tab          ON    (idx.object_id = tab.object_id)    JOIN sys.columns col          ON    (idx.object_id = col.object_id      AND idxCol.column_id = col.column_id)   WHERE    tab.name = %s and tab.object_id = object_id(%s)", SQLParse.formatSQLString(objectId), SQLParse.formatSQLString(schemaName+"."+objectId));
				lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableIndexSQL, false);
			}catch(Exception e){
				log.error("getCreateTableDDL error, errorMessage: ", e);
			}
			String indexs = "";
			// Rows whose Index Name equals the primary key name, ignoring case, are dropped, and
			// the rest are grouped by Index Name. groupingBy collects into a HashMap, so the index
			// statements follow hash order, not query order. pkName is copied into finalPkName
			// because the lambda needs an effectively final value.
			if (!lstObjects.isEmpty()) {
				final String INDEX = "CREATE INDEX %s ON %s (%s)";
				final String UNIQUE = "CREATE UNIQUE INDEX %s ON %s (%s)";
				String finalPkName = pkName;
				Map<String, List<Map>> collects = lstObjects.stream().filter(map -> {
					String indexName = (String)map.get("Index Name");
					return !finalPkName.equalsIgnoreCase(indexName);
				}).collect(Collectors.groupingBy(map -> (String) map.get("Index Name")));
				List<String> indexSqls = new ArrayList<>();
				// An index becomes UNIQUE when any of its rows has Unique equal to true, ignoring
				// case; a null Unique value throws NullPointerException. Column names are joined
				// with commas in row order, and the statement targets the masked fullName, which
				// is restored after formatting.
				collects.forEach((indexName, maps) -> {
					String indexColumnName = "";
					boolean isUnique = false;
					for (Map map : maps) {
						if("true".equalsIgnoreCase(map.get("Unique").toString())){
							isUnique = true;
						}
						indexColumnName += (convertTableShow((String)map.get("Column")) + ",");
					}
					if (indexColumnName.endsWith(",")) {
						indexColumnName = indexColumnName.substring(0, indexColumnName.length() - 1);
					}
					String indexSql = "";
					if(isUnique){
						indexSql = String.format(UNIQUE, convertTableShow(indexName), fullName, indexColumnName);
					}else{
						indexSql = String.format(INDEX, convertTableShow(indexName), fullName, indexColumnName);
					}
					indexSqls.add(indexSql);
				});
				// Statements are joined with a semicolon and newline, and a final semicolon is
				// added only when at least one statement exists. A table without such indexes
				// therefore leaves this slot empty.
				indexs = String.join(";\n",indexSqls);
				if(!"".equals(indexs.trim())){
					indexs = indexs + ";";
				}
			}
			// The remaining pieces are masked with the same marker before formatting, so a '%' in
			// any column, constraint or index name is not read as a format specifier. The replace
			// after formatting restores every marker, including the one in fullName, back to '%'.
			columns = columns.replace("%", "*#-##!!#");
			cpk = cpk.replace("%", "*#-##!!#");
			indexs = indexs.replace("%", "*#-##!!#");
			// With no indexes the template ends in newlines, which trim removes, so the text then
			// ends at );.
			ddl = String.format(sql, columns, cpk, indexs, "");
			ddl = ddl.replace("*#-##!!#", "%");
			ddl = ddl.trim();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return ddl;
	}

	/**
	 * Appends size information to a base type name according to SQLServerDataType. Category 1 gets
	 * (length) when lenChar is non-null. Subtypes 201, 202 and 203 get (precision,scale) when both
	 * are present, (precision) when only precision is present, and nothing when precision is null.
	 * Example: a category 1 type with lenChar 50 becomes name(50); a subtype 201 type with 10 and
	 * 2 becomes name(10,2). Every other type is returned unchanged.
	 */
	@Override
	public String buildRealType(String checkType,  Object lenChar, Object lenNum1, Object lenNum2) {
		int columnType = SQLServerDataType.getColumnType(checkType);
		int columnSubType = SQLServerDataType.getColumnSubType(checkType);
		if(columnType == 1){
			if(lenChar != null){
				checkType += "(" + lenChar + ")";
			}
		} else if(columnSubType == 201 || columnSubType == 202 || columnSubType == 203){

			if(lenNum1 != null && lenNum2 != null){
				checkType += "(" + lenNum1 + "," + lenNum2 + ")";
			}else if(lenNum1 != null && lenNum2 == null){
				checkType += "(" + lenNum1 + ")";
			}
		}
		return checkType;
	}

	@Override
	public Integer getColumnSubType(String checkType) {
		return SQLServerDataType.getColumnSubType(checkType);
	}

	/**
	 * Reads column i for export using the category and subtype stored for that index. Both maps
	 * must hold an entry for i, because a missing category cannot be unboxed for the switch.
	 * Category 4 calls getLong only after a null check, since getLong returns 0 for SQL NULL.
	 * Category 6 reads subtypes 603 and 604 as strings and all other subtypes as bytes rendered by
	 * DataHandler.getLongText.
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
			case 3:
				tempObj = resultSet.getString(i);
				break;
			case 4:
				if (null != resultSet.getObject(i)) {
					tempObj = resultSet.getLong(i);
				}
				break;
			case 6:
				if((numSubType == 603) | (numSubType == 604)) {
					tempObj = resultSet.getString(i);
				}else{
					tempObj = DataHandler.getLongText(resultSet.getBytes(i), exportType);
				}
				break;
			case 7:
				tempObj = handleGisColumn(resultSet, i, numSubType);
				break;
			default:
				tempObj = resultSet.getString(i);
				break;

		}
		return tempObj;
	}

	/**
	 * Returns the text form of a spatial value. It returns an empty string for a null result set,
	 * a null value, or any ResultSet class other than the Microsoft driver's SQLServerResultSet.
	 * The class is matched by name and the getters are found by reflection, so no compile-time
	 * dependency on the separately loaded driver jar is needed. Subtype 705 is read with
	 * getGeography and every other subtype with getGeometry.
	 */
	private String handleGisColumn(ResultSet resultSet, int i,  int numSubType) {
		String gisValue = "";
		if(resultSet == null){
			return gisValue;
		}
		if(resultSet.getClass().getName().equals("com.microsoft.sqlserver.jdbc.SQLServerResultSet")) {
			if (numSubType == 705) {
				Method method = ReflectionUtils.findMethod(resultSet.getClass(), "getGeography", new Class[]{int.class});
				Object o = ReflectionUtils.invokeMethod(method, resultSet, new Object[]{i});
				if(o != null) {
					gisValue = o.toString();
				}
			} else {
				Method method = ReflectionUtils.findMethod(resultSet.getClass(), "getGeometry", new Class[]{int.class});
				Object o = ReflectionUtils.invokeMethod(method, resultSet, new Object[]{i});
				if(o != null) {
					gisValue = o.toString();
				}
			}
		}
		return gisValue;
	}

    /**
     * Splits a script into statements with the shared splitter, using the sqlserver dialect name.
     */
    @Override
    public List<String> splitBatchSQLs(String inputBatchSQLs){
        return splitSQLStatementsByDBType(inputBatchSQLs, "sqlserver");
	}

	/**
	 * Wraps a name in square brackets without changing its content, so orders becomes [orders].
	 */
	@Override
	public String formatObject(String tableName) {
		return "[" + tableName + "]";
	}

	/**
	 * Example: sales, dbo and orders give [sales].[dbo].[orders].
	 */
	@Override
	public String getFullTable(String dbName, String schema, String tableName) {
		return "[" + dbName + "].[" + schema + "].[" + tableName + "]";
	}

	@Override
	public String getSimpleTable(String schema, String tableName) {
		return "[" + schema + "].[" + tableName + "]";
	}

	/**
	 * Delegates to JDBCExecutor.executeSQL with the timeout, total count and dbType, passing false
	 * in place of flag. limit and datasourceInfo are not forwarded.
	 */
	@Override
    public Map executeSQLForOptimize(Connection connection, String querySql, boolean flag, Integer timeOut,int limit, long totalNum, String dbType, Map datasourceInfo) throws Exception {
        return JDBCExecutor.executeSQL(connection, querySql, false, timeOut,totalNum,dbType);
    }

    /**
     * Falls back to dbo when the map has no schema_name. A present value is used through toString,
     * even when it is blank.
     */
    @Override
    public String getSchemaName(Map currentInfo){
        Object schemaName = currentInfo.get("schema_name");
        if(schemaName != null){
            return schemaName.toString();
        }
        return "dbo";
    }

    /**
     * Parses the SQL with Druid's sqlserver dialect and collects the table names that its schema
     * visitor records, in the visitor map's order. Any parse or visit error is swallowed, and the
     * list gathered so far is returned, possibly empty.
     */
    @Override
    public List<String> getSQLTables(String inputSQLs){
		List<String> lstTables = new ArrayList<>();
		try {
			List<SQLStatement> stmtList = SQLUtils.parseStatements(inputSQLs, "sqlserver");
			SQLServerSchemaStatVisitor visitor = new SQLServerSchemaStatVisitor();
			for (int i = 0; i < stmtList.size(); i++) {
				SQLStatement stmt = stmtList.get(i);
				stmt.accept(visitor);
				Map<TableStat.Name, TableStat> tables = visitor.getTables();
				if(tables != null && !tables.isEmpty()) {
					tables.forEach((tableName, behavior) -> {
						String tempName = tableName.getName();
						lstTables.add(tempName);
					});
				}
			}
		}catch(Exception e){
			//donothing
		}
		return lstTables;
	}

	/**
	 * Reduces a possibly schema-qualified name to the bare table name when it belongs to
	 * schemaName. A one-part name is used as is. For two parts, the left part must equal
	 * schemaName, either after bracket removal or, when unbracketed, after lowercasing; otherwise
	 * the result is empty. The table part keeps its case when bracketed and is lowercased
	 * otherwise. Example: dbo.Orders with schemaName dbo gives orders, with DBO gives an empty
	 * string. A three-part name also gives an empty string.
	 */
	@Override
	public String parseRealTableName(String tableName, String dbName, String schemaName) {
		if(DataHandler.isEmpty(tableName)){
			return tableName;
		}
		String[] splitTableInfo = tableName.split("\\.");
		String tempTableName = "";
		String startChar = "[";
		String endChar = "]";
		if(splitTableInfo.length == 1){
			tempTableName = tableName;
		}else if(splitTableInfo.length == 2){
			String tempDBName = splitTableInfo[0];
			if(tempDBName.startsWith(startChar)){
				String parseDBName = DataHandler.removeLastCharacter(DataHandler.removeFirstCharacter(tempDBName, startChar), endChar);
				if(parseDBName.equals(schemaName)){
					tempTableName = splitTableInfo[1];
				}
			}else{
				tempDBName = tempDBName.toLowerCase();
				if(tempDBName.equals(schemaName)){
					tempTableName = splitTableInfo[1];
				}
			}

		}
		if(tempTableName.startsWith(startChar)){
			tempTableName = DataHandler.removeLastCharacter(DataHandler.removeFirstCharacter(tempTableName, startChar), endChar);
		}else{
			tempTableName = tempTableName.toLowerCase();
		}
		return tempTableName;
	}

	/**
	 * Binds one generated test value for category columnType, choosing the value by the subtype of
	 * columnRealType. Unknown categories and unsupported subtypes bind null. So do failures of the
	 * reflective driver calls below.
	 */
	@Override
	public void generateColumnData(PreparedStatement preparedStatement, Integer columnType, String columnRealType, int index, int rowNumber, int totalNumber, long minValue, long maxValue) throws Exception {
		switch (columnType) {
			case 1: {
				int intSubType = SQLServerDataType.getColumnSubType(columnRealType);
				// Subtypes 101 and 102 always receive the one-character string a; other character
				// subtypes receive generateCharString for the declared type.
				if(intSubType != 101 && intSubType != 102){
					preparedStatement.setString(index, generateCharString(columnRealType));
				}else {
					preparedStatement.setString(index, "a");
				}
				break;
			}
			case 2:
				preparedStatement.setFloat(index, generateFloatData(columnRealType, rowNumber, totalNumber, minValue, maxValue));
				break;
			case 3: {
				int intSubType = SQLServerDataType.getColumnSubType(columnRealType);
				// One generated instant serves every temporal subtype. Subtype 301 binds it as a
				// date, 302 as a time, and every other subtype as a java.sql.Date through
				// setObject.
				long nowTime = generateDateData();
				if (intSubType == 301) {
					preparedStatement.setDate(index, new Date(nowTime));
				} else if (intSubType == 302) {
					preparedStatement.setTime(index, new Time(nowTime));
				} else if (intSubType == 303) {
					preparedStatement.setObject(index, new Date(nowTime));
				} else if (intSubType == 304) {
					preparedStatement.setObject(index, new Date(nowTime));
				} else if (intSubType == 307) {
					preparedStatement.setObject(index, new Date(nowTime));
				} else {
					preparedStatement.setObject(index, new Date(nowTime));
				}
				break;
			}
			case 4: {
				int intSubType = SQLServerDataType.getColumnSubType(columnRealType);
				// Subtypes 401 and 402 bind short values from rng.nextInt with bounds 127 and
				// 32767. Other integer subtypes use generateIntegerData over rowNumber,
				// totalNumber, minValue and maxValue.
				if (intSubType == 401) {
					preparedStatement.setShort(index, (short) rng.nextInt(127));
				} else if (intSubType == 402) {
					preparedStatement.setShort(index, (short) rng.nextInt(32767));
				} else {
					preparedStatement.setLong(index, generateIntegerData(rowNumber, totalNumber, minValue, maxValue));
				}
				break;
			}
			case 5: {
				int intSubType = SQLServerDataType.getColumnSubType(columnRealType);
				if (intSubType == 501) {
					preparedStatement.setString(index, CharacterUtil.getRandomXml());
				} else {
					preparedStatement.setString(index, null);
				}
				break;
			}
			case 6: {
				int intSubType = SQLServerDataType.getColumnSubType(columnRealType);
				// Subtypes 601 and 602 bind the bytes of CharacterUtil.getRandomBytes(1), and 603
				// and 604 bind character strings. Any other binary subtype is set to null with
				// type code 1111.
				if (intSubType == 601) {
					preparedStatement.setBytes(index, CharacterUtil.getRandomBytes(1).getBytes());
				} else if (intSubType == 602) {
					preparedStatement.setBytes(index, CharacterUtil.getRandomBytes(1).getBytes());
				} else if (intSubType == 603) {
					preparedStatement.setString(index, generateCharString(columnRealType));
				} else if (intSubType == 604) {
					preparedStatement.setString(index, generateCharString(columnRealType));
				} else {
					preparedStatement.setNull(index, 1111);
				}
				break;
			}
			case 7: {
				int intSubType = SQLServerDataType.getColumnSubType(columnRealType);
				// Geometry is loaded through the statement's own class loader so that it comes
				// from the same driver jar as the statement. STGeomFromText receives a random
				// shape from SQLServerCommon and 0, and the result is passed to setGeometry by
				// reflection. Any Throwable, including a missing method, binds null instead.
				// Subtype 705 and the other spatial subtypes bind null directly.
				if (intSubType == 701) {
					try {
						ClassLoader classLoader = preparedStatement.getClass().getClassLoader();
						Class<?> geometryClass = classLoader.loadClass("com.microsoft.sqlserver.jdbc.Geometry");
						Object geometry = BeanUtils.invokeStaticMethod(geometryClass, "STGeomFromText", new Class[]{String.class, int.class}, new Object[]{SQLServerCommon.getRandomGis(), 0});
						BeanUtils.invokeObjectMethod(preparedStatement, "setGeometry"
								, new Class[]{int.class, geometryClass}
								, new Object[]{index, geometry});
					}catch (Throwable e){
						preparedStatement.setObject(index, null);
					}
				} else if (intSubType == 705) {
					preparedStatement.setObject(index, null);
				} else {
					preparedStatement.setObject(index, null);
				}
				break;
			}
			case 8: {
				int intSubType = SQLServerDataType.getColumnSubType(columnRealType);
				// Subtype 801 binds a random boolean, 805 a random UUID string and 806 three
				// random letters. Subtypes 808 and 809 bind a random amount through the driver's
				// setMoney and setSmallMoney, called reflectively, with null as the fallback.
				if (intSubType == 801) {
					preparedStatement.setBoolean(index, rng.nextInt(2) == 1);
				} else if (intSubType == 805) {
					preparedStatement.setString(index, UUID.randomUUID().toString());
				} else if (intSubType == 806) {
					preparedStatement.setString(index, RandomStringUtils.randomAlphabetic(3));
				} else if (intSubType == 808) {
					try{
						BeanUtils.invokeObjectMethod(preparedStatement, "setMoney"
								, new Class[]{int.class, BigDecimal.class}
								, new Object[]{index, SQLServerCommon.getRandomMoney()});
					}catch (Throwable e){
						preparedStatement.setObject(index, null);
					}
				} else if (intSubType == 809) {
					try{
						BeanUtils.invokeObjectMethod(preparedStatement, "setSmallMoney"
								, new Class[]{int.class, BigDecimal.class}
								, new Object[]{index, SQLServerCommon.getRandomMoney()});
					}catch (Throwable e){
						preparedStatement.setObject(index, null);
					}
				} else {
					preparedStatement.setObject(index, null);
				}
				break;
			}
            default:
                preparedStatement.setObject(index,null);
                break;
        }
    }

    /**
     * Binds one text value from an import according to its category and subtype. Numeric
     * categories turn blank text into null and otherwise parse it, so malformed numbers throw
     * NumberFormatException to the caller. Categories 6, 7 and 8 check only for null, so an empty
     * string is processed like any other value.
     */
    @Override
    public void importData(PreparedStatement ps, Integer columnType, String columnRealType, int parameterIndex, String data) throws Exception {
        switch (columnType) {
            case 1:
                ps.setString(parameterIndex, data);
                break;
            case 2:
                if(StringUtils.isBlank(data)){
                    ps.setObject(parameterIndex, null);
                    break;
                }
                double f = Double.parseDouble(data);
                ps.setDouble(parameterIndex, f);
                break;
            case 3:
                int subType = SQLServerDataType.getColumnSubType(columnRealType);
                try {
                    // Blank temporal text becomes a typed null with code 93. Subtype 301 is parsed
                    // by Date.valueOf, 302 by Time.valueOf, and the rest by Date.valueOf through
                    // setObject. Any parse failure, such as text with a time part, falls back to
                    // binding the raw string and leaves the conversion to the driver.
                    if (StringUtils.isBlank(data)) {
                        ps.setNull(parameterIndex, 93);
                    } else if (subType == 301) {
                        ps.setDate(parameterIndex, Date.valueOf(data));
                    } else if (subType == 302) {
                        ps.setTime(parameterIndex, Time.valueOf(data));
                    } else if (subType == 303) {
                        ps.setObject(parameterIndex, Date.valueOf(data));
                    } else if (subType == 304) {
                        ps.setObject(parameterIndex, Date.valueOf(data));
                    } else if (subType == 307) {
                        ps.setObject(parameterIndex, Date.valueOf(data));
                    } else {
                        ps.setObject(parameterIndex, Date.valueOf(data));
                    }
                } catch (Exception e) {
                    ps.setObject(parameterIndex, data);
                }
                break;
            case 4:
                if(StringUtils.isBlank(data)){
                    ps.setObject(parameterIndex, null);
                    break;
                }
                long l = Long.parseLong(data);
                ps.setLong(parameterIndex, l);
                break;
            case 5:
                int subTypeXml = SQLServerDataType.getColumnSubType(columnRealType);
                if(StringUtils.isBlank(data)){
                    ps.setString(parameterIndex, null);
                    break;
                }
                if (subTypeXml == 501) {
                    ps.setString(parameterIndex, data);
                } else {
                    // Category 5 subtypes other than 501 bind null, whatever the data.
                    ps.setString(parameterIndex, null);
                }
                break;
            case 6:
                int subTypeBinary = SQLServerDataType.getColumnSubType(columnRealType);
                if(data == null){
                    ps.setNull(parameterIndex, 1111);
                    break;
                }
                // Subtypes 601 and 602 bind data.getBytes(), which encodes with the platform
                // default charset; 603 and 604 bind the text unchanged as a string.
                if (subTypeBinary == 601) {
                    ps.setBytes(parameterIndex, data.getBytes());
                } else if (subTypeBinary == 602) {
                    ps.setBytes(parameterIndex, data.getBytes());
                } else if (subTypeBinary == 603) {
                    ps.setString(parameterIndex, data);
                } else if (subTypeBinary == 604) {
                    ps.setString(parameterIndex, data);
                } else {
                    ps.setNull(parameterIndex, 1111);
                }
                break;
            case 7:
                int subTypeOther = SQLServerDataType.getColumnSubType(columnRealType);
                if(data == null){
                    ps.setObject(parameterIndex, null);
                    break;
                }
                // Spatial text becomes a driver object by reflection on the statement's class
                // loader. Subtype 701 uses Geometry.STGeomFromText with 0 as the second argument,
                // and 705 uses Geography.STGeomFromText with 4326. Malformed text or a missing
                // driver method ends in a bound null rather than an exception.
                if (subTypeOther == 701) {
                    try {
                        ClassLoader classLoader = ps.getClass().getClassLoader();
                        Class<?> geometryClass = classLoader.loadClass("com.microsoft.sqlserver.jdbc.Geometry");
                        Object geometry = BeanUtils.invokeStaticMethod(geometryClass, "STGeomFromText", new Class[]{String.class, int.class}, new Object[]{data, 0});
                        BeanUtils.invokeObjectMethod(ps, "setGeometry"
                                , new Class[]{int.class, geometryClass}
                                , new Object[]{parameterIndex, geometry});
                    }catch (Throwable e){
                        ps.setObject(parameterIndex, null);
                    }
                } else if (subTypeOther == 705) {
                    try {
                        ClassLoader classLoader = ps.getClass().getClassLoader();
                        Class<?> geographyClass = classLoader.loadClass("com.microsoft.sqlserver.jdbc.Geography");
                        Object geography = BeanUtils.invokeStaticMethod(geographyClass, "STGeomFromText", new Class[]{String.class, int.class}, new Object[]{data, 4326});
                        BeanUtils.invokeObjectMethod(ps, "setGeography"
                                , new Class[]{int.class, geographyClass}
                                , new Object[]{parameterIndex, geography});
                    }catch (Throwable e){
                        ps.setObject(parameterIndex, null);
                    }
                } else {
                    ps.setObject(parameterIndex, null);
                }
                break;
            case 8:
                int subTypeBit = SQLServerDataType.getColumnSubType(columnRealType);
                if(data == null){
                    ps.setObject(parameterIndex, null );
                    break;
                }
                // Only 1, t and true, ignoring case, become true; any other text, including an
                // empty string, binds false. For 808 and 809 the BigDecimal is built inside the
                // try, so non-numeric text binds null instead of throwing.
                if (subTypeBit == 801) {
                    boolean b = "1".equalsIgnoreCase(data) || "t".equalsIgnoreCase(data) || "true".equalsIgnoreCase(data);
                    ps.setBoolean(parameterIndex, b);
                } else if (subTypeBit == 805) {
                    ps.setString(parameterIndex, data);
                } else if (subTypeBit == 806) {
                    ps.setString(parameterIndex, data);
                } else if (subTypeBit == 808) {
                    try{
                        BeanUtils.invokeObjectMethod(ps, "setMoney"
                                , new Class[]{int.class, BigDecimal.class}
                                , new Object[]{parameterIndex, new BigDecimal(data)});
                    }catch (Throwable e){
                        ps.setObject(parameterIndex, null);
                    }
                } else if (subTypeBit == 809) {
                    try{
                        BeanUtils.invokeObjectMethod(ps, "setSmallMoney"
                                , new Class[]{int.class, BigDecimal.class}
                                , new Object[]{parameterIndex, new BigDecimal(data)});
                    }catch (Throwable e){
                        ps.setObject(parameterIndex, null);
                    }
                } else {
                    ps.setObject(parameterIndex, null);
                }
                break;
            default:
                ps.setObject(parameterIndex, data);
                break;
        }
    }


    /**
     * Returns column i as a literal fragment for a generated INSERT, or null for a SQL NULL.
     * Temporal text is quoted as '...' for subtype 303 and as N'...' otherwise, without passing
     * through formatInsertString. Binary and default values are quoted after formatInsertString,
     * while integers and decimals stay unquoted. Example: category 3, subtype 302, text 10:00:00
     * gives N'10:00:00'.
     */
    @Override
	public Object getInsertValueByType(ResultSet resultSet, int i, Map<Integer, Integer> mapColumnType, Map<Integer, Integer> mapColumnSubType) throws SQLException {
		Object tempObj = null;
		String tempString = null;
		Integer numType = mapColumnType.get(i);
		Integer numSubType = mapColumnSubType.get(i);

		switch (numType) {
			case 2:
				tempObj = handleDecimal(resultSet,i);
				break;
			case 3:
				tempString = resultSet.getString(i);
				if(null != tempString){
					if(numSubType == 303){
						tempObj = "'" + tempString + "'" ;
					}else {
						tempObj = "N'" + tempString + "'" ;
					}
				}
				break;
			case 4:
				if(null != resultSet.getObject(i)){
					tempObj = resultSet.getLong(i);
				}
				break;
			case 6:
				// Binary columns are rendered by DataHandler.getLongText with 1 as the second
				// argument, and the result is then escaped and quoted like ordinary text.
				tempString = DataHandler.getLongText(resultSet.getBytes(i),1);
				if(null != tempString){
					tempObj = "'" + formatInsertString(tempString) + "'";
				}
				break;
			default:
				tempString = resultSet.getString(i);
				if(null != tempString){
					tempObj = "'" + formatInsertString(tempString) + "'";
				}
				break;

			}
		return tempObj;
	}

	/**
	 * Lists SQL logins from sys.sql_logins on a connection from getConnection. Any failure is
	 * rethrown wrapped in RuntimeException.
	 */
	@Override
	public List<Map> getUserInfoList(Map datasourceInfo) {
		try {
			Connection connection = getConnection(datasourceInfo);
			List<Map> mapList = JDBCExecutor.executeQuerySQL_internal(connection, "SELECT name, sid, type, type_desc, is_disabled, create_date, modify_date, default_database_name, default_language_name FROM sys.sql_logins;", true);
			return mapList;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Reports the requests currently executing, from sys.dm_exec_requests, so idle sessions
     * without an active request do not appear. Failures are wrapped in RuntimeException.
     */
    @Override
    public List<Map> getSessions(Map datasourceInfo){
        try {
            Connection connection = getConnection(datasourceInfo);
            List<Map> mapList = JDBCExecutor.executeQuerySQL_internal(connection, "SELECT session_id, start_time, status, command, wait_type, wait_time, last_wait_type, open_transaction_count, transaction_id, total_elapsed_time, language FROM sys.dm_exec_requests", true);
            return mapList;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports lock requests from sys.dm_tran_locks with their resource, mode, status and owner
     * type. Failures are wrapped in RuntimeException.
     */
    @Override
    public List<Map> getLocks(Map datasourceInfo){
        try {
            Connection connection = getConnection(datasourceInfo);
            List<Map> mapList = JDBCExecutor.executeQuerySQL_internal(connection, "SELECT resource_type, resource_lock_partition, request_mode, request_type, request_status, request_owner_type FROM sys.dm_tran_locks;", true);
            return mapList;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
