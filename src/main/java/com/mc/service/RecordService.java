package com.mc.service;

/**
 * 记录 Sql 操作
 */
public interface RecordService {

    /**
     * 记录指定数据源上执行的 SQL 语句
     *
     * @param userId        操作者 id
     * @param strSQL        执行的 sql 语句
     * @param status        执行状态
     * @param dsName        数据源名称
     * @param dbName        数据库
     * @param schemaName    表对应的 schemas 数据库
     * @param operateStatus 操作来源状态
     * @param userIp        用户访问 ip 地址
     * @param operateType   sql 语句对应的类型
     * @return 插入成功的数据的 id 值
     */
    String insertRecordForSQL(Integer userId, String strSQL, Integer status, String dsName, String dbName, String schemaName, Integer operateStatus, String userIp, String operateType);

    /**
     * 更新 SQL 记录
     *
     * @param id        更新的记录
     * @param status    更新的状态
     * @param costTime  执行的花费时间
     * @param tablesName 涉及的表名
     * @param message   异常信息
     * @param errorCode 错误码
     */
    void updateRecordForSQL(String id, Integer status, Long costTime, String tablesName, String message, Integer errorCode);

    /**
     * 更新数据导出例表的状态
     *
     * @param newExecuteStatus 数据导出例表的新状态
     * @param oldExecuteStatus 需要更新的旧状态
     */
    void updateImportExportRecordState(int newExecuteStatus, int oldExecuteStatus);

    /**
     * 进行系统重置扫描
     */
    void resetImportExportRecordState();
}
