package com.mc.service;

/**
 * 记录 Sql 操作
 */
public interface RecordService {

    /**
     * 记录指定数据源上执行的 SQL 语句
     *
     * @param userId     操作者 id
     * @param dsName     数据源名称
     * @param dbType     数据源类型
     * @param dbName     数据库
     * @param schemaName 表对应的 schemas 数据库
     * @param sqlText    执行的 sql 语句
     * @param sqlType    sql 语句对应的类型
     * @param userIp     用户访问 ip 地址
     * @param remark     备注
     * @return 插入成功的数据的 id 值
     */
    String insertRecordForSQL(Integer userId, String dsName, Integer dbType, String dbName, String schemaName, String sqlText, Integer sqlType, String userIp, String remark);

    /**
     * 更新 SQL 记录
     *
     * @param id        更新的记录
     * @param status    更新的状态
     * @param costTime  执行的花费时间
     * @param msg       异常信息
     * @param result    执行结果
     * @param rowsCount 影响的行数
     */
    void updateRecordForSQL(String id, Integer status, Long costTime, String msg, String result, Integer rowsCount);

    /**
     * 更新数据导出例表的状态
     *
     * @param id    数据导出例表的 id
     * @param state 数据导出例表的新状态
     */
    void updateImportExportRecordState(int id, int state);

    /**
     * 进行系统重置扫描
     */
    void resetImportExportRecordState();
}
