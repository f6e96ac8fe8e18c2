package com.mc.datasource.sqlite;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.datasource.BaseJDBCConnection;
import com.mc.datasource.DBObjectDataType;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.datasource.JdbcDriverClassEnum;
import com.mc.datasource.annotation.DatasourceType;
import com.mc.utils.ClassLoaderManager;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the class for basic connection of sqlite
 */
@DatasourceType("sqlite")
public class SQLiteJDBCConnection extends BaseJDBCConnection implements JDBCConnectionI {
    private static final Logger log = LoggerFactory.getLogger(SQLiteJDBCConnection.class);

    /**
     * Prefixed to the conn_path entry to form the driver URL.
     */
    private static final String SQLITE_URL_PREFIX = "jdbc:sqlite:";

    /**
     * A single generator serves every random short that generateColumnData binds through this
     * connection object.
     */
    private final Random rng = new Random();

    @Override
    public Pair<String, Properties> buildJdbcUrlAndProp(String jdbcString, Map<String, String> defaultMap, Map<String, String> connPropertieMap, Map<String, String> driverPropertieMap) {
        return null;
    }

    /**
     * Requires a conn_path entry, since a missing entry makes toString throw NullPointerException.
     * A conn_path of data/app.db gives the URL jdbc:sqlite:data/app.db.
     */
    private String getSQLiteURL(Map dataSourceInfo) {
        return SQLITE_URL_PREFIX + dataSourceInfo.get("conn_path").toString();
    }

    // doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Instantiates the driver class from the jar that ClassLoaderManager loads and calls connect
     * on it directly, so the connection does not come from a pool and DriverManager is not
     * involved. A blank select_version falls back to the default SQLite driver version.
     * select_class must be present, or toString throws NullPointerException.
     */
    @Override
    public Connection getConnectionNotConnPool(Map dataSourceInfo) throws Exception {
        String url = this.getSQLiteURL(dataSourceInfo);
        Properties properties = new Properties();
        String selectVersion = (String) dataSourceInfo.get("select_version");
        if (StringUtils.isBlank(selectVersion)) {
            selectVersion = JdbcDriverClassEnum.SQLITE.getDriverVersion();
        }
        String selectClass = dataSourceInfo.get("select_class").toString();
        // Requests write-ahead-log journaling through the properties handed to driver.connect.
        properties.setProperty(("journal_mode"), "WAL");
        ClassLoader classLoader = ClassLoaderManager.loadDriverJar(JdbcDriverClassEnum.SQLITE.getType(), selectVersion);
        // newInstance runs the class's no-argument constructor. The cast fails with
        // ClassCastException if the loaded class does not implement java.sql.Driver.
        Driver driver = (Driver)classLoader.loadClass(selectClass).newInstance();
        Connection conn = driver.connect(url, properties);
        return conn;
    }

    /**
     * Reshapes the renamed rows from getTableColumns into the info-query form: the name, the name
     * passed through convertTableShow, the type, and empty description fields. A row with Column
     * Name id and PK 1 yields colName id and colKey key. A row with PK 0 gets no colKey entry at
     * all.
     */
    @Override
    public List getTableColumsForInfoQuery(Map dataSourceInfo, String tableName, String dataType) throws Exception {
        List<Map> valueList = this.getTableColumns(dataSourceInfo, tableName);
        List resultList = new ArrayList<>();
        for (Map value : valueList) {
            Map map = new HashMap<>();
            map.put("colName", value.get("Column Name").toString());
            map.put("quoteColName", this.convertTableShow(value.get("Column Name").toString()));
            map.put("colType", value.get("Data Type"));
            map.put("description", "");
            map.put("colDesp", "");
            Object tempKey = value.get("PK");
            if ((tempKey != null) && (tempKey.toString().equals("1"))) {
                map.put("colKey", "key");
            }
            map.put("tableName", tableName);
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * Returns table or view names from sqlite_master, sorted by name. Any other dataType, compared
     * case-insensitively, returns an empty list without opening a connection. A query failure is
     * logged with its SQL and rethrown wrapped in RuntimeException.
     */
    @Override
    public List<String> getObjects(Map dataSourceInfo, String dataType) throws Exception {
        List<String> mapObjectList = new ArrayList<>();
        String selectSQL = "";
        switch (dataType.toLowerCase()) {
            case "table":
                selectSQL = "SELECT name as object_name FROM sqlite_master WHERE type='table' ORDER BY name";
                break;
            case "view":
                selectSQL = "SELECT name as object_name FROM sqlite_master WHERE type='view' ORDER BY name";
                break;
            default:
                return mapObjectList;
        }
        Connection connection = null;
        try {
            connection = this.getConnection(dataSourceInfo);
            // Rows come back as maps keyed by column label, which is why the query aliases name to
            // object_name.
            List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectSQL, false);
            for (int i = 0; i < lstObjects.size(); i++) {
                mapObjectList.add((String) lstObjects.get(i).get("object_name"));
            }
            return mapObjectList;
        } catch (Exception ex) {
            log.error("Get " + dataType + " list failed." + selectSQL);
            throw new RuntimeException(ex);
        }
    }

    /**
     * No query is run, so the map holds exactly the name and type it is given, in that insertion
     * order.
     */
    private Map<String, Object> getSQLiteObjectProperties(String objectName, String dataType) throws Exception {
        Map<String, Object> propertiesMap = new LinkedHashMap<>();
        propertiesMap.put("table_name", objectName);
        propertiesMap.put("table_type", dataType);
        return propertiesMap;
    }

    //auto add en column name
    private List<Map> getTableColumnsMeta(Map dataSourceInfo, String objectId, String[] enArray) throws Exception {
        List<Map> resultMap = null;
        // The name is passed as a quoted string argument with single quotes doubled, so a table
        // named it's is sent as 'it''s'.
        String selectTableColumnsSQL = "PRAGMA  table_info(" + "'" + escapeLiteral(objectId) + "')";
        Connection connection = null;
        try {
            connection = this.getConnection(dataSourceInfo);
            resultMap = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
            for (int i = 0; i < resultMap.size(); i++) {
                // remove returns the old value, so each put moves the value under its new key and
                // the original key disappears from the row.
                resultMap.get(i).put(enArray[0], resultMap.get(i).remove("cid"));
                resultMap.get(i).put(enArray[1], resultMap.get(i).remove("name"));
                resultMap.get(i).put(enArray[2], resultMap.get(i).remove("type"));
                resultMap.get(i).put(enArray[3], "1".equals(resultMap.get(i).remove("notnull").toString()) ? "YES" : "NO");
                resultMap.get(i).put(enArray[4], resultMap.get(i).remove("dflt_value"));
                resultMap.get(i).put(enArray[5], resultMap.get(i).remove("pk"));
            }
            return resultMap;
        } catch (Exception ex) {
            log.error("Get index columns failed." + selectTableColumnsSQL);
            throw new RuntimeException(ex);
        }
    }

    private List<Map> getTableColumnsSimple(Map dataSourceInfo, String tableName) throws Exception {
        List<Map> list = new ArrayList<>();
        List<Map> resultMap = null;
        String selectTableColumnsSQL = "PRAGMA  table_info(" + "'" + escapeLiteral(tableName) + "')";
        Connection connection = null;
        try {
            connection = this.getConnection(dataSourceInfo);
            resultMap = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
            for (int i = 0; i < resultMap.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("a", resultMap.get(i).remove("name"));
                map.put("b", resultMap.get(i).remove("type"));
                list.add(map);
            }
            return list;
        } catch (Exception ex) {
            log.error("Get index columns failed." + selectTableColumnsSQL);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Gathers table and view names plus a column list per object for SQL completion. All column
     * lookups share one try block, so the first failing object stops the remaining lookups. The
     * error is logged, and the names and whatever columns were already gathered are still
     * returned.
     */
    @Override
    public Map<String, Object> getDBAllForSqlTips(Map dataSourceInfo) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        List<String> tableList = this.getObjectsAnyway(dataSourceInfo, "table");
        List<String> viewList = this.getObjectsAnyway(dataSourceInfo, "view");
        Map<String, Object> columnsForTable = new HashMap<>();
        Map<String, Object> columnsForView = new HashMap<>();
        try {
            // A null or empty name list just leaves the matching column map empty.
            if ((tableList != null) && (!tableList.isEmpty())) {
                for (String tableName : tableList) {
                    List tableInformation = this.getTableColumnsSimple(dataSourceInfo, tableName);
                    columnsForTable.put(tableName, tableInformation);
                }
            }
            if ((viewList != null) && (!viewList.isEmpty())) {
                for (String viewName : viewList) {
                    List viewInformation = this.getTableColumnsSimple(dataSourceInfo, viewName);
                    columnsForView.put(viewName, viewInformation);
                }
            }
        } catch (Exception ex) {
            log.error("getColumnsAnyway error, datasourceInfo is: {}, error message is: {}", dataSourceInfo.toString(), ex.getMessage());
        }
        map.put("table_column", columnsForTable);
        map.put("view_column", columnsForView);
        map.put("table", tableList);
        map.put("view", viewList);
        return map;
    }

    /**
     * Methods in this class read the keys Column Name, Data Type and PK from these rows, so those
     * names must appear among SQLiteCommon.TABLE_COLUMN_HEADER_EN.
     */
    @Override
    public List<Map> getTableColumns(Map dataSourceInfo, String objectId) throws Exception {
        return this.getTableColumnsMeta(dataSourceInfo, objectId, SQLiteCommon.TABLE_COLUMN_HEADER_EN);
    }

    /**
     * get table columns
     */
    @Override
    public Map<String, String> column2TypeMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        String selectTableColumnsSQL = "PRAGMA  table_info(" + "'" + escapeLiteral(tableName) + "')";
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
        for (Map lstObject : lstObjects) {
            map.put((String) lstObject.get("name"), (String) lstObject.get("type"));
        }
        return map;
    }

    /**
     * get table columns
     */
    @Override
    public Map<String, Map> column2ObjectMap(Map dataSourceInfo, Connection connection, String dbName, String schemaName, String tableName, boolean isClosed) throws Exception {
        Map<String, Map> map = new LinkedHashMap<>();
        String selectTableColumnsSQL = "PRAGMA  table_info(" + "'" + escapeLiteral(tableName) + "')";
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectTableColumnsSQL, false);
        for (Map lstObject : lstObjects) {
            map.put((String) lstObject.get("name"), lstObject);
        }
        return map;
    }

    /**
     * No query is run, so a table that does not exist still gets an entry holding its name and the
     * type table.
     */
    @Override
    public Map<String, Map> tableProperty2objectMap(Map dataSourceInfo, String tableName) throws Exception {
        Map<String, Map> map = new LinkedHashMap<>();
        Map<String, Object> tableProperty = this.getSQLiteObjectProperties(tableName, "table");
        map.put(tableName, tableProperty);
        return map;
    }

    /**
     * Dispatches on dataType case-insensitively. Anything other than table or view returns an
     * empty map instead of throwing.
     */
    @Override
    public Map getObjectAllDetails(Map dataSourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty) throws Exception {
        Map result = new LinkedHashMap<>();
        switch (dataType.toLowerCase()) {
            case "table":
                result = getTableAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            case "view":
                result = getViewAllDetails(dataSourceInfo, objectName, subtype, isObjectProperty);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The result has keys properties and details. details holds either a Columns list or the DDL
     * entries, chosen by subtype compared case-insensitively, and stays empty for any other
     * subtype. properties is added only when isObjectProperty is true, and it then comes first in
     * iteration order.
     */
    private Map getTableAllDetails(Map dataSourceInfo, String tableName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapTableDetails = new LinkedHashMap<>();
        Map mapTableAllDetails = new LinkedHashMap<>();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapTableDetails.put("Columns", this.getTableColumns(dataSourceInfo, tableName));
        } else if ("DDL".equalsIgnoreCase(subtype)) {
            mapTableDetails.putAll(this.getObjectDDL(dataSourceInfo, DBObjectDataType.TABLE.getType(), tableName));
        }
        if (isObjectProperty) {
            mapTableAllDetails.put("properties", getSQLiteObjectProperties(tableName, DBObjectDataType.TABLE.getType()));
        }
        mapTableAllDetails.put("details", mapTableDetails);
        return mapTableAllDetails;
    }

    private Map getViewAllDetails(Map dataSourceInfo, String viewName, String subtype, boolean isObjectProperty) throws Exception {
        Map<String, Object> mapViewDetails = new LinkedHashMap<>();
        Map mapViewAllDetails = new LinkedHashMap<>();
        if ("Columns".equalsIgnoreCase(subtype)) {
            mapViewDetails.put("Columns", this.getTableColumns(dataSourceInfo, viewName));
        } else if ("DDL".equalsIgnoreCase(subtype)) {
            mapViewDetails.putAll(this.getObjectDDL(dataSourceInfo, DBObjectDataType.VIEW.getType(), viewName));
        }
        if (isObjectProperty) {
            mapViewAllDetails.put("properties", getSQLiteObjectProperties(viewName, DBObjectDataType.VIEW.getType()));
        }
        mapViewAllDetails.put("details", mapViewDetails);
        return mapViewAllDetails;
    }

    /**
     * Returns {DDL: [{DDL: text}]}, a one-row list, so the DDL has the same tabular shape as the
     * other detail lists. Types other than table and view, in any letter case, throw
     * IllegalArgumentException.
     */
    @Override
    public Map getObjectDDL(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        String headerENValue = "";
        switch (dataType.toLowerCase()) {
            case "table":
            case "view":
                headerENValue = "DDL";
                Map mapObjectDDL = new LinkedHashMap<>();
                Map<String, String> createObject = new HashMap<>();
                createObject.put(headerENValue, getDDLString(dataSourceInfo, dataType, objectName));
                mapObjectDDL.put(headerENValue, Arrays.asList(createObject));
                return mapObjectDDL;
            default:
                throw new IllegalArgumentException("the data type is illegal:" + dataType);
        }
    }

    /**
     * Searches both sqlite_master and sqlite_temp_master, so temporary tables and views are found
     * too. Rows must match on type, tbl_name and name, with every value passed through
     * escapeLiteral.
     */
    @Override
    public String getDDLString(Map dataSourceInfo, String dataType, String objectName) throws Exception {
        String selectObjectDDLSQL = "SELECT "
                + "sql"
                + " FROM "
                + "sqlite_master"
                + " WHERE "
                + "type"
                + "='"
                + escapeLiteral(dataType)
                + "' AND "
                + "tbl_name"
                + "='"
                + escapeLiteral(objectName)
                + "' AND "
                + "name"
                + "='"
                + escapeLiteral(objectName)
                + "' UNION ALL "
                + " SELECT "
                + "sql"
                + " FROM "
                + "sqlite_temp_master "
                + " WHERE "
                + "type"
                + "='"
                + escapeLiteral(dataType)
                + "' AND "
                + "tbl_name"
                + "='"
                + escapeLiteral(objectName)
                + "' AND "
                + "name"
                + "='"
                + escapeLiteral(objectName)
                + "'";
        Connection connection = this.getConnection(dataSourceInfo);
        List<Map> lstObjects = JDBCExecutor.executeQuerySQL_internal(connection, selectObjectDDLSQL, false);
        String resultDDL = "";
        // Only the first matching row's stored create statement is used. When nothing matches, the
        // result stays the empty string.
        if (lstObjects.size() > 0) {
            resultDDL = (String) lstObjects.get(0).get("sql");
        }
        return resultDDL;
    }

    /**
     * Builds a LIMIT query over the formatted table name and appends the caller's where text
     * unchanged when DataHandler reports it non-empty. With countNum 10 and no filter, the text is
     * SELECT * from <formatted name> limit 10. A non-null consumer receives this exact SQL before
     * getSampleDataInfo runs it.
     */
    @Override
    public JSONObject getSampleData(Map dataSourceInfo, String tableName, String where, Integer countNum, Consumer<String> consumer) throws Exception {
        String sampleSQL = "";
        if (DataHandler.isNotEmpty(where)) {
            sampleSQL = "SELECT * from " + this.formatObject(tableName) + " where " + where + " limit " + countNum;
        } else {
            sampleSQL = "SELECT * from " + this.formatObject(tableName) + " limit " + countNum;
        }
        if (consumer != null) {
            consumer.accept(sampleSQL);
        }
        return getSampleDataInfo(dataSourceInfo, sampleSQL, countNum, tableName);
    }

    /**
     * Dispatches on option case-insensitively to the insert, delete, select, update or DDL
     * generator. It returns a one-entry map keyed by that option in lowercase, and any other
     * option throws IllegalArgumentException.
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

    @Override
    public String getTablePrimaryColumnsSQL(Map dataSourceInfo, String objectName) throws Exception {
        return null;
    }

    /**
     * Asks for the version of the SQLite library the driver runs, through a single-value query.
     */
    @Override
    public String getServerVersion(Connection conn) throws Exception {
        String versionSQL = "select sqlite_version()";
        return getStringFromQuery(conn, versionSQL);
    }

    /**
     * Type classification is delegated entirely to SQLiteDataType, both here and in getColumnType.
     */
    @Override
    public Integer getColumnSubType(String checkType) {
        return SQLiteDataType.getColumnSubType(checkType);
    }

    @Override
    public Integer getColumnType(String checkType) {
        return SQLiteDataType.getColumnType(checkType);
    }

    /**
     * Binds one random value per call for test-data generation. The setter is chosen by the
     * numeric columnType and, for some branches, by the subtype SQLiteDataType derives from
     * columnRealType. Branches 1 to 3 use the base-class string, float and date generators, branch
     * 5 binds a null string, and branch 6 binds random UUID text. Unknown types bind null unless
     * their subtype is 801.
     */
    @Override
    public void generateColumnData(PreparedStatement preparedStatement, Integer columnType, String columnRealType, int index, int rowNumber, int totalNumber, long minValue, long maxValue) throws Exception {
        switch (columnType) {
            case 1:
                preparedStatement.setString(index, this.generateCharString(columnRealType));
                break;
            case 2:
                preparedStatement.setFloat(index, this.generateFloatData(columnRealType, rowNumber, totalNumber, minValue, maxValue));
                break;
            case 3:
                long nowTime = this.generateDateData();
                preparedStatement.setDate(index, new Date(nowTime));
                break;
            case 4:
                // These subtypes get random shorts instead of the range-based long. nextInt(127)
                // yields 0 to 126 and nextInt(32767) yields 0 to 32766, so each value fits a
                // signed byte or short respectively.
                int intSubType = SQLiteDataType.getColumnSubType(columnRealType);
                if (intSubType == 403) {
                    preparedStatement.setShort(index, (short) rng.nextInt(127));
                    return;
                }
                if (intSubType == 404 ||
                        intSubType == 405 ||
                        intSubType == 408) {
                    preparedStatement.setShort(index, (short) rng.nextInt(32767));
                    return;
                }
                // Remaining subtypes draw from generateIntegerData, which receives the row
                // position, the total row count and the min and max bounds.
                preparedStatement.setLong(index, this.generateIntegerData(rowNumber, totalNumber, minValue, maxValue));
                break;
            case 5:
                preparedStatement.setString(index, null);
                break;
            case 6:
                preparedStatement.setObject(index, UUID.randomUUID().toString());
                break;
            default:
                // intSubType is the variable declared in the case 4 branch. All cases of a switch
                // share one scope, so it can be assigned here without a new declaration.
                intSubType = SQLiteDataType.getColumnSubType(columnRealType);
                if (intSubType == 801) {
                    // The boolean follows the parity of the parameter index: index 2 binds true
                    // and index 3 binds false.
                    preparedStatement.setBoolean(index, index % 2 == 0);
                    break;
                } else {
                    preparedStatement.setObject(index, null);
                }
        }
    }

    /**
     * Splitting is done by the shared splitter with the sqlite dialect name.
     */
    @Override
    public List<String> splitBatchSQLs(String inputBatchSQLs) {
        return splitSQLStatementsByDBType(inputBatchSQLs, "sqlite");
    }

    /**
     * Database and schema are dropped, and the bare name is wrapped in double quotes, so orders
     * becomes "orders".
     */
    @Override
    public String getFullTable(String dbName, String schema, String tableName) {
        return "\"" + tableName + "\"";
    }

    @Override
    public Map getTablePrimaryColumns(Map dataSourceInfo, String objectName) throws Exception {
        Map tablePrimaryInfo = new LinkedHashMap<>();
        List<Map> valueList = this.getTableColumns(dataSourceInfo, objectName);
        List<String> columnsPK = new ArrayList<>();
        for (Map value : valueList) {
            if (Integer.parseInt(value.get("PK").toString()) == 1) {
                columnsPK.add(value.get("Column Name").toString());
            }
        }
        if (columnsPK.size() > 0) {
            tablePrimaryInfo.put("hasPK", true);
            tablePrimaryInfo.put("columns", columnsPK);
        } else {
            tablePrimaryInfo.put("hasPK", false);
        }
        return tablePrimaryInfo;
    }

    /**
     * Parses the input with Druid's sqlite dialect and lets SchemaStatVisitor collect the names of
     * the tables each statement references.
     */
    @Override
    public List<String> getSQLTables(String inputSQLs) {
        List<String> lstTables = new ArrayList<>();
        try {
            List<SQLStatement> stmtList = SQLUtils.parseStatements(inputSQLs, "sqlite");
            SchemaStatVisitor visitor = new SchemaStatVisitor();
            for (int i = 0; i < stmtList.size(); i++) {
                SQLStatement stmt = stmtList.get(i);
                stmt.accept(visitor);
                Map<TableStat.Name, TableStat> tables = visitor.getTables();
                if ((tables != null) && (!tables.isEmpty())) {
                    tables.forEach((tableName, behavior) -> {
                        String tempName = tableName.getName();
                        lstTables.add(tempName);
                    });
                }
            }
        } catch (Exception e) {
        }
        return lstTables;
    }

    /**
     * Input that DataHandler reports empty is returned unchanged. A name starting with a double
     * quote goes through DataHandler.removeFirstCharacter and removeLastCharacter with that quote
     * character and keeps its case. Any other name is lowercased, so MyTable gives mytable.
     */
    @Override
    public String parseRealTableName(String tableName, String dbName, String schemaName) {
        if (DataHandler.isEmpty(tableName)) {
            return tableName;
        }
        String tempTableName = tableName;
        String splitChar = "\"";
        if (tempTableName.startsWith(splitChar)) {
            tempTableName = DataHandler.removeLastCharacter(DataHandler.removeFirstCharacter(tempTableName, splitChar), splitChar);
        } else {
            tempTableName = tempTableName.toLowerCase();
        }
        return tempTableName;
    }

    /**
     * Produces an unconditional delete of every row; for table orders the text is DELETE FROM
     * "orders".
     */
    @Override
    public String clearTableDataSql(String dbName, String schema, String tableName) {
        String fullTable = this.getFullTable(dbName, schema, tableName);
        String sql = "DELETE FROM %s";
        return String.format(sql, fullTable);
    }

    /**
     * import data for the SQL
     *
     * @param ps              the PrepareStatement for the SQL
     * @param columnType      the column type
     * @param columnRealType  the column real type
     * @param parameterIndex  the parameter index for the SQL
     * @param data            the data
     * @throws Exception
     */
    @Override
    public void importData(PreparedStatement ps, Integer columnType, String columnRealType, int parameterIndex, String data) throws Exception {
        // Cases 2 and 4 turn blank text into SQL NULL and otherwise parse it. "3.5" binds 3.5 as a
        // double and "42" binds 42 as a long, while "4.2" in case 4 throws NumberFormatException.
        // Case 6 binds null whatever the data.
        switch (columnType) {
            case 1:
                ps.setString(parameterIndex, data);
                break;
            case 2:
                if (StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                    break;
                }
                double f = Double.parseDouble(data);
                ps.setDouble(parameterIndex, f);
                break;
            case 3:
                try {
                    // Only a null value becomes a null typed as TIMESTAMP. Any other text,
                    // including empty text, is passed to setObject as it is.
                    if (data == null) {
                        ps.setNull(parameterIndex, Types.TIMESTAMP);
                        break;
                    }
                    ps.setObject(parameterIndex, data);
                } catch (Exception e) {
                    ps.setObject(parameterIndex, data);
                }
                break;
            case 4:
                if (StringUtils.isBlank(data)) {
                    ps.setObject(parameterIndex, null);
                    break;
                }
                long l = Long.parseLong(data);
                ps.setLong(parameterIndex, l);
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
}
