/*
 * Entry points for working with JDBC data sources described by a map whose "type" key selects the
 * JDBCConnectionI implementation. dsTest and getDBVersion open a connection outside the pool and
 * always pass it to JDBCExecutor.release afterwards. getRealConnection goes through the
 * implementation's normal path, and discardConnectionByUUID closes one tracked connection by its
 * identifier.
 */
package com.mc.utils;

import com.alibaba.fastjson.JSONObject;
import com.mc.datasource.BaseJDBCConnection;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;

import java.sql.Connection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLExecutorUtil {
    private static final Logger log = LoggerFactory.getLogger(SQLExecutorUtil.class);

    public static JSONObject dsTest(Map datasourceInfo) throws Exception {
        Connection conn=null;
        try {
            // A null connection is reported as a parameter error; a thrown exception is logged and
            // rethrown.
            conn = getConnectionNotPool(datasourceInfo);
            if(conn==null){
                return ResponseJson.buildFailBody(MsgUtils.get("error.parameter"));
            }
            return ResponseJson.buildSuccessBody(MsgUtils.get("connection.success"));
        }catch (Exception ex){
            log.error("SQLExecutorUtil.dsTest exception, dbInfo: {}, error: {}", JDBCExecutor.getConnDbInfo(conn), ex.getMessage());
            throw ex;
        }finally {
            // Runs on every path, including when conn is still null.
            JDBCExecutor.release(null,null,conn,true);
        }
    }

    public static String getDBVersion(Map datasourceInfo){
        Connection conn=null;
        try {
            conn = getConnectionNotPool(datasourceInfo);
            // Uses the type string as stored, without the lower-casing applied in
            // getRealConnection and getConnectionNotPool.
            String datasourceType = datasourceInfo.get("type").toString();
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            return jdbc.getServerVersion(conn);
        }catch (Exception ex){
            log.error("SQLExecutorUtil.getDBVersion exception, dbInfo: {}, error: {}", JDBCExecutor.getConnDbInfo(conn),ex.getMessage());
            // Any failure, including a missing "type" key, yields the string "-1" instead of an
            // exception.
            return "-1";
        }finally {
           JDBCExecutor.release(null,null,conn,true);
        }
    }

    public static Connection getRealConnection(Map dataSource) throws Exception {

        // The "type" value is lower-cased before dispatch; a missing key throws a
        // NullPointerException.
        String dataSourceType =  dataSource.get("type").toString().toLowerCase();
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(dataSourceType);
        return jdbc.getConnection(dataSource);
    }

    private static Connection getConnectionNotPool(Map dataSource) throws Exception {

        String dataSourceType =  dataSource.get("type").toString().toLowerCase();
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(dataSourceType);
        // Bypasses the connection pool, so the caller owns and must release the returned
        // connection.
        return jdbc.getConnectionNotConnPool(dataSource);
    }

    public static void discardConnectionByUUID(String uuid){
        BaseJDBCConnection.closeConnectionByUUID(uuid);
    }

}
