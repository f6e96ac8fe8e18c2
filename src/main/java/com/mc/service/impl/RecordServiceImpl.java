/*
 * Records each SQL execution as an audit row through ExecuteSqlMapper and passes import/export
 * record state changes to RecordDataExportMapper. insertRecordForSQL creates the row under a
 * random UUID and returns that key, or null if the insert throws. updateRecordForSQL later writes
 * the outcome onto the same row by that key and does nothing for a null key, so a failed insert
 * turns the follow-up update into a no-op. Mapper errors in both SQL-record methods are logged and
 * swallowed, never thrown to the caller.
 */
package com.mc.service.impl;

import com.mc.dao.master.ExecuteSqlMapper;
import com.mc.dao.master.RecordDataExportMapper;
import com.mc.entity.ExecuteSql;
import com.mc.service.RecordService;
import com.mc.utils.DateUtils;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 记录服务
 */
@Service
public class RecordServiceImpl implements RecordService {

    private static final Logger log = LoggerFactory.getLogger(RecordServiceImpl.class);

    @Autowired
    private ExecuteSqlMapper executeSqlMapper;

    @Autowired
    private RecordDataExportMapper recordDataExportMapper;

    /**
     * 插入sql执行记录，失败时返回null
     */
    @Override
    public String insertRecordForSQL(Integer userId, String strSQL, Integer status, String dsName, String dbName, String schemaName, Integer operateStatus,
                                     String ip, String operateType) {
        // The key is made in Java so it is known before the insert and can be handed back for the
        // later update.
        String uuid = UUID.randomUUID().toString();

        ExecuteSql executeSql = new ExecuteSql();
        executeSql.setId(uuid);
        // Creation time goes into two fields, a Long and a Date, both taken from DateUtils.
        Long createTime = DateUtils.nowInMillis();
        Date date = DateUtils.getDate();
        executeSql.setCreateTime(createTime);
        executeSql.setCreateTimestamp(date);
        executeSql.setExcuteSql(strSQL);
        executeSql.setUserId(userId);
        // status must be non-null; shortValue narrows it, so a value past the short range wraps,
        // e.g. 32768 is stored as -32768.
        executeSql.setExecuteState(status.shortValue());
        executeSql.setDsName(dsName);
        executeSql.setDbName(dbName);
        executeSql.setSchemaName(schemaName);
        executeSql.setOperateStatus(operateStatus);
        executeSql.setIp(ip);
        executeSql.setOperateType(operateType);

        try {
            executeSqlMapper.insert(executeSql);
        } catch (Exception ex) {
            log.error("insert record error, inParam is: {}, errorMessage is: {}", executeSql.toString(), ex.getMessage());
            // Null is the failure signal, and updateRecordForSQL treats a null key as nothing to
            // update.
            return null;
        }
        return uuid;
    }

    /**
     * 修改sql执行记录
     */
    @Override
    public void updateRecordForSQL(String uuid, Integer status, Long executeTime, String tablesName, String message, Integer errorCode) {
        if (uuid == null) {
            return;
        }
        // A fresh entity carries only the key and outcome fields; the SQL text and creation fields
        // from the insert are not set on it.
        ExecuteSql executeSql = new ExecuteSql();
        executeSql.setId(uuid);
        executeSql.setExecuteState(status.shortValue());
        executeSql.setExecuteTime(executeTime);
        executeSql.setTablesName(tablesName);
        executeSql.setErrorLog(message);
        executeSql.setErrorCode(errorCode);
        try {
            executeSqlMapper.updateByPrimaryKeySelective(executeSql);
        } catch (Exception ex) {
            log.error("update record error, inParam is: {}, errorMessage is: {}", executeSql.toString(), ex.getMessage());
        }
    }

    @Override
    public void updateImportExportRecordState(int newExecuteStatus, int oldExecuteStatus) {
        // Both states go to the mapper unchecked; which rows move from the old state to the new
        // one is decided there.
        recordDataExportMapper.updateImportExportRecordState(newExecuteStatus, oldExecuteStatus);
    }

    @Override
    public void resetImportExportRecordState() {
        recordDataExportMapper.resetImportExportRecordState();
    }
}
