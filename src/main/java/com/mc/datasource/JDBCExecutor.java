/*
 * Runs SQL through a caller-supplied JDBC Connection and shapes the outcome into maps and lists.
 * executeSQL serves interactive queries: it times execution, and when the statement yields a
 * ResultSet, handleResultSet converts column types and rows through the JDBCConnectionI registered
 * for dbType; otherwise it reports the update count. The _internal methods return plain rows for
 * program use. Each method that opens a Statement, except executeStreamQueryResultSets, ends in
 * release inside finally, which closes the ResultSet and Statement and closes the connection with
 * its SSH channel only when isCloseConnection is true. Failures are logged and rethrown.
 */
package com.mc.datasource;

import com.mc.common.DataHandler;
import com.mc.utils.SSHUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库的语句执行器，进行查询(返回表格列表) 和 插入修改操作
 *
 */
public class JDBCExecutor {

    private static final Logger log = LoggerFactory.getLogger(JDBCExecutor.class);
    /********************** 查询的返回结果Key start *********************/
    public final static String RESULT_KEY_EXCECUTETIME = "executeTime";
    /**
     * These are the keys of the Map from executeSQL: a query fills executeTime, fetchTime, ddl,
     * ddlType, list, total and isUpdate, while an update fills only executeTime, total and
     * isUpdate; primaryKey is not set by this class.
     */
    public final static String RESULT_KEY_FETCHTIME = "fetchTime";
    public final static String RESULT_KEY_DDL = "ddl";
    public final static String RESULT_KEY_DDL_TYPE = "ddlType";
    public final static String RESULT_KEY_PRIMARY = "primaryKey";
    public final static String RESULT_KEY_List = "list";
    public final static String RESULT_KEY_TOTAL = "total";
    /**
     * Its value is 0 for a query result and 1 for an update count.
     */
    public final static String RESULT_KEY_ISUPDATE = "isUpdate";
    /********************** 查询的返回结果Key end *********************/
    public final static String LOG_MESSAGE = "logMessage";

    /**
     * 执行查询SQL，返回查询结果集
     * 
     * @param connection
     *            数据库连接
     * @param querySql
     *            查询SQL
     * @param isCloseConnection
     *            该连接是否在使用完成后关闭 (如果需要保持连接的, 请用false)
     * @param timeOut
     *            查询超时时间（秒），为空为不设置该参数
     * @param totalNum
     *            返回结果的总行数
     * @return
     */
    public static Map executeSQL(Connection connection, String querySql, boolean isCloseConnection, Integer timeOut,
            long totalNum, String dbType) throws Exception {
        Map mapResult = new HashMap<>();
        long executeTime = 0l;
        long fetchTime = 0l;
        // A null connection returns null rather than an empty map, and nothing is released.
        if (connection == null) return null;
        ResultSet resultSet = null;
        Statement statement = null;
        Boolean isResultSet = false;
        try {
            // The start time is taken before createStatement, so executeTime also covers creating
            // the statement and setting the timeout.
            long excuteTimeStart = System.currentTimeMillis();
            statement = connection.createStatement();
            // Null leaves the driver default; other values go to setQueryTimeout as given, where 0
            // means no limit in JDBC, unlike the _internal methods, which ignore values below 1.
            if (null != timeOut) {
                statement.setQueryTimeout(timeOut);
            }
            // execute returns true when the first result is a ResultSet, which selects the query
            // branch; otherwise the update count is read.
            isResultSet = statement.execute(querySql);
            executeTime = System.currentTimeMillis() - excuteTimeStart;
            if (isResultSet) {
                resultSet = statement.getResultSet();
                long fetchTimeStart = System.currentTimeMillis();
                Map resultSetMap = handleResultSet(resultSet, totalNum, dbType);
                // fetchTime covers handleResultSet only, so a 120 ms execute and a 30 ms fetch log
                // 150 ms.
                fetchTime = System.currentTimeMillis() - fetchTimeStart;
                log.debug("End database select sql, cost time is: {}ms", executeTime+fetchTime);
                mapResult.put(RESULT_KEY_EXCECUTETIME, executeTime);
                mapResult.put(RESULT_KEY_FETCHTIME, fetchTime);
                mapResult.put(RESULT_KEY_DDL, resultSetMap.get(RESULT_KEY_DDL));
                mapResult.put(RESULT_KEY_DDL_TYPE, resultSetMap.get(RESULT_KEY_DDL_TYPE));
                mapResult.put(RESULT_KEY_List, resultSetMap.get(RESULT_KEY_List));
                // total is the number of rows actually fetched, capped by totalNum, not the size
                // of the whole result; with totalNum 100 over 5000 matching rows it is 100.
                mapResult.put(RESULT_KEY_TOTAL, resultSetMap.get(RESULT_KEY_List) == null ? 0 : ((List)resultSetMap.get(RESULT_KEY_List)).size());
                mapResult.put(RESULT_KEY_ISUPDATE, 0);
            } else {
                int updateNumber = statement.getUpdateCount();
                mapResult.put(RESULT_KEY_EXCECUTETIME, executeTime);
                mapResult.put(RESULT_KEY_TOTAL, updateNumber);
                mapResult.put(RESULT_KEY_ISUPDATE, 1);
            }
            
        } catch (Exception ex) {
            // Only the message is logged; the exception is rethrown unchanged, and the finally
            // block still releases resources.
            log.error("JDBCExecutor.executeSQL exception, dbInfo: {}, sql: {} , error: {}", getConnDbInfo(connection), querySql, ex.getMessage());
            throw ex;
        } finally {
            release(resultSet, statement, connection, isCloseConnection);
        }
        return mapResult;
    }

    /**
     * 批量执行SQL
     * @param connection
     * @param lstUpdateSql
     * @return
     * @throws Exception 
     */
    public static int[] executeBatchSQL(Connection connection, List<String> lstUpdateSql) throws Exception {
        Statement statement = null;
        try {
            statement = connection.createStatement();
            //将待执行的sql增加到整批处理
            for(int i = 0;i < lstUpdateSql.size();i++) {
                statement.addBatch(lstUpdateSql.get(i));
            }
            //执行整批处理的sql语句
            return statement.executeBatch();
        } catch (SQLException ex) {
            log.error("JDBCExecutor.executeBatchSQL exception, dbInfo: {}, sql: {}, error: {}", getConnDbInfo(connection), lstUpdateSql, ex.getMessage());
            throw ex;
        } finally {
            // The connection is always closed here, so the caller hands it over and must not use
            // it after the batch.
            release(null, statement, connection, true);
        }
    }

    /**
     * 获取到结果集的值，封装成map返回 <br />
     * mapResult - ddl: 列名的map <br />
     * mapResult - ddlType: 列类型的map <br />
     * mapResult - list: 表数据的List <br />
     * 
     * @param resultSet
     * @param totalNum
     */
    private static Map handleResultSet(ResultSet resultSet, long totalNum,String dbType) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();

        List list = new ArrayList();
        // 这里得到元数据和列的数量
        ResultSetMetaData md = resultSet.getMetaData();
        int columnCount = md.getColumnCount();

        String[] cols = new String[columnCount];
        Integer[] colTypes = new Integer[columnCount];
        // dbType must match a key registered in JDBCConnectionDispacher exactly, because it is not
        // lowercased on this path.
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(dbType);
        Map<Integer, Integer> mapColumnType = new HashMap<>();
        Map<Integer, Integer> mapColumnSubType = new HashMap<>();
        // JDBC columns are 1-based; the arrays use i - 1 while both maps keep i as the key, so
        // position i - 1 of cols and colTypes describes column i.
        for (int i = 1; i <= columnCount; i++) {
            // 获取列名(为空的他名字为no_column_name)
            String columnName = md.getColumnLabel(i);
            if (DataHandler.isEmpty(columnName)) {
                // An empty label gets a positional placeholder, so a third unnamed column becomes
                // no_column_name3.
                columnName = "no_column_name" + i;
            }
            // 获取ResultSet列的类型
            String columnType = md.getColumnTypeName(i);
            // 保存数组的值
            cols[i - 1] = columnName;
            // 通过连接转换成内部类型
            colTypes[i - 1] = jdbc.getColumnType(columnType);
            mapColumnType.put(i, jdbc.getColumnType(columnType));
            mapColumnSubType.put(i, jdbc.getColumnSubType(columnType));
        }
        // next() is evaluated before the limit check, so reaching the limit still advances the
        // cursor once. With totalNum 2, rows are added at length 0 and 1 and the loop ends at 2.
        // totalNum 0 returns no rows, and a negative totalNum never matches, so every row is read.
        for (int length = 0; resultSet.next() && length != totalNum; length++) {
            list.add(jdbc.buildRowLineValue(resultSet, columnCount, mapColumnType, mapColumnSubType));
        }

        map.put(RESULT_KEY_DDL, cols);
        map.put(RESULT_KEY_DDL_TYPE, colTypes);
        map.put(RESULT_KEY_List, list);
        return map;
    }

    /**
     * 执行流查询，返回结果集
     * 
     * @param statement
     * @param querySql
     * @return
     * @throws SQLException
     */
    public static ResultSet executeStreamQueryResultSets(Statement statement, String querySql) throws SQLException {
        // Nothing is closed here, even on failure, so the caller owns the statement and the
        // returned ResultSet and must release them.
        try {
            return statement.executeQuery(querySql);
        } catch (Exception ex) {
            log.error(" JDBCExecutor.executeStreamQueryResultSets exception, dbInfo: {}, sql:{}, error:{}",
                    getConnDbInfo(statement), querySql, ex.getMessage());
            throw ex;
        }
    }

    /**
     * 关闭对应的操作
     * 
     * @param resultSet
     *            -
     *            需要关闭的查询结果集
     * @param statement
     *            - 需要关闭的statement
     * @param connection
     *            - 需要关闭的连接
     * @param isCloseConnection
     *            - 是否关闭数据连接
     */
    public static void release(ResultSet resultSet, Statement statement, Connection connection,
            boolean isCloseConnection) {
        // Each close sits in its own try, so a failure closing the ResultSet still lets the
        // Statement and connection be closed; failures are only logged at warn level.
        try {
            if (resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
        } catch (Exception ex) {
            log.warn("JDBCExecutor.release resultSet {}", ex.getMessage());
        }
        try {
            if (statement != null && !statement.isClosed()) {
                statement.close();
            }
        } catch (Exception ex) {
            log.warn("JDBCExecutor.release statement {}", ex.getMessage());
        }
        // The SSH disconnect runs before the null check, with whatever connection was passed.
        if (isCloseConnection) {
            // 关闭通道
            SSHUtil.disconnectByConnection(connection);
        }
        try {
            // When isCloseConnection is false the connection stays open for the caller to reuse.
            if (connection == null || !isCloseConnection) {
                return;
            }
            if (!connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException ex) {
            log.warn("JDBCExecutor.release connection {}", ex.getMessage());
        }
    }

    /**
     * 关闭对应的操作
     * 
     * @param resultSet
     *            -
     *            需要关闭的查询结果集
     * @param statement
     *            - 需要关闭的statement
     * @param datasourceInfo
     *            - 需要关闭的连接参数
     * @param isCloseConnection
     *            - 是否关闭数据连接
     */
    public static void releaseConnection(ResultSet resultSet, Statement statement, Map datasourceInfo,
            boolean isCloseConnection) {
        try {
            if (resultSet != null && !resultSet.isClosed()) {
                resultSet.close();
            }
        } catch (Exception ex) {
            log.warn("JDBCExecutor.release resultSet {}", ex.getMessage());
        }
        try {
            if (statement != null && !statement.isClosed()) {
                statement.close();
            }
        } catch (Exception ex) {
            log.warn("JDBCExecutor.release statement {}", ex.getMessage());
        }
        // The connection comes from the connection entry of datasourceInfo, so the map must be
        // non-null and that entry, if present, must be a Connection.
        Connection connection = (Connection)datasourceInfo.get("connection");
        if (isCloseConnection) {
            // 关闭通道
            SSHUtil.disconnectByConnection(connection);
        }
        // 判断链接，要关闭连接
        if (connection != null && isCloseConnection) {
            try {
                if (!connection.isClosed()) {
                    connection.close();
                }
            } catch (SQLException ex) {
                log.warn("JDBCExecutor.release connection {}", ex.getMessage());
            } finally {
                // Clearing the entry in finally keeps the map from holding the closed connection
                // even when close fails.
                datasourceInfo.put("connection", null);
            }
        }
    }

    /**
     * 获取数据库连接信息
     * 
     * @param connection
     * @return
     */
    public static String getConnDbInfo(Connection connection) {
        String dbInfo = "";
        try {
            // Returns an empty string for a null connection or any failure, so it can be called
            // from catch blocks without throwing; otherwise the result reads
            // productName-productVersion.
            if (connection == null || connection.getMetaData() == null) {
                return dbInfo;
            }
            String databaseProductName = connection.getMetaData().getDatabaseProductName();
            String databaseProductVersion = connection.getMetaData().getDatabaseProductVersion();
            dbInfo = databaseProductName + "-" + databaseProductVersion;
        } catch (Exception e) {

        }
        return dbInfo;
    }

    /**
     * 获取数据库执行语句信息
     * 
     * @param statement
     * @return
     */
    public static String getConnDbInfo(Statement statement) {
        String dbInfo = "";
        try {
            // Works like the Connection overload, reaching the metadata through the statement's
            // connection.
            if (statement == null || statement.getConnection() == null
                    || statement.getConnection().getMetaData() == null) {
                return dbInfo;
            }
            String databaseProductName = statement.getConnection().getMetaData().getDatabaseProductName();
            String databaseProductVersion = statement.getConnection().getMetaData().getDatabaseProductVersion();
            dbInfo = databaseProductName + "-" + databaseProductVersion;
        } catch (Exception e) {

        }
        return dbInfo;
    }

    /**************************** 系统接口start *******************************************/

    /**
     * 系统接口- 查询记录，返回Map列表，用于系统处理逻辑使用
     * 
     * @param connection
     * @param querySql
     * @param isCloseConnection
     * @return
     */
    public static List<Map> executeQuerySQL_internal(Connection connection, String querySql, boolean isCloseConnection)
            throws Exception {
        // A null timeout leaves the driver default.
        return executeQuerySQL_internal(connection, querySql, null, isCloseConnection);
    }

    /**
     * 系统接口-执行查询SQL
     * 
     * @param connection
     * @param querySql
     * @param isCloseConnection
     * @return
     */
    public static List<String> executeQuerySQL_internal_1_Column(Connection connection, String querySql,
            boolean isCloseConnection) throws Exception {
        return executeQuerySQL_internal_1_Column(connection, querySql, null, isCloseConnection);
    }

    public static List<String> executeQuerySQL_internal_1_Column(Connection connection, String querySql,
            Integer timeOut, boolean isCloseConnection) throws Exception {
        List listResults = new ArrayList();

        ResultSet resultSet = null;
        Statement statement = null;
        try {
            statement = connection.createStatement();
            // Only a positive timeout is applied; 0, negative and null leave the driver default.
            if (timeOut != null && timeOut > 0) {
                statement.setQueryTimeout(timeOut);
            }
            resultSet = statement.executeQuery(querySql);
            while (resultSet.next()) {
                // Only column 1 is read, with getObject, so the elements are whatever the driver
                // returns, for example numbers for a numeric column, despite the List<String>
                // return type.
                listResults.add(resultSet.getObject(1));
            }
        } catch (Exception ex) {
            log.error("JDBCExecutor.executeQuerySQL_internal_1_Column exception, sql: {} , error: {}", querySql,
                    ex.getMessage());
            throw ex;
        } finally {
            release(resultSet, statement, connection, isCloseConnection);
        }
        return listResults;
    }

    /**
     * 系统接口- 查询记录，返回Map列表，用于系统处理逻辑使用
     * 
     * @param connection
     * @param querySql
     * @param timeOut
     * @param isCloseConnection
     * @return
     */
    public static List<Map> executeQuerySQL_internal(Connection connection, String querySql, Integer timeOut,
            boolean isCloseConnection) throws Exception {
        List listResults = new ArrayList();

        ResultSet resultSet = null;
        Statement statement = null;
        try {
            statement = connection.createStatement();
            if (timeOut != null && timeOut > 0) {
                statement.setQueryTimeout(timeOut);
            }
            resultSet = statement.executeQuery(querySql);
            ResultSetMetaData md = resultSet.getMetaData();
            int columnCount = md.getColumnCount();
            // Labels are read once before the loop and reused for every row.
            String[] cols = new String[columnCount];
            for (int i = 1; i <= columnCount; i++) {
                cols[i - 1] = md.getColumnLabel(i);
            }
            Map mapRow;
            while (resultSet.next()) {
                // A LinkedHashMap keeps select-list order; two columns that share a label, as in
                // SELECT a.id, b.id, leave one id key holding the later value.
                mapRow = new LinkedHashMap();
                for (int i = 1; i <= columnCount; i++) {

                    mapRow.put(cols[i - 1], resultSet.getObject(i));
                }
                listResults.add(mapRow);

            }
        } catch (Exception ex) {
            log.error("JDBCExecutor.executeQuerySQL_internal_1_Column exception, sql: {} , error: {}", querySql,
                    ex.getMessage());
            throw ex;
        } finally {
            release(resultSet, statement, connection, isCloseConnection);
        }
        return listResults;
    }

    /**
     * 系统接口- 执行添加SQL
     * 
     * @param connection
     * @param updateSql
     * @param isCloseConnection
     * @return
     * @throws Exception
     */
    public static int executeUpdateSQL_internal(Connection connection, String updateSql, boolean isCloseConnection)
            throws Exception {
        Statement statement = null;
        try {
            statement = connection.createStatement();
            // Returns the affected row count from executeUpdate, or 0 for statements that return
            // nothing, such as DDL.
            return statement.executeUpdate(updateSql);
        } catch (SQLException ex) {
            log.error("JDBCExecutor.executeUpdateSQL_internal exception, sql: {}, error: {}", updateSql,
                    ex.getMessage());
            throw ex;
        } finally {
            // Only the statement is closed here, and the connection follows isCloseConnection.
            release(null, statement, connection, isCloseConnection);
        }
    }
    /**************************** 系统接口end *******************************************/

}
