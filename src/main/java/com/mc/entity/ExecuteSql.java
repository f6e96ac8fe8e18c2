/*
 * Records one SQL execution: the user id, statement text, data source, database, schema and
 * tables, timing, state codes, an ip string and error details. Hand-written accessors expose every
 * field. Only setId and setExcuteSql transform their input, trimming surrounding whitespace and
 * passing null through; every other setter stores its argument unchanged.
 */
package com.mc.entity;

import java.util.Date;

public class ExecuteSql {
    private String id;

    private Integer userId;

    private String excuteSql;

    /**
     * Held independently of createTimestamp; no setter here derives one from the other or keeps
     * them in step.
     */
    private Long createTime;

    private Date createTimestamp;

    /**
     * A Short code stored as given; no range or value check is made on it here.
     */
    private Short executeState;

    private Long executeTime;

    private String dsName;

    private String dbName;

    private String schemaName;

    /**
     * One String rather than a list, so any joining of several table names happens outside this
     * class.
     */
    private String tablesName;

    /**
     * An Integer code kept separate from executeState and, like it, stored without validation.
     */
    private Integer operateStatus;

    private String ip;

    private String errorLog;

    private Integer errorCode;

    /**
     * sql operate type
     */
    private String operateType;

    /**
     * Returns the boxed Long, so callers unboxing it must handle null when no time was set.
     */
    public Long getExecuteTime() {
        return this.executeTime;
    }

    public void setExecuteTime(Long executeTime) {
        this.executeTime = executeTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // Trimming means a stored id never keeps surrounding whitespace, so " a1 " is stored as
        // "a1".
        this.id = id == null ? null : id.trim();
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getExcuteSql() {
        return excuteSql;
    }

    public void setExcuteSql(String excuteSql) {
        // The SQL is trimmed like the id, so "  select 1;\n" is stored as "select 1;" while inner
        // whitespace stays untouched.
        this.excuteSql = excuteSql == null ? null : excuteSql.trim();
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(Date createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public Short getExecuteState() {
        return executeState;
    }

    public void setExecuteState(Short executeState) {
        this.executeState = executeState;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public Integer getOperateStatus() {
        return operateStatus;
    }

    public void setOperateStatus(Integer operateStatus) {
        this.operateStatus = operateStatus;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTablesName() {
        return tablesName;
    }

    public void setTablesName(String tablesName) {
        this.tablesName = tablesName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getErrorLog() {
        return errorLog;
    }

    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
