/*
 * Connects to and inspects databases of the "dm" datasource type. It builds the JDBC URL and
 * properties, loads a driver from a per-version class loader, and answers metadata requests:
 * schemas, object lists, columns, keys, indexes and DDL. Each metadata request formats catalog SQL
 * with names quoted by SQLParse.formatSQLString and runs it through
 * JDBCExecutor.executeQuerySQL_internal. Column type names are rebuilt with their lengths by
 * buildRealType. The DMDataType type and subtype codes also decide how result values are read,
 * written as INSERT literals, generated as test data or bound during import. Most lookups resolve
 * the schema with getSchemaName and a connection with getConnection, both inherited, so
 * dataSourceInfo must carry what those helpers read.
 */
package com.mc.datasource.dm;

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
import com.mc.utils.CharacterUtil;
import com.mc.utils.ClassLoaderManager;

import java.net.URLEncoder;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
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

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKBReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers called but not declared here, such as getConnection, getSchemaName, getConnProperties,
 * formatObject, handleDecimal, the generate* methods and rng, come from the superclass or the
 * interfaces.
 */
@DatasourceType("dm")
public class DMJDBCConnection extends BaseJDBCConnection implements JDBCConnectionI {

    private final static Logger log = LoggerFactory.getLogger(DMJDBCConnection.class);

    @Override
    public Statement getStreamStatement(Connection connection) throws  SQLException{
        // Auto-commit is switched off on the caller's connection itself, and it stays off after
        // the statement is returned, so the caller owns committing or restoring it.
        connection.setAutoCommit(false);
        // The statement is forward-only and read-only, so the result set can only be walked once
        // from first row to last and cannot be updated.
        Statement statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        return statement;
    }

    @Override
    public String validationQuery() {
        // Selecting from DUAL needs no user table, so the query only proves that the connection
        // can run a statement.
        return "select 1 from dual";
    }

    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception{
        // The URL already carries the schema and any connection parameters, and the Properties
        // hold the driver parameters (see buildJdbcUrlAndProp).
        Pair<String, Properties> realConnStringAndProperties = getRealConnStringAndProperties(dataSourceInfo);
        String jdbcString = realConnStringAndProperties.getLeft();
        Properties jdbcProperties = realConnStringAndProperties.getRight();
        // A missing username or password becomes the empty string; a value that is present but not
        // a String fails with ClassCastException.
        String username = dataSourceInfo.get("username") == null ? "" : (String) dataSourceInfo.get("username");
        String password = dataSourceInfo.get("password") == null ? "" : (String) dataSourceInfo.get("password");
        // Per java.util.Properties, the constructor argument becomes the defaults: its entries
        // answer getProperty but are not among the new object's own entries, while user and
        // password are stored directly.
        Properties properties = new Properties(jdbcProperties);
        properties.put("user", username);
        properties.put("password", password);
        String selectVersion = (String) dataSourceInfo.get("select_version");
        // A blank select_version falls back to the default driver version of
        // JdbcDriverClassEnum.DM.
        if(StringUtils.isBlank(selectVersion)) {
            selectVersion = JdbcDriverClassEnum.DM.getDriverVersion();
        }
        // select_class is required: if it is missing, toString throws NullPointerException before
        // any class loading happens.
        String selectClass = dataSourceInfo.get("select_class").toString();

        ClassLoader classLoader
                = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.DM.getType(), selectVersion);
        // Reflection calls the no-argument constructor; a class that is missing, abstract or not a
        // Driver fails here with the matching reflective or cast exception.
        Driver driver = (Driver) classLoader.loadClass(selectClass).newInstance();
        // Per the JDBC Driver contract, connect returns null instead of throwing when the driver
        // does not accept the URL, so callers may receive null.
        Connection conn = driver.connect(jdbcString, properties);
        return conn;
    }

    private Pair<String, Properties> getRealConnStringAndProperties(Map dataSourceInfo) {
        // The returned pair gives the host and port to dial; DataHandler.getFinalIpAndPortCheckSSH
        // decides which host and port that is.
        Pair<String, String> finalIpAndPort = DataHandler.getFinalIpAndPortCheckSSH(dataSourceInfo);
        String ip = finalIpAndPort.getLeft();
        String port = finalIpAndPort.getRight();
        String ip_port = ip + ":" + port;
        // Example: host "dbhost", port "6000" and schema "SALES" give "jdbc:<DM
        // type>://dbhost:6000?schema=SALES"; with an empty schema the URL ends at the port.
        String jdbcString = "jdbc:" + JdbcDriverClassEnum.DM.getType() + "://" + ip_port;
        String schemaName = getSchemaName(dataSourceInfo);
        if(DataHandler.isNotEmpty(schemaName)) {
            // Because this adds a "?", buildJdbcUrlAndProp later joins extra connection parameters
            // with "&" instead of starting a second query string.
            jdbcString = jdbcString + "?schema=" + schemaName;
        }

        // getConnProperties turns the base URL and dataSourceInfo into the final URL and driver
        // Properties pair.
        return this.getConnProperties(jdbcString, dataSourceInfo);
    }

    @Override
    public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString, Map<String, String> defaultMap, Map<String, String> connPropertieMap, Map<String, String> driverPropertieMap) {
        Properties properties = new Properties();
        StringBuilder connStringBuilder = new StringBuilder();
        if(connPropertieMap != null) {
            connPropertieMap.forEach((key, value) -> {
                if(!StringUtils.isBlank(value)) {
                    try{
                        // URLEncoder turns spaces into "+" and escapes reserved characters.
                        // Example: {a:"1 2", b:""} gives "a=1+2&", and b is dropped as blank.
                        connStringBuilder.append(key).append("=").append(URLEncoder.encode(value, "utf-8")).append("&");
                    } catch (Exception e) {
                        // If one value fails to encode, only that pair is left out; the rest of
                        // the loop still runs.
                        log.error("buildJdbcUrlAndProp error, errorMessage: ", e);
                    }
                }
            });
        }
        String connStr = connStringBuilder.toString();
        // Each pair is written with a trailing "&", so the last one is cut off here to leave a
        // clean query string.
        if(connStr.endsWith("&")){
            connStr = connStr.substring(0, connStr.length() - 1);
        }
        if(!StringUtils.isBlank(connStr)) {
            if (jdbcString.contains("?")) {
                jdbcString = jdbcString + "&" + connStr;
            } else {
                jdbcString = jdbcString + "?" + connStr;
            }
        }

        if(driverPropertieMap != null) {
            driverPropertieMap.forEach((key, value) -> {
                if(!StringUtils.isBlank(value)) {
                    // setProperty stores only Strings, and a later key replaces an earlier one
                    // with the same name.
                    properties.setProperty(key, value);
                }
            });
        }

        return Pair.of(jdbcString, properties);
    }

	@Override
	public List<String> getSchemaList(Map datasourceInfo) throws Exception {
		List<String> mapObjectList = new ArrayList<String>();
        Connection connection = null; //获取连接
        try {
            try {
                connection = getConnection(datasourceInfo);
                // The alias is double-quoted, so the row-map key is exactly the lowercase
                // "schema_name" that the loop reads.
                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, "select b.name as \"schema_name\" from sysobjects a inner join sysobjects b on a.id = b.pid where b.subtype$ is null", false);
                for (int i = 0; i < lstObjects.size(); i++) {
                	mapObjectList.add((String) lstObjects.get(i).get("schema_name"));
                }
                return mapObjectList;
            } catch (Exception ex) {
                // Both catch blocks rethrow the same exception, so any failure reaches the caller
                // unchanged.
                throw ex;
            }
        } catch (Throwable e) {
            throw e;
        } 
	}

	 /**
	  * Returns the table's comment row, or null when there is no matching row or the lookup
	  * throws, because every exception is swallowed; callers must check for null.
	  */
	 public Map<String, Object> getDMTableInfo(Map dataSourceInfo, String objectId) {
	        Map<String, Object> mapTableInfo = null;
	        try {
	            mapTableInfo = getDMObjectProperties(dataSourceInfo, objectId, "table");
	        } catch (Exception ignored) {
	        }
	        return mapTableInfo;
	    }


	    /**
	     * dataType must be table, view, function or procedure, otherwise getSelectObjectColumnSQL
	     * throws IllegalArgumentException. The rows are changed in place, with DATA_TYPE replaced
	     * by its length-qualified form.
	     */
	    public List<Map> getTableViewColumns(Map dataSourceInfo, String objectId, String dataType) throws Exception {
	        String schemaName = getSchemaName(dataSourceInfo);
	        String selectTableColumnsSQL = getSelectObjectColumnSQL(schemaName, objectId, dataType);
	        Connection connection = getConnection(dataSourceInfo);
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
	        for (int i = 0; i < lstObjects.size(); i++) {
	            Map mapTemp = lstObjects.get(i);
	            // DATA_LENGTH, DATA_PRECISION and DATA_SCALE are passed as raw objects;
	            // buildRealType appends only the ones that are not null.
	            String realColType = buildRealType((String)mapTemp.get("DATA_TYPE"), mapTemp.get("DATA_LENGTH"), mapTemp.get("DATA_PRECISION"), mapTemp.get("DATA_SCALE"));
	            mapTemp.put("DATA_TYPE", realColType);
	        }

	        return lstObjects;
	    }
	    
	    @Override
	    public List getTableColumsForInfoQuery(Map dataSourceInfo, String objectId, String dataType) throws  Exception{
	        List<Map> valueList = getTableViewColumns(dataSourceInfo, objectId, dataType);
	        Map<String, Object> mapTableInfo = getDMTableInfo(dataSourceInfo, objectId);
	        List<Map> tableUniqueKeys = new ArrayList<Map>();
	        try {
	            // The rows are the uncombined ones, one row per constraint column, so each column
	            // can be matched by its own "Column" value.
	            tableUniqueKeys = getTableUniqueKeysNotCombine(dataSourceInfo, objectId);
	        } catch (Exception ignored) {
	        }
	        List resultList = new ArrayList();
	        for(Map value : valueList) {
	            Map map = new HashMap<>();
	            map.put("colName", value.get("COLUMN_NAME"));
	            map.put("quoteColName", convertTableShow((String)value.get("COLUMN_NAME")));
	            map.put("colType", value.get("DATA_TYPE"));
	            map.put("colDesp", value.get("COMMENTS"));
	            for(Map tableUniqueKey : tableUniqueKeys) {
	                // Only a row whose "Type" is "PRIMARY KEY" marks the column. That text comes
	                // from the CASE expression in getTableUniqueKeysNotCombine, and the name
	                // comparison is case-sensitive.
	                if(StringUtils.equals((String)tableUniqueKey.get("Column"), (String)value.get("COLUMN_NAME")) && StringUtils.equals((String)tableUniqueKey.get("Type"), "PRIMARY KEY")) {
	                    // Several matching rows only write the same "key" value again, so a column
	                    // inside a composite primary key is still marked once.
	                    map.put("colKey", "key");
	                }
	            }
	            map.put("tableName", objectId);
	            // A null table info result, or an empty comment, leaves tableDescription out of
	            // every column map.
	            if(mapTableInfo != null && DataHandler.isNotEmpty(mapTableInfo.get("table_comment"))) {
	                map.put("tableDescription", mapTableInfo.get("table_comment"));
	            }
	            resultList.add(map);
	        }

	        return resultList;
	    }

	    /**
	     * Runs one query for every table or view of the schema and returns compact rows instead of
	     * running one query per object, which is what getDBAllForSqlTips needs to group columns
	     * itself.
	     */
	    private List<Map> getAllTableViewColumnsSimple(Map dataSourceInfo, String dataType) throws  Exception {
	        String schemaName = getSchemaName(dataSourceInfo);
	        // all_objects is joined so that only columns of objects of the requested type
	        // (dataType upper-cased) come back; all_col_comments is left-joined so columns without
	        // a comment are kept.
	        String selectTableColumnsSQL = String.format("SELECT    COL.TABLE_NAME,    COL.COLUMN_NAME,    COL.DATA_TYPE,    COL.DATA_LENGTH,    COL.DATA_PRECISION,   COL.DATA_SCALE,    dcc.COMMENTS    FROM    all_tab_columns COL    left join all_col_comments dcc on    COL.owner = dcc.schema_name    and col.TABLE_NAME = dcc.TABLE_NAME    and COL.column_name = dcc.column_name    join all_objects c on    c.object_name = col.table_name    and c.object_type = %s   AND c.owner = col.owner    WHERE    COL.owner = %s ", SQLParse.formatSQLString(dataType.toUpperCase()), SQLParse.formatSQLString(schemaName));
	        Connection connection = getConnection(dataSourceInfo);
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
	        for (int i = 0; i < lstObjects.size(); i++) {
	            Map mapTemp = lstObjects.get(i);
	            // remove both reads and drops the four source keys, so the length, precision and
	            // scale columns do not stay in the row.
	            String realColType = buildRealType((String)mapTemp.remove("DATA_TYPE"), mapTemp.remove("DATA_LENGTH"), mapTemp.remove("DATA_PRECISION"), mapTemp.remove("DATA_SCALE"));
	            // The row ends up with four short keys: t holds the table name, a the column name,
	            // b the built type and c the comment.
	            mapTemp.put("t",mapTemp.remove("TABLE_NAME"));
	            mapTemp.put("a",mapTemp.remove("COLUMN_NAME"));
	            mapTemp.put("b",realColType);
	            mapTemp.put("c", mapTemp.remove("COMMENTS"));
	        }

	        return lstObjects;

	    }

	    @Override
	    public Map<String, Object> getDBAllForSqlTips(Map dataSourceInfo) throws Exception {
	        Map<String, Object> map = new LinkedHashMap<>();
	        List<String> tableList = this.getObjectsAnyway(dataSourceInfo, "table");
	        List<String> viewList = this.getObjectsAnyway(dataSourceInfo, "view");
	        List<String> functionList = this.getObjectsAnyway(dataSourceInfo, "function");
	        List<String> procedureList = this.getObjectsAnyway(dataSourceInfo, "procedure");
	        List<String> mViewList = this.getObjectsAnyway(dataSourceInfo, "materialized view");
	        List<String> schemaList = this.getSchemaListAnyway(dataSourceInfo);
	        Map<String, Object> columnsForTable = new HashMap<String, Object>();
	        Map<String, Object> columnsForView = new HashMap<String, Object>();
	        // Column grouping runs inside its own try block: if either column query fails, the
	        // error is logged and the maps built so far are returned, while the name lists are
	        // still filled.
	        try {
	            List<Map> allTableColumns = this.getAllTableViewColumnsSimple(dataSourceInfo, "table");
	            if(tableList!=null&&tableList.size()>0){
	                for(String tableName:tableList){
	                    List <Map>tableColumns=new ArrayList<Map>();
	                    // Each table scans the full column list, so the cost grows with the number
	                    // of tables times the number of column rows.
	                    for(int j=0;j<allTableColumns.size();j++){
	                        Map lineColumn = allTableColumns.get(j);
	                        String tempTableName = (String)lineColumn.get("t");
	                        if(tempTableName!=null&&tempTableName.equals(tableName)){
	                            // After a match the row loses its "t" key, so each row stored
	                            // under a table holds only a, b and c; the same Map object is
	                            // shared with allTableColumns.
	                            lineColumn.remove("t");
	                            tableColumns.add(lineColumn);
	                        }
	                    }
	                    columnsForTable.put(tableName,tableColumns);
	                }
	            }
	            // The view columns are queried only after the table grouping succeeds, because
	            // both run in the same try block.
	            List<Map> allViewColumns = this.getAllTableViewColumnsSimple(dataSourceInfo, "view");
	            if(viewList!=null&&viewList.size()>0){
	                for(String viewName:viewList){
	                    List <Map>viewColumns=new ArrayList<Map>();
	                    for(int j=0;j<allViewColumns.size();j++){
	                        Map lineColumn = allViewColumns.get(j);
	                        String tempTableName = (String)lineColumn.get("t");
	                        if(tempTableName!=null&&tempTableName.equals(viewName)){
	                            lineColumn.remove("t");
	                            viewColumns.add(lineColumn);
	                        }
	                    }
	                    columnsForView.put(viewName,viewColumns);
	                }
	            }
	        }catch(Exception ex){
	            // Only the message is logged, not the stack trace.
	            log.error("getColumnsAnyway error, datasourceInfo is: {}, error message is: {}", dataSourceInfo.toString(), ex.getMessage());
	        }
	        // The LinkedHashMap keeps the keys in the order they are put here, so callers see
	        // table_column first and schema last.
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

	    private String getSelectObjectColumnSQL(String schemaName, String objectName, String dataType) {
	        // Builds the column or parameter query for one object. It keys off the lower-cased
	        // dataType, so a null dataType throws NullPointerException.
	        String resultSQL = "";
	        switch (dataType.toLowerCase()) {
	            case "table":
	            case "view":
	                resultSQL = String.format(
	                        "SELECT    COL.COLUMN_ID,    COL.COLUMN_NAME,    COL.DATA_TYPE,    COL.DATA_LENGTH,    COL.DATA_PRECISION,   COL.DATA_SCALE,    COL.NULLABLE,    COL.DATA_DEFAULT,    dcc.COMMENTS    FROM    all_tab_columns COL    left join all_col_comments dcc on    COL.owner = dcc.schema_name    and col.TABLE_NAME = dcc.TABLE_NAME    and COL.column_name = dcc.column_name    join all_objects c on    c.object_name = col.table_name    and c.object_type = %s   AND c.owner = col.owner    WHERE    COL.owner = %s   AND col.TABLE_NAME = %s  order by COL.COLUMN_ID", SQLParse.formatSQLString(dataType.toUpperCase()), SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName));
	                break;
	            case "function":
	            case "procedure":
	                // Function and procedure use the same statement, filtered by SUBTYPE$ = 'PROC'
	                // and the object name. The name alone picks the routine, and when the
	                // buffer-length function returns -2, LENGTH is reported as NULL.
	                resultSQL = String.format("SELECT DISTINCT ARG.COLID AS ORDINAL_POSITION, ARG.NAME AS COLUMN_NAME, CASE INSTR(ARG.TYPE$,'CLASS',1,1) WHEN 0 THEN ARG.TYPE$ ELSE SF_GET_CLASS_NAME(ARG.TYPE$) END AS TYPE_NAME, CASE SF_GET_BUFFER_LEN(ARG.TYPE$, CAST (ARG.LENGTH$ AS INT), CAST (ARG.SCALE AS INT)) WHEN -2 THEN NULL ELSE SF_GET_BUFFER_LEN(ARG.TYPE$, CAST (ARG.LENGTH$ AS INT), CAST (ARG.SCALE AS INT)) END AS LENGTH, CASE ARG.NULLABLE$ WHEN 'Y' THEN 'YES' ELSE 'NO' END AS IS_NULLABLE FROM (SELECT ID, NAME, PID FROM SYS.SYSOBJECTS WHERE TYPE$ = 'SCH' AND NAME=%s )  USERS, (SELECT ID, SCHID, NAME FROM SYS.SYSOBJECTS WHERE TYPE$ = 'SCHOBJ' AND SUBTYPE$ = 'PROC' AND NAME= %s ) PROCS, SYS.SYSCOLUMNS ARG WHERE USERS.ID = PROCS.SCHID AND PROCS.ID = ARG.ID  ORDER BY ORDINAL_POSITION ASC", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName));
	                break;
	            default:
	                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
	        }
	        return resultSQL;
	    }

	    @Override
	    public List<String> getObjects(Map dataSourceInfo, String dataType) throws  Exception {
	        List<String> mapObjectList = new ArrayList<String>();
	        String schemaName = getSchemaName(dataSourceInfo);
	        String selectSQL = "";
	        switch (dataType.toLowerCase()) {
	            case "table":
	                selectSQL = String.format("select table_name as \"object_name\" from SYS.ALL_ALL_TABLES att  where att .OWNER = %s ORDER BY table_name", SQLParse.formatSQLString(schemaName));
	                break;
	            case "view":
	                selectSQL = String.format("select view_name as \"object_name\" from SYS.ALL_VIEWS av where av.OWNER  = %s order by view_name", SQLParse.formatSQLString(schemaName));
	                break;
	            case "function":
	                // Functions and procedures both come from ALL_PROCEDURES; only the OBJECT_TYPE
	                // filter separates them.
	                selectSQL = String.format("select object_name as \"object_name\" from SYS.ALL_PROCEDURES  ap where ap.OWNER  = %s and OBJECT_TYPE = 'FUNCTION' order by object_name", SQLParse.formatSQLString(schemaName));
	                break;
	            case "procedure":
	                selectSQL = String.format("select object_name as \"object_name\" from SYS.ALL_PROCEDURES  ap where ap.OWNER  = %s and OBJECT_TYPE = 'PROCEDURE' order by object_name", SQLParse.formatSQLString(schemaName));
	                break;
	            default:
	                return mapObjectList;
	        }
	        Connection connection = null; //获取连接

	        try {
	            try {
	                connection = getConnection(dataSourceInfo);
	                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
	                for (int i = 0; i < lstObjects.size(); i++) {
	                    mapObjectList.add((String) lstObjects.get(i).get("object_name"));
	                }
	            } catch (Exception ex) {
	                // Only the failing SQL text is logged. The cause is kept inside the
	                // RuntimeException that is thrown next.
	                log.error("Get " + dataType + " list failed." + selectSQL);
	                throw new RuntimeException(ex);
	            }
	        } catch (Throwable e) {
	            throw e;
	        } 
	        return mapObjectList;
	    }

	    /**
	     * Returns the first matching catalog row for the object, or null when nothing matches. A
	     * dataType other than table, view, function or procedure throws IllegalArgumentException.
	     */
	    private Map<String, Object> getDMObjectProperties(Map dataSourceInfo, String objectName, String dataType) throws Exception {
	        String schemaName = getSchemaName(dataSourceInfo);
	        String resultSQL = "";
	        switch (dataType.toLowerCase()) {
	            case "table":
	            case "view":
	                // For a table or a view the match also requires table_type to equal the
	                // upper-cased dataType, so asking for a view under "table" finds nothing.
	                resultSQL = String.format("select     table_name as \"table_name\",    table_type as \"table_type\",    owner as \"table_schema\",    comments as \"table_comment\"    from    all_tab_comments    where    owner = %s   and table_name =  %s   and table_type = %s ", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName), SQLParse.formatSQLString(dataType.toUpperCase()));
	                break;
	            case "function":
	            case "procedure":
	                resultSQL = String.format("select     object_name as \"procedure_name\",     owner as \"procedure_schema\",     object_type as \"procedure_type\",     object_id as \"procedure_object_id\"     from     sys.all_procedures ap     where     ap.owner = %s     and ap.object_name = %s    and object_type = %s ", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName), SQLParse.formatSQLString(dataType.toUpperCase()));
	                break;
	            default:
	                throw new IllegalArgumentException("the  datatype is illegal:" + dataType);
	        }
	        Connection connection = getConnection(dataSourceInfo);
	        List<Map> lstObjectProperties = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
	        Map<String, Object> mapObjectProperties = null;
	        // Any rows after the first are ignored.
	        if (lstObjectProperties.size() > 0) {
	            mapObjectProperties = lstObjectProperties.get(0);
	        }
	        return mapObjectProperties;
	    }

	    @Override
	    public List<Map> getTableColumns(Map dataSourceInfo, String objectId) throws Exception {
	        String schemaName = getSchemaName(dataSourceInfo);
	        String selectTableColumnsSQL = getSelectObjectColumnSQL(schemaName, objectId, DBObjectDataType.TABLE.getType());
	        Connection connection = getConnection(dataSourceInfo);
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
	        for (int i = 0; i < lstObjects.size(); i++) {
	            Map mapTemp = lstObjects.get(i);
	            String realColType = buildRealType((String)mapTemp.get("DATA_TYPE"), mapTemp.get("DATA_LENGTH"), mapTemp.get("DATA_PRECISION"), mapTemp.get("DATA_SCALE"));
	            mapTemp.put("DATA_TYPE", realColType);
	        }

	        return lstObjects;
	    }

	    @Override
	    public String buildRealType(String checkType, Object lenChar, Object lenNum1, Object lenNum2) {
	        int columnType = DMDataType.getColumnType(checkType);
	        switch (columnType) {
	            case 1:
	                if(lenChar != null) {
	                    // A name that starts with n or N has its length passed through
	                    // DataHandler.getRealNvarcharLength before it is appended, so the number
	                    // shown can differ from the raw catalog value.
	                    if(checkType.startsWith("n") || checkType.startsWith("N")) {
	                        lenChar = DataHandler.getRealNvarcharLength(lenChar);
	                    }
	                    checkType = checkType + "(" + lenChar + ")";
	                }
	                break;
	            case 2:
	                // Example for a name mapped to code 2: precision 10 and scale 2 give
	                // name(10,2), precision 10 with no scale gives name(10), and a null precision
	                // appends nothing even when a scale is present.
	                if(lenNum1 != null && lenNum2 != null) {
	                    checkType = checkType + "(" + lenNum1 + "," + lenNum2 + ")";
	                } else if(lenNum1 != null && lenNum2 == null) {
	                    checkType = checkType + "(" + lenNum1 + ")";
	                }
	                break;
	            case 6:
	                if(lenChar != null) {
	                    if(getColumnSubType(checkType) == 610 || getColumnSubType(checkType) == 611) {
	                        checkType = checkType + "(" + lenChar + ")";
	                    }
	                }
	                break;
	            default:
	        }

	        return checkType;
	    }

	    @Override
	    public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
	        Map<String, String> map = new LinkedHashMap<>();
	        String selectTableColumnsSQL = getSelectObjectColumnSQL(schemaName, tableName, DBObjectDataType.TABLE.getType());
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
	        for (Map mapTemp : lstObjects) {
	            String realColType = buildRealType((String)mapTemp.get("DATA_TYPE"), mapTemp.get("DATA_LENGTH"), mapTemp.get("DATA_PRECISION"), mapTemp.get("DATA_SCALE"));
	            map.put((String) mapTemp.get("COLUMN_NAME"), realColType);
	        }
	        return map;
	    }

	    @Override
	    public Map<String, Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
	        Map<String, Map> map = new LinkedHashMap<>();
	        String selectTableColumnsSQL = getSelectObjectColumnSQL(schemaName, tableName, DBObjectDataType.TABLE.getType());
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
	        for (Map mapTemp : lstObjects) {
	            map.put((String)mapTemp.get("COLUMN_NAME"), mapTemp);
	        }
	        return map;
	    }

	    @Override
	    public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception {
	        Map<String, Map> map = new LinkedHashMap<>();
	        String schemaName = getSchemaName(dataSourceInfo);
	        // Only rows with table_type 'TABLE' match, so a view name returns an empty map.
	        String resultSQL = String.format("select     table_name as \"table_name\",    table_type as \"table_type\",    owner as \"table_schema\",    comments as \"table_comment\"    from    all_tab_comments    where    owner = %s   and table_name =  %s   and table_type = %s ", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(tableName), SQLParse.formatSQLString( "table".toUpperCase()));

	        Connection connection = getConnection(dataSourceInfo);
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, resultSQL, false);
	        for (Map mapTemp : lstObjects) {
	            map.put((String)mapTemp.get("table_name"), mapTemp);
	        }
	        return map;
	    }

	    @Override
	    public Map<String, Map> constraint2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
	        Map<String, Map> map = new LinkedHashMap<>();
	        // These rows are already combined by constraint name, so one map can cover all columns
	        // of a composite key.
	        List<Map> lstObjects = this.getTableUniqueKeys(dataSourceInfo, tableName);
	        for (Map lstObject : lstObjects) {
	            // "Owner" holds the table name, which the caller already has, so it is dropped.
	            lstObject.remove("Owner");
	            // Entries are keyed by the "Column" value; a later constraint whose "Column" value
	            // equals an earlier one's replaces it.
	            map.put((String)lstObject.get("Column"), lstObject);
	        }

	        return map;
	    }

	    @Override
	    public Map<String, Map> Index2ObjectMap(Map dataSourceInfo, String tableName) throws Exception {
	        Map<String, Map> map = new LinkedHashMap<>();
	        List<Map> lstObjects = this.getTableIndexes(dataSourceInfo, tableName);
	        for (Map lstObject : lstObjects) {
	            // Every row belongs to the requested table, so TABLE_NAME is dropped before keying
	            // by INDEX_NAME.
	            lstObject.remove("TABLE_NAME");
	            map.put((String)lstObject.get("INDEX_NAME"), lstObject);
	        }

	        return map;
	    }
	    private List<Map> getTableIndexes(Map dataSourceInfo, String objectId) throws Exception {
	        // Reads index metadata from the system catalogs. It joins the schema, the user table
	        // (SUBTYPE$ 'UTAB'), its index objects, SYSINDEXES and SYSCOLUMNS, and keeps only
	        // columns for which SF_COL_IS_IDX_KEY returns 1. The query yields one row per index
	        // column; CARDINALITY is always the constant 0.
	        String schemaName = getSchemaName(dataSourceInfo);
	        String selectTableIndexSQL = String.format(
	                "SELECT\n" +
	                        "  DISTINCT OBJ_INDS.NAME AS INDEX_NAME,\n" +
	                        "  COLS.NAME AS COLUMN_NAME,\n" +
	                        "  TAB.NAME AS TABLE_NAME,\n" +
	                        "  INDS.XTYPE AS \"INDEX_TYPE\",\n" +
	                        "  SF_GET_INDEX_KEY_ORDER(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID) AS ASC_OR_DESC,\n" +
	                        "  INDS.ISUNIQUE AS NON_UNIQUE,\n" +
	                        "  0 AS CARDINALITY\n" +
	                        "  FROM\n" +
	                        "  (\n" +
	                        "    SELECT\n" +
	                        "      ID,\n" +
	                        "      NAME,\n" +
	                        "      PID\n" +
	                        "    FROM\n" +
	                        "      SYS.SYSOBJECTS\n" +
	                        "    WHERE\n" +
	                        "      TYPE$ = 'SCH'\n" +
	                        "      AND NAME=%s \n" +
	                        "  ) AS USERS,\n" +
	                        "  (\n" +
	                        "    SELECT\n" +
	                        "      ID,\n" +
	                        "      SCHID,\n" +
	                        "      NAME\n" +
	                        "    FROM\n" +
	                        "      SYS.SYSOBJECTS\n" +
	                        "    WHERE\n" +
	                        "      TYPE$ = 'SCHOBJ'\n" +
	                        "      AND SUBTYPE$ = 'UTAB'\n" +
	                        "      AND NAME = %s\n" +
	                        "  ) AS TAB,\n" +
	                        "  (\n" +
	                        "    SELECT\n" +
	                        "      ID,\n" +
	                        "      PID,\n" +
	                        "      NAME\n" +
	                        "    FROM\n" +
	                        "      SYS.SYSOBJECTS\n" +
	                        "    WHERE\n" +
	                        "      SUBTYPE$ = 'INDEX'\n" +
	                        "  ) AS OBJ_INDS,\n" +
	                        "  SYS.SYSINDEXES AS INDS,\n" +
	                        "  SYS.SYSCOLUMNS AS COLS\n" +
	                        "  WHERE\n" +
	                        "  TAB.ID = COLS.ID\n" +
	                        "  AND TAB.ID = OBJ_INDS.PID\n" +
	                        "  AND INDS.ID = OBJ_INDS.ID\n" +
	                        "  AND TAB.SCHID = USERS.ID\n" +
	                        "  AND SF_COL_IS_IDX_KEY(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID) = 1\n" +
	                        "  ORDER BY\n" +
	                        "  NON_UNIQUE ASC,\n" +
	                        "  INDEX_TYPE ASC,\n" +
	                        "  INDEX_NAME ASC", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectId));
	        Connection connection = this.getConnection(dataSourceInfo);
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableIndexSQL, false);
	        // Rows that share an INDEX_NAME go to DataHandler.combineDataByKey with COLUMN_NAME as
	        // the field to merge, so each index can appear once.
	        lstObjects = DataHandler.combineDataByKey(lstObjects,"INDEX_NAME","COLUMN_NAME");
	        return lstObjects;

	    }

	    private List<Map> getTableForeignKeys(Map dataSourceInfo, String tableName) throws Exception {
	        String schemaName = getSchemaName(dataSourceInfo);

	        // Subquery A pairs each 'R' constraint with the 'P' constraint it references and lists
	        // the referencing columns; B lists the primary-key columns. The left join keeps a
	        // foreign key even when no primary-key column matches, and the "Owner" alias holds the
	        // referencing table's name.
	        String selectTableColumnsSQL = String.format("select    DISTINCT     FK AS \"Name\" ,    FK_COL as \"Column Name\" ,    FK_TABLE as \"Owner\",    PK_TABLE as \"Ref Table\" ,    A.PK as \"Ref Object\",    B.PK_COL AS \"Ref Column\" ,    DELETE_RULE AS \"On Delete\"    FROM    (    SELECT      t1.owner AS FK_OWNER,      t1.table_name AS FK_TABLE,      t1.constraint_name AS FK ,      t3.column_name AS FK_COL ,      T2.OWNER AS PK_OWNER,      t2.table_name AS PK_TABLE,      t1.r_constraint_name AS PK ,      T1.DELETE_RULE AS DELETE_RULE    from      all_constraints t1,      all_constraints t2,      all_CONS_COLUMNS t3    where      t1.constraint_type = 'R'      and t2.constraint_type = 'P'      and t2.constraint_name = t1.r_constraint_name      and t3.constraint_name = t1.constraint_name          )          A    LEFT JOIN          (    SELECT      T1.constraint_name AS PK,      T2.column_name AS PK_COL    FROM      all_constraints T1,      all_CONS_COLUMNS T2    WHERE      T1.CONSTRAINT_TYPE = 'P'      AND T1.constraint_name = T2.constraint_name          )          B    ON    A.PK = B.PK    where    A.FK_OWNER = %s   and A.FK_TABLE = %s ", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(tableName)
	        );

	        Connection connection = getConnection(dataSourceInfo);
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
	        lstObjects = DataHandler.combineDataByKey(lstObjects, "Name", "COLUMN_NAME");
	        return lstObjects;
	    }

	    private List<Map> getTableUniqueKeys(Map dataSourceInfo, String tableName) throws Exception {
	        // Folds the per-column rows so each constraint name appears once with its columns
	        // merged by combineDataByKey.
	        List<Map> lstObjects = getTableUniqueKeysNotCombine(dataSourceInfo, tableName);
	        lstObjects = DataHandler.combineDataByKey(lstObjects, "Name", "Column");
	        return lstObjects;
	    }
	    
	    /**
	     * Returns one row per constraint column, for primary keys and unique keys only.
	     * getTableColumsForInfoQuery needs these uncombined rows to mark single columns.
	     */
	    private List<Map> getTableUniqueKeysNotCombine(Map dataSourceInfo, String tableName) throws Exception {
	        String schemaName = getSchemaName(dataSourceInfo);
	        // The CASE turns 'P' into 'PRIMARY KEY' and 'U' into 'UNIQUE KEY', the exact strings
	        // callers compare against. acc is joined on constraint name only.
	        String selectSQL = String.format(
	                "select\n" +
	                        "  distinct acs.constraint_name as \"Name\",\n" +
	                        "  acs.table_name as \"Owner\",\n" +
	                        "  acc.COLUMN_NAME as \"Column\",\n" +
	                        "  case\n" +
	                        "    acs.constraint_type\n" +
	                        "    when 'P' then 'PRIMARY KEY'\n" +
	                        "    when 'U' then 'UNIQUE KEY'\n" +
	                        "  end as \"Type\"\n" +
	                        "  from\n" +
	                        "  all_constraints acs\n" +
	                        "  inner join ALL_CONS_COLUMNS acc on acs.CONSTRAINT_NAME=acc.CONSTRAINT_NAME\n" +
	                        "  where\n" +
	                        "  acs.owner = %s \n" +
	                        "  and acs.table_name = %s \n" +
	                        "  and acs.constraint_type in ('P', 'U')", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(tableName));
	        Connection connection = getConnection(dataSourceInfo);
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
	        return lstObjects;
	    }

	    private List<Map> getViewColumns(Map dataSourceInfo, String objectId) throws Exception {
	        String schemaName = getSchemaName(dataSourceInfo);
	        String selectTableColumnsSQL = getSelectObjectColumnSQL(schemaName, objectId, DBObjectDataType.VIEW.getType());
	        Connection connection = getConnection(dataSourceInfo);
	        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
	        for (int i = 0; i < lstObjects.size(); i++) {
	            Map mapTemp = lstObjects.get(i);
	            String realColType = buildRealType((String)mapTemp.get("DATA_TYPE"), mapTemp.get("DATA_LENGTH"), mapTemp.get("DATA_PRECISION"), mapTemp.get("DATA_SCALE"));
	            mapTemp.put("DATA_TYPE", realColType);
	        }

	        return lstObjects;
	    }

	    /**
	     * Parameter rows are returned as queried, with TYPE_NAME and LENGTH kept apart;
	     * buildRealType is not applied.
	     */
	    private List<Map> getFunctionColumns(Map dataSourceInfo, String objectId) throws Exception {
	        String schemaName = getSchemaName(dataSourceInfo);
	        String selectTableColumnsSQL = getSelectObjectColumnSQL(schemaName, objectId, DBObjectDataType.FUNCTION.getType());
	        Connection connection = getConnection(dataSourceInfo);
	        return JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
	    }

	    private List<Map> getProcedureColumns(Map dataSourceInfo, String objectId) throws Exception {
	        String schemaName = getSchemaName(dataSourceInfo);
	        String selectTableColumnsSQL = getSelectObjectColumnSQL(schemaName, objectId, DBObjectDataType.PROCEDURE.getType());
	        Connection connection = getConnection(dataSourceInfo);
	        return JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
	    }

	    @Override
	    public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty) throws Exception {
	        Map result = new LinkedHashMap();

	        switch (dataType.toLowerCase()) {
	            case "table":
	                result = getTableAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
	                break;
	            case "view":
	                result = getViewAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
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

	    @Override
	    public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception {
	        String headerENValue = "";
	        switch (dataType.toLowerCase()) {
	            case "table":
	                headerENValue = "DDL";
	                break;
	            case "view":
	                headerENValue = "Definition";
	                break;
	            case "function":
	            case "procedure":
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
	    
	    @Override
	    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception {
	        //通过dbms_metadata.get_ddl获取对象的ddl
	        String schemaName = getSchemaName(dataSourceInfo);
	        // All three arguments are quoted string literals: the upper-cased type, the object
	        // name and the schema from dataSourceInfo.
	        String selectObjectDDLSQL = String.format("select dbms_metadata.get_ddl(%s, %s, %s) AS \"define\" from dual", SQLParse.formatSQLString(dataType.toUpperCase()), SQLParse.formatSQLString(objectName), SQLParse.formatSQLString(schemaName));
	        Connection connection = getConnection(dataSourceInfo);
	        String resultDDL = "";
	        try {
	            try {
	                List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
	                if (lstObjects.size() > 0) {
	                    // The "define" value is cast to Clob; a value of any other type throws
	                    // ClassCastException, which the catch wraps. No rows leave the empty
	                    // string.
	                    resultDDL = DataHandler.clobToString((Clob)lstObjects.get(0).get("define"));
	                } 
	                return resultDDL;
	            } catch (Exception ex) {
	                log.error("Get " + dataType + " ddl failed." + selectObjectDDLSQL); 
	                throw new RuntimeException(ex);
	            }
	        } catch (Throwable e) {
	            throw e;
	        } 
	    }

	    /**
	     * Fills at most one details section, picked by subtype without regard to case; an unknown
	     * or null subtype gives empty details. properties is added ahead of details only when
	     * isObjectProperty is set.
	     */
	    private Map getTableAllDetails(Map dataSourceInfo, String tableName, String subtype, boolean isObjectProperty) throws Exception {
	        Map<String, Object> mapTableDetails = new LinkedHashMap<String, Object>();
	        Map mapTableAllDetails = new LinkedHashMap();
	        if("Columns".equalsIgnoreCase(subtype)) {
	            mapTableDetails.put("Columns", getTableColumns(dataSourceInfo, tableName));
	        }else if("Constraint".equalsIgnoreCase(subtype)) {
	            mapTableDetails.put("Constraint", getTableUniqueKeys(dataSourceInfo, tableName));
	        }else if("Foreign Keys".equalsIgnoreCase(subtype)) {
	            mapTableDetails.put("Foreign Keys", getTableForeignKeys(dataSourceInfo, tableName));
	        }else if("Indexes".equalsIgnoreCase(subtype)) {
	            mapTableDetails.put("Indexes", getTableIndexes(dataSourceInfo, tableName));
	        }else if("DDL".equalsIgnoreCase(subtype)) {
	            // putAll merges the {"DDL": [...]} map from getObjectDDL, so the section key
	            // matches the subtype name.
	            mapTableDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.TABLE.getType(), tableName));
	        }
	        if(isObjectProperty) {
	            mapTableAllDetails.put("properties", getDMObjectProperties(dataSourceInfo, tableName, DBObjectDataType.TABLE.getType()));
	        }
	        mapTableAllDetails.put("details", mapTableDetails);
	        return mapTableAllDetails;
	    }

	    /**
	     * Works like getTableAllDetails but offers only Columns and Definition.
	     */
	    private Map getViewAllDetails(Map dataSourceInfo, String viewName, String subtype, boolean isObjectProperty) throws Exception {
	        Map<String, Object> mapViewDetails = new LinkedHashMap<String, Object>();
	        Map mapViewAllDetails = new LinkedHashMap();
	        if("Columns".equalsIgnoreCase(subtype)) {
	            mapViewDetails.put("Columns", getViewColumns(dataSourceInfo, viewName));
	        }else if("Definition".equalsIgnoreCase(subtype)) {
	            mapViewDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.VIEW.getType(), viewName));
	        }
	        if(isObjectProperty) {
	            mapViewAllDetails.put("properties", getDMObjectProperties(dataSourceInfo, viewName, DBObjectDataType.VIEW.getType()));
	        }
	        mapViewAllDetails.put("details", mapViewDetails);
	        return mapViewAllDetails;
	    }

	    private Map getFunctionAllDetails(Map dataSourceInfo, String funcName, String subtype, boolean isObjectProperty) throws Exception {
	        Map<String, Object> mapFuncDetails = new LinkedHashMap<String, Object>();
	        Map mapFuncAllDetails = new LinkedHashMap();
	        // Functions and procedures share the "Procedure parameters" and "Source" subtype names
	        // with getProcedureAllDetails.
	        if("Procedure parameters".equalsIgnoreCase(subtype)) {
	            mapFuncDetails.put("Procedure parameters", getFunctionColumns(dataSourceInfo, funcName));
	        }else if("Source".equalsIgnoreCase(subtype)) {
	            mapFuncDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.FUNCTION.getType(), funcName));
	        }
	        if(isObjectProperty) {
	            mapFuncAllDetails.put("properties", getDMObjectProperties(dataSourceInfo, funcName, DBObjectDataType.FUNCTION.getType()));
	        }
	        mapFuncAllDetails.put("details", mapFuncDetails);
	        return mapFuncAllDetails;
	    }

	    private Map getProcedureAllDetails(Map dataSourceInfo, String procName, String subtype, boolean isObjectProperty) throws Exception {
	        Map<String, Object> mapProcDetails = new LinkedHashMap<String, Object>();
	        Map mapProcAllDetails = new LinkedHashMap();
	        if("Procedure parameters".equalsIgnoreCase(subtype)) {
	            mapProcDetails.put("Procedure parameters", getProcedureColumns(dataSourceInfo, procName));
	        }else if("Source".equalsIgnoreCase(subtype)) {
	            mapProcDetails.putAll(getObjectDDL(dataSourceInfo, DBObjectDataType.PROCEDURE.getType(), procName));
	        }
	        if(isObjectProperty) {
	            mapProcAllDetails.put("properties", getDMObjectProperties(dataSourceInfo, procName, DBObjectDataType.PROCEDURE.getType()));
	        }
	        mapProcAllDetails.put("details", mapProcDetails);
	        return mapProcAllDetails;
	    }

	    @Override
	    public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum, Consumer<String> consumer) throws Exception {
	        String schemaName = this.getSchemaName(dataSourceInfo);
	        String sampleSQL = "";
	        // The where text is placed in parentheses, so an OR inside it cannot escape the row
	        // limit. Example: where "a=1 or b=2" and countNum 10 give "... where (a=1 or b=2) and
	        // rownum<=10".
	        if(DataHandler.isNotEmpty(where)){
	            //存在where条件
	            sampleSQL = "SELECT * from " + formatObject(schemaName) + "." + formatObject(tableName) + " where (" + where + ") and rownum<=" + countNum;
	        }else {
	            //不存在where条件
	            sampleSQL = "SELECT * from " + formatObject(schemaName) + "." + formatObject(tableName) + " where rownum<=" + countNum;
	        }
	        if(consumer != null) {
	            consumer.accept(sampleSQL);
	        }
	        JSONObject result = getSampleDataInfo(dataSourceInfo, sampleSQL, countNum, tableName);
	        return result;
	    }

	    @Override
	    public String getTablePrimaryColumnsSQL(Map dataSourceInfo, String objectName) throws Exception {
	        String schemaName = this.getSchemaName(dataSourceInfo);
	        String selectPrimarySQL = String.format(
	                "select\n" +
	                        "  acs.constraint_name as \"Name\",\n" +
	                        "  acs.table_name as \"Owner\",\n" +
	                        "  acc.COLUMN_NAME as \"COLUMN_NAME\",\n" +
	                        "  acs.constraint_type as \"Type\" \n" +
	                        "  from\n" +
	                        "  all_constraints acs\n" +
	                        "  inner join ALL_CONS_COLUMNS acc on acs.CONSTRAINT_NAME=acc.CONSTRAINT_NAME\n" +
	                        "  where\n" +
	                        "  acs.owner = %s \n" +
	                        "  and acs.table_name = %s \n" +
	                        "  and acs.constraint_type in ('P')", SQLParse.formatSQLString(schemaName), SQLParse.formatSQLString(objectName));

	        return selectPrimarySQL;
	    }

	    @Override
	    public Map getObjectGenerateSql(Map dataSourceInfo, String dbName, String schemaName, String dataType, String objectName, String option, Boolean withComment) throws Exception {
	        Map generateSQLResult = new HashMap();
	        // Dispatches on the lower-cased option. Only "ddl" uses dataType, and it reads the
	        // schema from dataSourceInfo through getDDLString rather than from the schemaName
	        // parameter.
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
	    public Integer getColumnSubType(String checkType) {
	        return DMDataType.getColumnSubType(checkType);
	    }

	    @Override
	    public Object getValueByType(ResultSet resultSet, int i, Map<Integer, Integer> mapColumnType, Map<Integer, Integer> mapColumnSubType, int exportType) throws SQLException {
	        Object tempObj = null;
	        Integer numType = mapColumnType.get(i);
	        Integer numSubType = mapColumnSubType.get(i);
	        // Switching on the Integer unboxes it, so a column with no type code throws
	        // NullPointerException; numSubType is unboxed only in the code 6 branch.
	        switch (numType) {
	            case 2:
	                tempObj = handleDecimal(resultSet, i);
	                break;
	            case 4:
	                // getLong returns 0 for SQL NULL, so getObject is checked first to keep NULL
	                // as null.
	                if (null != resultSet.getObject(i)) {
	                    tempObj = resultSet.getLong(i);
	                }
	                break;
	            case 6:
	                if (numSubType.intValue() == 602) {
	                    tempObj = DataHandler.getLongTextByString(resultSet, i, exportType);
	                }else{
	                    String checkType = resultSet.getMetaData().getColumnTypeName(i);
	                    tempObj = "[" + checkType + "]";
	                }
	                break;
	            case 7:
	                //gis
	                tempObj = resultSet.getObject(i);
	                //这里对达梦数据库的gis进行处理，处理成显示wkt字符串
	                tempObj = handleGisColumn(tempObj);
	                break;
	            default:
	                tempObj = resultSet.getString(i);
	        }
	        return tempObj;
	    }

	    @Override
	    public Object getInsertValueByType(ResultSet resultSet, int i, Map<Integer, Integer> mapColumnType, Map<Integer, Integer> mapColumnSubType) throws SQLException {
	        Object tempObj = null;
	        Integer numType = mapColumnType.get(i);
	        Integer numSubType = mapColumnSubType.get(i);
	        String tempString = null;
	        switch (numType) {
	            case 2:
	                tempObj = handleDecimal(resultSet, i);
	                break;
	            case 3:
	                tempObj = resultSet.getString(i);
	                if (null != tempObj) {
	                    //如果是getObject的话，是输出的规范时间字符串，如果是getString，则是输出正常时间格式，如果后续显示有问题，还是需要使用getObject
	                    if (numSubType.intValue() == 301 || numSubType.intValue() == 304) {
	                        tempObj = "'" + tempObj + "'";
	                    }else if (numSubType.intValue() == 302 || numSubType.intValue() == 303 || numSubType.intValue() == 305 || numSubType.intValue() == 306 || numSubType.intValue() == 307) {
	                        tempObj = "'" + tempObj + "'";
	                    }else{
	                        tempObj = resultSet.getString(i);
	                    }
	                }
	                break;
	            case 4:
	                if (null != resultSet.getObject(i)) {
	                    tempObj = resultSet.getLong(i);
	                }
	                break;
	            case 6:
	                if (numSubType.intValue() == 602) {
	                    // The long text is always read with export type 1 here, whatever the
	                    // caller uses for display.
	                    tempString = DataHandler.getLongTextByString(resultSet, i, 1);
	                    if (null != tempString) {
	                        tempObj = "'" + formatInsertString(tempString) + "'";
	                    } 
	                }else{
	                    String checkType = resultSet.getMetaData().getColumnTypeName(i);
	                    tempObj = "[" + checkType + "]";
	                }
	                break;
	            case 7:
	                //gis
	                tempObj = resultSet.getObject(i);
	                //这里对达梦数据库的gis进行处理，处理成显示wkt字符串
	                tempObj = handleGisColumn(tempObj);
	                break;
	            default:
	                tempString = resultSet.getString(i);
	                if (null != tempString) {
	                    tempObj = "'" + formatInsertString(tempString) + "'";
	                }
	        }
	        return tempObj;
	    }

	    @Override
	    public Integer getColumnType(String checkType) {
	        return DMDataType.getColumnType(checkType);
	    }

	    @Override
	    public void generateColumnData(PreparedStatement preparedStatement, Integer columnType, String columnRealType, int index, int rowNumber, int totalNumber, long minValue, long maxValue) throws Exception {
	        switch (columnType) {
	            case 1:
	                preparedStatement.setString(index, generateCharString(columnRealType));
	                break;
	            case 2:
	                // The generated value is bound as a float, so larger magnitudes lose precision
	                // compared with a double.
	                preparedStatement.setFloat(index, generateFloatData(columnRealType, rowNumber, totalNumber, minValue, maxValue));
	                break;
	            case 3:
	                int intSubType = DMDataType.getColumnSubType(columnRealType);
	                // A single time in milliseconds feeds every date, time and timestamp subtype;
	                // each java.sql wrapper keeps only the part its SQL type holds.
	                long nowTime = generateDateData();
	                if (intSubType == 301) {
	                    preparedStatement.setDate(index, new java.sql.Date(nowTime));
	                } else if (intSubType == 302) {
	                    preparedStatement.setTime(index, new java.sql.Time(nowTime));
	                } else if (intSubType == 303) {
	                    preparedStatement.setTimestamp(index, new java.sql.Timestamp(nowTime));
	                } else if (intSubType == 304) {
	                    preparedStatement.setDate(index, new java.sql.Date(nowTime));
	                } else if (intSubType == 305) {
	                    preparedStatement.setTime(index, new java.sql.Time(nowTime));
	                } else if (intSubType == 306) {
	                    preparedStatement.setTimestamp(index, new java.sql.Timestamp(nowTime));
	                } else if (intSubType == 307) {
	                    preparedStatement.setTimestamp(index, new java.sql.Timestamp(nowTime));
	                } else if (intSubType >= 308 && intSubType <= 313) {
	                    preparedStatement.setObject(index, null);
	                } else {
	                    preparedStatement.setObject(index, null);
	                }
	                break;
	            case 4:
	                int intSubType1 = DMDataType.getColumnSubType(columnRealType);
	                if (intSubType1 == 406) {
	                    // Random.nextInt(127) gives 0 to 126 and nextInt(32767) gives 0 to 32766,
	                    // so these values fit the byte and short ranges.
	                    preparedStatement.setShort(index, (short) rng.nextInt(127));
	                } else if (intSubType1 == 407) {
	                    preparedStatement.setShort(index, (short) rng.nextInt(32767));
	                } else {
	                    preparedStatement.setLong(index, generateIntegerData(rowNumber, totalNumber, minValue, maxValue));
	                }
	                break;
	            case 5:
	                preparedStatement.setObject(index, null);
	                break;
	            case 6:
	                int intSubType3 = DMDataType.getColumnSubType(columnRealType);
	                if (intSubType3 == 601) {
	                    // getRandomBytes(4) is used as a String here: getBytes encodes it with the
	                    // platform default charset and toCharArray feeds the Clob.
	                    preparedStatement.setBytes(index , CharacterUtil.getRandomBytes(4).getBytes());
	                } else if (intSubType3 == 602) {
	                    preparedStatement.setString(index, generateCharString(columnRealType));
	                } else if (intSubType3 == 606) {
	                    preparedStatement.setBlob( index, new SerialBlob(CharacterUtil.getRandomBytes(4).getBytes()));
	                } else if (intSubType3 == 607) {
	                    preparedStatement.setClob(index, new SerialClob(CharacterUtil.getRandomBytes(4).toCharArray()));
	                } else if (intSubType3 == 609) {
	                    preparedStatement.setByte( index, (byte) rng.nextInt(127));
	                } else {
	                    preparedStatement.setObject(index, null);
	                }
	                break;
	            case 8:
	                int intSubType4 = DMDataType.getColumnSubType(columnRealType);
	                if (intSubType4 == 801) {
	                    // Subtype 801 takes a random value built from the type text; other code 8
	                    // subtypes bind NULL.
	                    preparedStatement.setObject(index, CharacterUtil.getRandomBit(columnRealType));
	                } else {
	                    preparedStatement.setObject(index, null);
	                }
	                break;
	            default:
	                preparedStatement.setObject(index, null);
	        }
	    }

	    @Override
	    public void importData(PreparedStatement ps, Integer columnType, String columnRealType, int parameterIndex, String data) throws Exception {
	        switch (columnType) {
	            case 1:
	                ps.setString(parameterIndex, data);
	                break;
	            case 2:
	                if(StringUtils.isBlank(data)) {
	                    ps.setObject(parameterIndex, null);
	                    break;
	                }
	                double f = Double.parseDouble(data);
	                ps.setDouble(parameterIndex, f);
	                break;
	            case 3:
	                int intSubType3 = DMDataType.getColumnSubType(columnRealType);
	                // Parsing goes by subtype. Date.valueOf wants yyyy-[m]m-[d]d, Time.valueOf
	                // wants hh:mm:ss, and Timestamp.valueOf wants yyyy-[m]m-[d]d hh:mm:ss[.f...].
	                try{
	                    if (data == null) {
	                        ps.setObject(parameterIndex, null);
	                    }else if (intSubType3 == 301) {
	                        ps.setDate(parameterIndex, Date.valueOf(data));
	                    } else if (intSubType3 == 302) {
	                        ps.setTime(parameterIndex, Time.valueOf(data));
	                    } else if (intSubType3 == 303) {
	                        ps.setTimestamp(parameterIndex, Timestamp.valueOf(data));
	                    } else if (intSubType3 == 304) {
	                        ps.setDate(parameterIndex, Date.valueOf(data));
	                    } else if (intSubType3 == 305) {
	                        ps.setTime(parameterIndex, Time.valueOf(data));
	                    } else if (intSubType3 == 306) {
	                        ps.setTimestamp(parameterIndex, Timestamp.valueOf(data));
	                    } else if (intSubType3 == 307) {
	                        ps.setTimestamp(parameterIndex, Timestamp.valueOf(data));
	                    } else if (intSubType3 >= 308 && intSubType3 <= 313) {
	                        ps.setObject(parameterIndex, data);
	                    } else {
	                        ps.setObject(parameterIndex, data);
	                    }
	                }catch(SQLException | IllegalArgumentException e){
	                    ps.setObject(parameterIndex, data);
	                }
	                break;
	            case 4:
	                if(StringUtils.isBlank(data)) {
	                    ps.setObject(parameterIndex, null);
	                    break;
	                }
	                // parseLong accepts integers only, so text such as "12.0" throws.
	                long l = Long.parseLong(data);
	                ps.setLong(parameterIndex, l);
	                break;
	            case 5:
	                ps.setObject(parameterIndex, null);
	                break;
	            case 6:
	                int intSubType1 = DMDataType.getColumnSubType(columnRealType);

	                // Subtypes 601, 606 and 607 read data directly, so data must not be null for
	                // them; bytes come from the platform default charset.
	                if (intSubType1 == 601) {
	                    ps.setBytes( parameterIndex, data.getBytes());
	                } else if (intSubType1 == 602) {
	                    ps.setString(parameterIndex, data);
	                } else if (intSubType1 == 606) {
	                    ps.setBlob( parameterIndex, new SerialBlob(data.getBytes()));
	                } else if (intSubType1 == 607) {
	                    ps.setClob(parameterIndex, new SerialClob(data.toCharArray()));
	                } else {
	                    ps.setObject(parameterIndex, null);
	                }
	                break;
	            default:
	                // Codes without a branch pass the raw string, or null, to setObject for the
	                // driver to convert.
	                ps.setObject(parameterIndex, data);
	        }
	    }

	    /**
	     * 处理达梦gis类型的字段，如果是gis类型，返回一个wkt字符串
	     */
	    private String handleGisColumn(Object object){
	        String gisValue = "";
	        if(object == null){
	            return gisValue;
	        }
	        // A non-null value that is not a Struct returns the empty string, as null does.
	        if (object instanceof Struct) {
	            Struct struct = (Struct) object;
	            try {
	                // The attributes are read in a fixed order: an Integer, then a Blob holding
	                // WKB, then an Integer. Only the Blob is used to build the text.
	                Object[] attrs = struct.getAttributes();
	                int srid = (Integer) attrs[0];
	                Blob b = (Blob) attrs[1];
	                int dimensionNum = (Integer) attrs[2];
	                //先将blob的binary数据转换成Geometry对应的类
	                WKBReader reader = new WKBReader();
	                // Blob positions start at 1, and the length is cast to int, so the whole value
	                // is read into a single array.
	                Geometry geometry = reader.read(b.getBytes(1, (int)(b.length())));
	                //转换成wkt字符串
	                gisValue = geometry.toString();
	            } catch (Exception e) {
	                // Any failure in casting, reading or parsing is logged, and the empty string
	                // is returned.
	                log.error("handleGisColumn error, errorMessage: {}", e.getMessage());
	            }
	        }
	        return gisValue;
	    }

	    @Override
	    public List<String> splitBatchSQLs(String inputBatchSQLs) {
	        // Statements are split with the "oracle" dialect rules of splitSQLStatementsByDBType.
	        return this.splitSQLStatementsByDBType(inputBatchSQLs, "oracle");
	    }

	    @Override
	    public String optimizeSQL(String query, Integer size, String dbVersion) {
	        query = DataHandler.formatSql(query);
	        String limitSql = query;
	        String judge = query.replaceAll("\n", " ").replaceAll("\t", " ").replaceAll("\r", " ").toLowerCase();//只要包含有fetch first的就不进行添加
	        int lastLimit = judge.lastIndexOf(" fetch first ");
	        if (lastLimit != -1) {
	            // lastLimit + 6 skips " fetch" and keeps the text from the space before "first".
	            String subSql = judge.substring(lastLimit + 6, query.length());
	            subSql = subSql.trim();
	            // Example: "select * from (select a from t fetch first 5 rows only) x" leaves a
	            // tail with ")" but no "(", so that fetch sits inside a subquery and the limit is
	            // still added. "select a from t fetch first 5 rows only" is returned unchanged.
	            if (subSql.contains(")") && !subSql.contains("(")) {
	                //表示是子查询的sql，排除
	                limitSql = query + " FETCH FIRST " + size + " ROWS ONLY";
	            }
	        }else{
	            limitSql = query + " FETCH FIRST " + size + " ROWS ONLY";
	        }

	        return limitSql;
	    }

	    @Override
	    public List<String> getSQLTables(String inputSQLs) {
	        List<String> lstTables = new ArrayList<String>();
	        try {
	            List<SQLStatement> stmtList = SQLUtils.parseStatements(inputSQLs, "dm");
	            // One visitor is shared by all statements, so getTables returns every name
	            // recorded so far, not only those of the current statement.
	            OracleSchemaStatVisitor visitor = new OracleSchemaStatVisitor();
	            for (int i = 0; i < stmtList.size(); i++) {
	                SQLStatement stmt = stmtList.get(i);
	                stmt.accept(visitor);
	                Map<TableStat.Name, TableStat> tables = visitor.getTables();
	                if(tables == null || tables.isEmpty()) {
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

	    @Override
	    public String parseRealTableName(String tableName, String dbName, String schemaName) {
	        if(DataHandler.isEmpty(tableName)) {
	            return tableName;
	        }
	        //这里可以完成表名称的还原工作，例如将"test"."mcdebugger_process_usewindow"转正mcdebugger_process_usewindow
	        String[] splitTableInfo = tableName.split("\\.");
	        String tempTableName = "";
	        String splitChar = "\"";
	        // A name with three or more dot-separated parts matches no branch, so the result is
	        // the empty string.
	        if(splitTableInfo.length == 1) {
	            tempTableName = tableName;
	        }else if(splitTableInfo.length == 2) {
	            //原始表名可能是"test"."mcdebugger_process_usewindow"
	            String tempDBName = splitTableInfo[0];
	            if(tempDBName.startsWith(splitChar)) {
	                //表示是带有"等特殊字符的
	                String parseDBName = DataHandler.removeLastCharacter(DataHandler.removeFirstCharacter(tempDBName, splitChar), splitChar);
	                // A qualifier that differs from schemaName also leaves the empty string.
	                // Example: 'sales.orders' with schemaName "SALES" gives "ORDERS", but with
	                // schemaName "sales" it gives "".
	                if(parseDBName.equals(schemaName)) {
	                    tempTableName = splitTableInfo[1];
	                }
	            }else{
	                tempDBName = tempDBName.toUpperCase();
	                if(tempDBName.equals(schemaName)) {
	                    tempTableName = splitTableInfo[1];
	                }
	            }
	        }
	        if(tempTableName.startsWith(splitChar)) {
	            tempTableName = DataHandler.removeLastCharacter(DataHandler.removeFirstCharacter(tempTableName, splitChar), splitChar);
	        }else {
	            // Upper-casing an unquoted table name matches how the unquoted qualifier was
	            // compared above.
	            tempTableName = tempTableName.toUpperCase();
	        }
	        return tempTableName;
	    }

	    @Override
	    public List<Map> getUserInfoList(Map datasourceInfo) {
	        try{
	            Connection connection = getConnection(datasourceInfo);
	            return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT * FROM \"ALL_USERS\";", true);
	        }catch(Exception e){
	            throw new RuntimeException(e);
	        }
	    }

	    @Override
	    public List<Map> getSessions(Map datasourceInfo) {
	        try{
	            Connection connection = getConnection(datasourceInfo);
	            // Returns one row per session from V$SESSIONS with the selected columns only.
	            return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT SESS_ID, SQL_TEXT, STATE, CURR_SCH, USER_NAME, TRX_ID, CREATE_TIME, CLNT_HOST, CLNT_IP, OSNAME FROM V$SESSIONS", true);
	        }catch(Exception e){
	            throw new RuntimeException(e);
	        }
	    }

	    @Override
	    public List<Map> getLocks(Map datasourceInfo) {
	        try{
	            Connection connection = getConnection(datasourceInfo);
	            return JDBCExecutor.executeQuerySQL_internal(connection, "SELECT * FROM V$LOCK", true);
	        }catch(Exception e){
	            throw new RuntimeException(e);
	        }
	    }

	    @Override
	    public String getSimpleTable(String schema, String tableName) {
	        return "\"" + schema + "\"" + "." + "\"" + tableName + "\"";
	    }

	}
