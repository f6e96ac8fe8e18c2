/*
 * Serves operations views for a named data source. Users, sessions and locks are read by loading
 * the stored connection record through DBHandler and then calling a JDBC or NoSQL connection
 * object chosen by the data source type. Backup and backup listing are passed straight on to
 * ExecuteSqlService. All three read methods follow the same pattern: a missing data source raises
 * a RuntimeException, and DBHandler.isJdbcSQLType chooses the branch.
 */
package com.mc.service.impl;

import com.mc.common.DBHandler;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.NoSQLConnection;
import com.mc.datasource.NoSQLConnectionDispacher;
import com.mc.service.DevopService;
import com.mc.service.ExecuteSqlService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DevopServiceimpl implements DevopService {

    private static final Logger log = LoggerFactory.getLogger(DevopServiceimpl.class);

    @Autowired
    private DBHandler dbHandler;
    @Autowired
    private ExecuteSqlService executeSqlService;

    @Override
    public List<Map> getUsers(String dsName) throws Exception {
      // Loads the full data source record by name alone; null means no data source has that name.
      Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName, null, null, null);
        if (datasourceInfo == null) {
            throw new RuntimeException("Get user list failed.");
       }
       // The type is passed as stored, without the lower-casing that dsConnectionTest applies.
       String datasourceType = datasourceInfo.get("type").toString();

       List<Map> userinfoList;
        if (DBHandler.isJdbcSQLType(datasourceType)) {
            // The dispatcher returns the connection implementation for this type, which reads the
            // users with the loaded record.
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            userinfoList = jdbc.getUserInfoList(datasourceInfo);
       } else {
            NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(datasourceType);
            userinfoList = noSQLConnection.getUserInfoList(datasourceInfo);
        }
        return userinfoList;
    }

    @Override
    public List<Map> getSessions(String dsName) {
        // Same lookup and branching as getUsers, but reads the active sessions.
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName, null, null, null);
        if (datasourceInfo == null) {
            throw new RuntimeException("Get user list failed.");
        }
        String datasourceType = datasourceInfo.get("type").toString();

        List<Map> userinfoList;
        if (DBHandler.isJdbcSQLType(datasourceType)) {
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            userinfoList = jdbc.getSessions(datasourceInfo);
        } else {
            NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(datasourceType);
            userinfoList = noSQLConnection.getSessions(datasourceInfo);
        }
        return userinfoList;
    }

    @Override
    public List<Map> getLocks(String dsName) {
        // Same lookup and branching as getUsers, but reads the current locks.
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName, null, null, null);
        if (datasourceInfo == null) {
            throw new RuntimeException("Get user list failed.");
        }
        String datasourceType = datasourceInfo.get("type").toString();

        List<Map> userinfoList;
        if (DBHandler.isJdbcSQLType(datasourceType)) {
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            userinfoList = jdbc.getLocks(datasourceInfo);
        } else {
            NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(datasourceType);
            userinfoList = noSQLConnection.getLocks(datasourceInfo);
        }
        return userinfoList;
    }

    @Override
    public void backup(String tableName, long startTime, long endTime, String ipAddr) {
        // Record keeping, the table copy and the deletion of copied rows all happen in
        // ExecuteSqlService.
        executeSqlService.backup(tableName, startTime, endTime, ipAddr);
    }

    @Override
    public List<Map> backupList(long startTime, long endTime) {
        return executeSqlService.backupList(startTime, endTime);
    }

}
