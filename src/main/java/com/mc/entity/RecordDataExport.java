/*
 * Mutable record of one data-export run: where the SQL ran, its timings and outcome, who ran it
 * and from which address, and the export settings chosen. Every field is private with a
 * hand-written getter and setter that read or assign it directly, with no validation, copying or
 * defaults, so a new instance starts with every field null. Unlike the Lombok entities beside it,
 * it neither implements Serializable nor overrides equals, hashCode or toString.
 */
package com.mc.entity;

import java.util.Date;

public class RecordDataExport {

    private String id;
    private String dsName;              // 连接用户名
    private String dbName;              // 数据库
    private String schemaName;          // 模式名/实例名
    private String sqlString;           // sql
    /**
     * Held apart from startTimestamp, and neither setter updates the other, so a caller filling
     * one must fill both to keep them in step.
     */
    private Long startTime;             // 开始执行时间long,绝对时间
    private Date startTimestamp;        // 开始执行时间date,绝对时间
    private Integer sqlExecuteTime;     // sql 执行时长
    private Integer responseTime;       // 以上+服务器内部耗时
    private Long rowNum;                // 扫描行数
    private Integer executeStatus;      // 执行状态，0成功、1失败
    private Integer userId;             // 用户id

    private String fileName;            // 导出的文件的名称
    /**
     * The codes are kept as String, so a check compares text such as "2" for csv, not the number
     * 2.
     */
    private String fileFormat;          // 文件格式  1代表xlsx 2代表csv 3代表sql 4代表xml
    private String fileCoding;              // 文件编码  1代表utf8 2代表gbk
    private String exportProperties;        // 导出属性  1代表文件名称    2代表字段名称  3代表单元格样式
    private String exportType;              // 导出类型  1代表导出表  2代表我查询结果导出
    private String ip;                  // ip
    private String errorLog;            // 错误日志

    private Integer errorCode;          // 错误码

    private Integer e_int1;

    private String e_varchar1;

    public String getFileName() {
        return fileName;
    }

    /**
     * Stores the argument as given, including null or an empty name; no extension is derived from
     * fileFormat.
     */
    public void setFileName(String filename) {
        this.fileName = filename;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getFileCoding() {
        return fileCoding;
    }

    public void setFileCoding(String fileCoding) {
        this.fileCoding = fileCoding;
    }

    public String getExportProperties() {
        return exportProperties;
    }

    public void setExportProperties(String exportProperties) {
        this.exportProperties = exportProperties;
    }

    public String getExportType() {
        return exportType;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // The id is text, while userId is an Integer; the two are never linked here.
        this.id = id;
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

    public String getSqlString() {
        return sqlString;
    }

    public void setSqlString(String sqlString) {
        this.sqlString = sqlString;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Date getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(Date startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public Integer getSqlExecuteTime() {
        return sqlExecuteTime;
    }

    public void setSqlExecuteTime(Integer sqlExecuteTime) {
        this.sqlExecuteTime = sqlExecuteTime;
    }

    public Integer getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Integer responseTime) {
        this.responseTime = responseTime;
    }

    public Long getRowNum() {
        return rowNum;
    }

    public void setRowNum(Long rowNum) {
        this.rowNum = rowNum;
    }

    public Integer getExecuteStatus() {
        return executeStatus;
    }

    /**
     * Accepts any Integer, including null or values other than 0 and 1; nothing here checks the
     * documented codes.
     */
    public void setExecuteStatus(Integer executeStatus) {
        this.executeStatus = executeStatus;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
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

    /**
     * The errorCode and errorLog fields are set independently, and nothing ties a code to a
     * message or to executeStatus being 1.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The accessor names keep the underscore, so bean-style mapping sees these properties as
     * e_int1 and e_varchar1.
     */
    public Integer getE_int1() {
        return e_int1;
    }

    public void setE_int1(Integer e_int1) {
        this.e_int1 = e_int1;
    }

    public String getE_varchar1() {
        return e_varchar1;
    }

    public void setE_varchar1(String e_varchar1) {
        this.e_varchar1 = e_varchar1;
    }
}
