/*
 * Declares what each database-type driver must provide: opening connections, listing catalog
 * objects and columns, building DDL and sample data, turning result rows into table, CSV, SQL,
 * JSON and Excel forms, and executing statements. Implementations are registered by type key in
 * JDBCConnectionDispacher and looked up there. JDBCExecutor.handleResultSet, for instance,
 * resolves one by dbType and calls getColumnType and getColumnSubType once per column to build
 * maps keyed by 1-based column index. It then calls buildRowLineValue once per fetched row with
 * those maps. A few methods have defaults that return empty lists or delegate to a richer
 * overload.
 */
package com.mc.datasource;

import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 连接数据库接口
 */
public interface JDBCConnectionI {

    /**
     * The parameters follow the same order as JDBCExecutor.executeSQL, and the returned Map is
     * raw, so its keys come from the implementation.
     */
    Map executeExplainSQL(Connection connection, String querySql, boolean isCloseConnection, Integer timeOut,
            long totalNum, String dbType) throws Exception;

    List<String> getTableSpaces(Map datasourceInfo) throws Exception;


    String validationQuery();

    /**
     * 获取数据库连接
     * 
     * @param datasourceInfo
     * @return
     * @throws Exception
     */
    Connection getConnection(Map datasourceInfo) throws Exception;

    /**
     * Connections from these methods are closed by JDBCExecutor.release or releaseConnection only
     * when isCloseConnection is true; a caller passing false keeps ownership and must close the
     * connection itself.
     */
    Connection getConnectionNotConnPool(Map datasourceInfo) throws Exception;

    Connection getManageConnection(Map datasourceInfo, String uuid) throws Exception;

    Connection getManageKeepConnection(Map datasourceInfo, String keepUuid, String sql) throws Exception;


    List<String> getDBList(Map datasourceInfo) throws Exception;

    List<String> getSchemaList(Map datasourceInfo) throws Exception;

    /**
     * A statement from here can be passed to JDBCExecutor.executeStreamQueryResultSets, which
     * closes neither the statement nor the returned ResultSet, so the caller must release both.
     */
    Statement getStreamStatement(Connection connection) throws SQLException;
    // 返满足类型的数据库对象列表（如表，函数名等）
    List<String> getObjects(Map datasourceInfo, String type) throws Exception;

    // 为查询预设数据（查询时的代码提示、自动补全）
    Map<String, Object> getDBAllForSqlTips(Map datasourceInfo) throws Exception;

    // 获取满足条件的表的字段和类型
    List<Map> getTableColumns(Map datasourceInfo, String tableNameOrIds) throws Exception;

    // 获取某个数据库或Schema下所有表所有字段（默认所有字段）
    List getTableColumsForInfoQuery(Map datasourceInfo, String tableName, String dataType) throws Exception;

    // 根据对象类型(如表、视图、索引等）；获取列表，不带参数option 默认给ddl的选项
    Map getObjectAllDetails(Map datasourceInfo, String dataType, String objectName, String subtype, boolean isObjectProperty)
            throws Exception;

    default JSONObject getSampleData(Map datasourceInfo, String objectName, String option, Integer maxResultSize) throws Exception {
        // The lambda drops every message, so an implementation only needs the five-argument
        // version to serve both overloads.
        return getSampleData(datasourceInfo, objectName, option, maxResultSize, (t) -> {});
    }

    // 获取样例数据
    JSONObject getSampleData(Map datasourceInfo, String objectName, String option, Integer maxResultSize, Consumer<String> logConsumer) throws Exception;

    // 获取建表语句或创建SQL或ddl等
    Map getObjectGenerateSql(Map datasourceInfo, String dbName, String schemaName, String type, String objectName, String option,Boolean withComment) throws Exception;

    // 获取指定对象的创建语句
    Map getObjectDDL(Map datasourceInfo, String dataType, String objectName) throws Exception;

    // 根据链接获取服务版本
    String getServerVersion(Connection conn) throws Exception;

    // 构造CSV格式值
    String buildCSVLineValue(ResultSet rs, int columnCount, String separator, Map<Integer, Integer> mapColumnType,
            Map<Integer, Integer> mapColumnSubType, Map<Integer, String> mapColumnName) throws SQLException;

    // 构造SQL格式值
    String buildSQLLineValue(String insertPrefix, ResultSet rs, int columnCount, String separator,
            Map<Integer, Integer> mapColumnType, Map<Integer, Integer> mapColumnSubType) throws SQLException;

    // 构造JSONType格式值(当前为Json类型)
    String buildJSONLineValue(ResultSet rs, int columnCount, Map<Integer, Integer> mapColumnType,
            Map<Integer, Integer> mapColumnSubType) throws Exception;

    // 构造表格展示数据
    Object[] buildRowLineValue(ResultSet rs, int columnCount, Map<Integer, Integer> mapColumnType,
            Map<Integer, Integer> mapColumnSubType) throws SQLException;

    // 构造Excel展示数据
    Object[] buildExcelLineValue(ResultSet rs, int columnCount, Map<Integer, Integer> mapColumnType,
            Map<Integer, Integer> mapColumnSubType) throws SQLException;

    /**
     * The column maps use the 1-based column keys that JDBCExecutor.handleResultSet builds from
     * getColumnType and getColumnSubType; how exportType is read is left to the implementation.
     */
    Object getValueByType(ResultSet rs, int i, Map<Integer, Integer> mapColumnType,
            Map<Integer, Integer> mapColumnSubType, int exportType) throws SQLException;

    // 通过当前连接的位，转换成内部类型
    Integer getColumnType(String columnTypeName);

    // 转换列的字类型（String及Text同属字符串类型）
    Integer getColumnSubType(String columnTypeName);

    // 字段、类型对应
    Map<String, String> column2TypeMap(Map datasourceInfo, Connection conn, String dbName, String schemaName,
            String tableName, boolean isClosed) throws Exception;

    // 获取指定对象的字段展示信息
    Map<String, Map> column2ObjectMap(Map datasourceInfo, Connection conn, String dbName, String schema,
            String tableName, boolean isClosed) throws Exception;

    // 获取指定对象的属性，如表的最大长度等
    Map<String, Map> tableProperty2objectMap(Map datasourceInfo, String tableName) throws Exception;

    // 获取指定对象的约束
    Map<String, Map> constraint2ObjectMap(Map datasourceInfo, String tableName) throws Exception;

    // 获取指定对象的索引
    Map<String, Map> Index2ObjectMap(Map datasourceInfo, String tableName) throws Exception;

    // 为指定字段批量生成假数据
    void generateColumnData(PreparedStatement preparedStatement, Integer columnType, String columnRealType, int index,
            int rowNumber, int totalNumber, long minValue, long maxValue) throws Exception;

    // 导入CSV数据到指定列
    void importData(PreparedStatement preparedStatement, Integer columnType, String columnRealType, int parameterIndex,
            String data) throws Exception;

    /**
     * Besides the executeExplainSQL parameters, it takes an int limit next to the long totalNum,
     * plus the datasource map.
     */
    Map executeSQLForOptimize(Connection connection, String querySql, boolean isCloseConnection, Integer timeOut,
            int limit,long totalNum, String dbType,Map datasourceInfo) throws Exception;

    /**
     * Declared with the same signature as JDBCExecutor.executeBatchSQL, which returns one update
     * count per statement in list order.
     */
    int[] executeBatchSQL(Connection connection, List<String> sql) throws Exception;
    /**
     * Its result has the element type executeBatchSQL accepts, so the two can be chained.
     */
    List<String> splitBatchSQLs(String sqlBlock);
    // 格式化库或表名
    String formatObject(String objectName);

    // 获取带有前缀的库或表名
    String getFullTable(String dbName, String schema, String shortTableName);

    // 获取短表名（不带dbID和dbName的表名）
    String getSimpleTable(String schema, String shortTableName);

    // 清空表中所有数据
    String clearTableDataSql(String dbName, String schema, String tableName);

    // 获取带有前缀的数据sql
    String insertTableDataSQL(String dbName, String schema, String shortTableName, String columnNames, String values);

    // 获取对象类型
    String getObjectType(Map datasourceInfo, String objectName, Boolean isCloseConnection) throws Exception;

    // 获取SQL语句的表名
    List<String> getSQLTables(String sql);

    // 根据SQL查询语句推断真实表名
    String parseRealTableName(String tableName, String currentDatabase, String schemaName);

    // 获取表或视图的主键列表
    Map getTablePrimaryColumns(Map datasourceInfo, String tableName) throws Exception;

    // 获取用户
    default List<Map> getUserInfoList(Map datasourceInfo){ return new ArrayList<>();};

    // 获取数据库会话信息
    default List<Map> getSessions(Map datasourceInfo) {
        // The default builds a new mutable empty list on each call, so a driver that does not
        // override it reports no sessions instead of failing; getUserInfoList and getLocks behave
        // the same way.
        return new ArrayList<>();
    };

    // 获取数据库锁信息
    default List<Map> getLocks(Map datasourceInfo) {
        return new ArrayList<>();
    }
    String getDDLSQLString(Map datasourceInfo, String dataType, String objectName, boolean isHaveDbOrSchema) throws Exception;
}
