/*
 * Runs query text against a data source picked by name and returns the results, or streams them
 * for batches. advancedQuery resolves the data source and handles JDBC types by checking the SQL
 * against risk control, getting a per-request or kept connection, and executing once; other types
 * go to a NoSQL connection. batchExecuteBySSE splits the text and writes one "data:" line per
 * statement, then a done marker. Both JDBC paths end by discarding the connection registered under
 * uuid and resetting the kept-connection state under keepUuid, the same releases the two discard
 * methods expose for cancellation. customQuery fetches sample rows, passing each generated SQL
 * through risk control.
 */
package com.mc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ConfigHandler;
import com.mc.common.DBHandler;
import com.mc.datasource.BaseJDBCConnection;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.datasource.NoSQLConnection;
import com.mc.datasource.NoSQLConnectionDispacher;
import com.mc.exception.PermissionException;
import com.mc.service.AdvancedQueryService;
import com.mc.service.ApprovalService;
import com.mc.utils.ResponseJson;
import com.mc.utils.SQLExecutorUtil;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据查询、编辑接口实现类
 *
 */
@Service
public class AdvancedQueryServiceImpl implements AdvancedQueryService {

    private static final Logger log = LoggerFactory.getLogger(AdvancedQueryServiceImpl.class);
    /**
     * Resolves dsName, dbName and schemaName to the data source map whose "type" entry chooses the
     * JDBC or NoSQL path.
     */
    @Autowired
    private DBHandler dbHandler;

    @Autowired
    private ApprovalService approvalService;

    /**
     * 高级查询
     *
     * @param tableInfo 查询条件
     * @return 返回结果
     * @throws Exception
     */
    @Override
    public JSONObject advancedQuery(JSONObject tableInfo, String uuid) throws Exception {
        JSONObject result = new JSONObject();
        String strSql = tableInfo.getString("query");
        String dsName = tableInfo.getString("dsName");
        String dbName = tableInfo.getString("dbName");
        String schemaName = tableInfo.getString("schemaName");
        String keepUuid = tableInfo.getString("keepUuid");
        // Mode 3 is only consulted when isExecuteRawSQL is non-zero.
        int modeType = tableInfo.getIntValue("modeType"); //3为执行计划

          // getIntValue yields 0 for an absent key, so a missing size falls through to the
          // configured defaults below.
          int sqlMaxReturnSize = tableInfo.getIntValue("sqlMaxReturnSize");
          int sqlLimitReturnSize = tableInfo.getIntValue("sqlLimitReturnSize");

          // Both sizes end in the range 1..SQL_MAX_RETURN_SIZE: if the maximum were 1000, a
          // request of 5000 becomes 1000, and a limit of 0 first takes SQL_DEFAULT_LIMIT_SIZE and
          // is then capped.
          if ((sqlMaxReturnSize) <= 0) {
              sqlMaxReturnSize = ConfigHandler.SQL_MAX_RETURN_SIZE;
          }
          if ((sqlLimitReturnSize) <= 0) {
              sqlLimitReturnSize = ConfigHandler.SQL_DEFAULT_LIMIT_SIZE;
          }

          if (sqlLimitReturnSize > ConfigHandler.SQL_MAX_RETURN_SIZE) {
              sqlLimitReturnSize = ConfigHandler.SQL_MAX_RETURN_SIZE;
          }
          if (sqlMaxReturnSize > ConfigHandler.SQL_MAX_RETURN_SIZE) {
              sqlMaxReturnSize = ConfigHandler.SQL_MAX_RETURN_SIZE;
          }

        // Read as Integer so an absent value (null) is not treated like 0.
        Integer openTransactionType = tableInfo.getInteger("openTransactionType");
        Map dataSource = dbHandler.getDatasourceByDatasourceInfo(dsName, null, dbName, schemaName);
        String type = dataSource.get("type").toString();
        // 0 selects the optimizing executor, which gets both the limit and the maximum; any other
        // value runs the text as given with only the maximum.
        int executeRawSql = tableInfo.getIntValue("isExecuteRawSQL");

        if (DBHandler.isJdbcSQLType(type)) {
            // The risk check runs before any connection is obtained.
            approvalService.checkSQLRiskControl(strSql, dsName);
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(type);
            Connection conn = null;
            // A non-blank keepUuid reuses a connection kept across requests; openTransactionType 0
            // turns auto-commit off on it so following statements stay in one uncommitted
            // transaction.
            if (!StringUtils.isBlank(keepUuid)) {
                conn = jdbc.getManageKeepConnection(dataSource, keepUuid, strSql);
                if (null != openTransactionType && openTransactionType == 0) {
                    conn.setAutoCommit(false);
                }
            } else {
                // The connection is registered under uuid, the same key the finally block and
                // advancedQueryDiscard release.
                conn = jdbc.getManageConnection(dataSource, uuid);
            }
            // The parsed table names go both into the caller's tableInfo as a comma-joined string
            // and into the result as a list.
            List<String> lstTableNames = jdbc.getSQLTables(strSql);
            if (null != lstTableNames && lstTableNames.size() > 0) {
                tableInfo.put("tables", String.join(",", lstTableNames));
            }
            try {
                Map mapData = null;
                if (executeRawSql == 0) {
                    mapData = jdbc.executeSQLForOptimize(conn, strSql, false, null,
                            sqlLimitReturnSize, sqlMaxReturnSize, type, dataSource);
                } else {
                    if (modeType == 3) {
                        mapData = jdbc.executeExplainSQL(conn, strSql, false, null, sqlMaxReturnSize, type);
                    } else {
                        mapData = JDBCExecutor.executeSQL(conn, strSql, false, null, sqlMaxReturnSize, type);
                    }
                }

                // isUpdate 0 means rows were fetched, so the list and timing fields are copied;
                // otherwise only the update count arrives as total, e.g. an UPDATE touching 3 rows
                // gives isUpdate 1 and total 3.
                if (mapData.get("isUpdate").equals(0)) {
                    result.put("executeTime", mapData.get("executeTime"));
                    result.put("fetchTime", mapData.get("fetchTime"));
                    result.put("ddl", mapData.get("ddl"));
                    result.put("ddlType", mapData.get("ddlType"));
                    result.put("list", mapData.get("list"));
                    result.put("total", mapData.get("total"));
                } else {
                    result.put("isUpdate", 1);
                    result.put("executeTime", mapData.get("executeTime"));
                    result.put("total", mapData.get("total"));
                }
                result.put("tableNames", lstTableNames);
            } catch (Exception ex) {
                throw new Exception(ex.getMessage(), ex);
            } finally {
                // Runs on success and failure alike; the kept connection stays open but its state
                // returns to 0.
                SQLExecutorUtil.discardConnectionByUUID(uuid);
                BaseJDBCConnection.setKeepConnectionStateByKeepUuid(keepUuid, 0);
            }
        } else {
            // The NoSQL path skips risk control, the size limits and keepUuid, and returns no
            // ddlType or tableNames.
            NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(type);
            Map mapData = noSQLConnection.advancedQuery(dataSource, strSql);
            result.put("executeTime", mapData.get("executeTime"));
            result.put("fetchTime", mapData.get("fetchTime"));
            result.put("ddl", mapData.get("ddl"));
            result.put("list", mapData.get("list"));
            result.put("total", mapData.get("total"));
        }

        return result;
    }



    /**
     * 批量执行SQL
     *
     * @param tableInfo
     * @param uuid
     * @param response
     * @throws Exception
     */
    @Override
    public void batchExecuteBySSE(JSONObject tableInfo, String uuid, HttpServletResponse response) throws Exception {
        String strSql = tableInfo.getString("query");
        String dsName = tableInfo.getString("dsName");
        String dbName = tableInfo.getString("dbName");
        String schemaName = tableInfo.getString("schemaName");
        String keepUuid = tableInfo.getString("keepUuid");
          // Only the maximum is read here and it is not capped at SQL_MAX_RETURN_SIZE.
          int sqlMaxReturnSize = tableInfo.getIntValue("sqlMaxReturnSize");
          if ((sqlMaxReturnSize) <= 0) {
              sqlMaxReturnSize = ConfigHandler.SQL_MAX_RETURN_SIZE;
          }
        Map dataSource = dbHandler.getDatasourceByDatasourceInfo(dsName, null, dbName, schemaName);
        Integer openTransactionType = tableInfo.getInteger("openTransactionType");
        String type = dataSource.get("type").toString();

        // Only null is rejected; a blank string passes on to splitting.
        if (strSql == null) {
            throw new Exception("SQL can not be empty");
        }
        // The whole text is checked once, before it is split into statements.
        approvalService.checkSQLRiskControl(strSql, dsName);
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(type);
        Connection conn = null;
        if (!StringUtils.isBlank(keepUuid)) {
            conn = jdbc.getManageKeepConnection(dataSource, keepUuid, strSql);
            if (null != openTransactionType && openTransactionType == 0) {
                conn.setAutoCommit(false);
            }
        } else {
            conn = jdbc.getManageConnection(dataSource, uuid);
        }
        log.info("Start database batch execute sql is:{}", strSql);
        // Statements run in order on the one connection, so with auto-commit off they share a
        // transaction.
        List<String> lstBatchSQLs = jdbc.splitBatchSQLs(strSql);
        String currentSQL = "";
        PrintWriter writer = response.getWriter();
        for (int i = 0; i < lstBatchSQLs.size(); i++) {
            JSONObject result = new JSONObject();
            Map mapData = null;
            currentSQL = lstBatchSQLs.get(i);
            result.put("sql", currentSQL);
            String data = "";
            boolean isSucessed;
            // A failing statement is caught so the remaining statements still run; its message is
            // parked under errorMsg until the response is built.
            try {
                mapData = JDBCExecutor.executeSQL(conn, currentSQL, false, null, sqlMaxReturnSize, type);
                isSucessed = true;
            } catch (Exception e) {
                isSucessed = false;
                result.put("errorMsg", e.getMessage());
            }

            // mapData stays null when execution threw, leaving only sql and errorMsg in the
            // result.
            if (mapData != null) {
                if (mapData.get("isUpdate").equals(0)) {
                    result.put("executeTime", mapData.get("executeTime"));
                    result.put("fetchTime", mapData.get("fetchTime"));
                    result.put("ddl", mapData.get("ddl"));
                    result.put("ddlType", mapData.get("ddlType"));
                    result.put("list", mapData.get("list"));
                    result.put("total", mapData.get("total"));
                } else {
                    result.put("isUpdate", 1);
                    result.put("executeTime", mapData.get("executeTime"));
                    result.put("total", mapData.get("total"));
                }
            }
            if (isSucessed) {
                data = JSONObject.toJSONString(ResponseJson.buildSuccessBody(result));
            } else {
                // The message is removed from the result to become the failure text, so the data
                // part carries just the sql.
                data = JSONObject.toJSONString(ResponseJson.buildFailBodyWithData((String) result.remove("errorMsg"), result));
            }
            // Flushing after every statement lets the client see each result as soon as it is
            // ready.
            writer.write("data:" + data + System.lineSeparator());
            writer.flush();
        }
        writer.write("data:[DONE]" + System.lineSeparator());
        writer.flush();
        // Reached after every statement, since per-statement errors are caught inside the loop.
        SQLExecutorUtil.discardConnectionByUUID(uuid);
        BaseJDBCConnection.setKeepConnectionStateByKeepUuid(keepUuid, 0);
    }

    /**
     * 废弃正在执行的高级查询
     *
     * @param uuid
     */
    @Override
    public void advancedQueryDiscard(String uuid) {
        SQLExecutorUtil.discardConnectionByUUID(uuid);
    }

    /**
     * 释放保持连接
     *
     * @param keepUuid
     */
    @Override
    public void advancedQueryDiscardByKeepUuid(String keepUuid) {
        // Closes the kept connection, unlike setKeepConnectionStateByKeepUuid, which only resets
        // its state.
        BaseJDBCConnection.closeConnectionByKeepUuid(keepUuid);
    }

    /**
     * 根据不同类型查询
     *
     * @param tableInfo 查询条件
     * @return 返回结果
     * @throws Exception
     */
    @Override
    public JSONObject customQuery(JSONObject tableInfo) throws Exception {
        String dsName = tableInfo.getString("dsName");
        String dbName = tableInfo.getString("dbName");
        String schemaName = tableInfo.getString("schemaName");
        String sqlType = tableInfo.getString("sqlType");
        String where = tableInfo.getString("where");
        String tableName = tableInfo.getString("tableName");
        Integer totalSize = tableInfo.getInteger("totalSize");
        // Null or 0 selects SQL_SAMPLE_PAGE_SIZE; any other value, including a negative one, is
        // passed through.
        if (totalSize == null || totalSize.equals(0)) {
            totalSize = ConfigHandler.SQL_SAMPLE_PAGE_SIZE;
        }

        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName, null, dbName, schemaName);
        String type = datasourceInfo.get("type").toString();

        JSONObject jsonResult = null;

        // Only "sample" is handled; any other sqlType returns null.
        if (sqlType.equals("sample")) {
            if (DBHandler.isJdbcSQLType(type)) {
                JDBCConnectionI jdbcConnectionI = JDBCConnectionDispacher.getJDBCConnection(type);
                try {
                    // The callback receives each SQL the connection builds for sampling and wraps
                    // any risk-control failure in PermissionException so it escapes from the
                    // lambda.
                    jsonResult = jdbcConnectionI.getSampleData(datasourceInfo, tableName, where, totalSize,
                            sql -> {
                                try {
                                    approvalService.checkSQLRiskControl(sql, dsName);
                                } catch (Exception e) {
                                    throw new PermissionException(e);
                                }
                            });
                } catch (Exception ex) {
                    throw ex;
                } finally {
                    // Releases the data source's connection whether sampling succeeded or threw.
                    JDBCExecutor.releaseConnection(null, null, datasourceInfo, true);
                }
            } else {
                NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(type);
                // The NoSQL sample ignores the where condition.
                jsonResult = noSQLConnection.getSampleData(datasourceInfo, tableName, totalSize);
            }

        }
        return jsonResult;
    }
}
