/*
 * Tests a NoSQL data source: it opens a connection through the connection object chosen for the
 * data source map, and reports success or a parameter error as a JSON body. The connection is
 * closed afterwards only if both the connection object and the connection were obtained;
 * exceptions are logged by message and rethrown.
 */
package com.mc.utils;

import com.alibaba.fastjson.JSONObject;
import com.mc.datasource.NoSQLConnection;
import com.mc.datasource.NoSQLConnectionDispacher;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NoSQLExecutorUtil {
    private static final Logger log = LoggerFactory.getLogger(NoSQLExecutorUtil.class);

    public static JSONObject dsTest(Map datasourceInfo) throws Exception {
        NoSQLConnection noSQLConnection=null;
        Object connection=null;
        try {
            noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(datasourceInfo);
            // A null result from getConnection is treated as bad parameters rather than as an
            // exception.
            connection = noSQLConnection.getConnection(datasourceInfo);
            if(connection==null){
                return ResponseJson.buildFailBody(MsgUtils.get("error.parameter"));
            }
            return ResponseJson.buildSuccessBody(MsgUtils.get("connection.success"));
        }catch (Exception ex){
            // Only the message is logged, not the stack trace; the exception still reaches the
            // caller.
            log.error("SQLExecutorUtil.dsTest exception, error: {}",   ex.getMessage());
            throw ex;
        }finally {
            if(noSQLConnection!=null&&connection!=null){
                noSQLConnection.closeConn(connection);
            }
        }

    }

}
