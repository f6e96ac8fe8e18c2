package com.mc.service;

import com.alibaba.fastjson.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * 数据库相关接口操作
 */
public interface DatabaseService {

    /**
     * 实现获取当前数据库实例的二层! 就是数据库本身及其数据库
     *
     * @param dsName 数据源名称
     * @return 二层结构的列表(Map)
     */
    List<Map> getDatabaseInfoList(String dsName) throws Exception;

    /**
     * 获取指定数据中的某个数据库的所有 schemas 信息
     *
     * @param dsName 数据源名称
     * @param dbName 数据库名称
     * @return 二层结构的 schemas 数据库列表(Map)
     */
    List<Map> getSchemaInfoList(String dsName, String dbName) throws Exception;

    /**
     * 查询当前数据库中指定 objectType 类型的某条数据
     *
     * @param dsName     数据源名称
     * @param dbName     数据库名称
     * @param schemaName schemas 数据库名称
     * @param objectType 三层结构节点的 type 值
     * @param sortMethod 排序方式
     * @return 指定的对应结果(Map)
     */
    Map getDBObjectByDBId(String dsName, String dbName, String schemaName, String objectType, String sortMethod) throws Exception;

    /**
     * 根据指定数据库的 schema 下给定表的 id 查询出当前表的所有字段及其简单的属性
     *
     * @param dsName     数据源名称
     * @param dbName     数据库名称
     * @param schemaName schemas 数据库名称
     * @param tableName  查询的表名
     * @param dataType   对象类型
     * @return 包含所有字段及其属性的列表
     */
    List<Map> getColumnsByTableId(String dsName, String dbName, String schemaName, String tableName, String dataType) throws Exception;

    /**
     * 获取当前指定数据源中指定数据库中指定表的字段和索引相关信息, 不适用于多表连接查询命令
     *
     * @param dsName     数据源名称
     * @param dbName     数据库名称
     * @param schemaName schemas 数据库名称
     * @param tableName  表名
     * @return 字段和索引相关信息
     */
    Map getColumnsByTableIdWithoutDataType(String dsName, String dbName, String schemaName, String tableName) throws Exception;

    /**
     * 获取当前指定数据源中指定数据库中指定的对象的 关于 DDL 的所有的详细信息
     *
     * @param dsName     数据源名称
     * @param dbName     数据库名称
     * @param schemaName schemas 数据库名称
     * @param objectType 对象类型
     * @param objectName 对象名称
     * @param subtype    对象子类型
     * @param isNeedObjectProperty 是否需要对象属性
     * @return 包含所有字段及其属性的列表
     */
    Map getObjectAllDetails(String dsName, String dbName, String schemaName, String objectType, String objectName, String subtype, boolean isNeedObjectProperty) throws Exception;

    /**
     * 指定数据源中指定的数据库中 schema 下的所有的数据库对象的名称与属性值
     *
     * @param dsName     数据源
     * @param dbName     数据库
     * @param schemaName 表所在的 schemaName
     * @return 表的详情
     */
    Map<String, Object> dbAllData(String dsName, String dbName, String schemaName) throws Exception;

    /**
     * 执行 SQL 批处理语句, 返回结果为每条影响数据的条数
     *
     * @param dsName     数据源 id
     * @param dbName     数据库 id
     * @param schemaName schemas 数据库 id
     * @param eType      执行 SQL 类型 指定的类型值
     * @param eValue     执行 SQL 类型 指定的类型值
     * @return 每条影响数据的条数
     * @throws Exception 执行 SQL 批量处理 异常
     */
    int[] executeBatchUpdateSQL(String dsName, String dbName, String schemaName, String eType, String eValue) throws Exception;

    /**
     * 执行 SQL 非批量处理的语句
     *
     * @param dsName     数据源 id
     * @param dbName     数据库 id
     * @param schemaName schemas 数据库 id
     * @param eType      执行 SQL 语句的类型
     * @param eValue     执行的 SQL 值
     * @return 返回影响数据的结果
     */
    int[] executeUpdateSQL(String dsName, String dbName, String schemaName, String eType, String eValue) throws Exception;

    /**
     * 针对某一个具体的表, 生成智能化的 SQL 语句
     *
     * @param dsName        数据源
     * @param dbName        数据库
     * @param schemaName    schemas 数据库
     * @param objectType    对象类型
     * @param objectName    对象名
     * @param generatorType 生成语句的方式
     * @param withComment   是否包含注释
     * @return 返回 SQL 文本
     */
    Map getGenerateSQL(String dsName, String dbName, String schemaName, String objectType, String objectName, String generatorType, Boolean withComment) throws Exception;

    /**
     * 根据当前表的名称获取数据库对应的数据表的类别 (功能基本类似于 MySQL 中的 show tables like table_name)
     *
     * @param dsName     数据源名称
     * @param dbName     数据库名
     * @param schemaName schemas 数据库
     * @param objectName near 搜索的对应的 表名 | 表的类别
     * @return 提示字符串
     */
    Map getObjectType(String dsName, String dbName, String schemaName, String objectName) throws Exception;

    /**
     * 比较指定的表在不同的环境 (不同数据源和不同数据库的不同 schemas 中) 是否是相同的表
     * @param sourceDs            原始数据源
     * @param sourceDatabase      原始数据库
     * @param sourceSchemas       原始数据库的 schemas
     * @param sourceTableName      原始数据库的 表名
     * @param targetDs            目标数据源
     * @param targetDatabase      目标数据库
     * @param targetSchemas       目标数据库的 schemas
     * @param targetTableName      目标数据库的 表名
     */
    Map getTableStructureCompare(String sourceDs, String sourceDatabase, String sourceSchemas, String sourceTableName,
                                  String targetDs, String targetDatabase, String targetSchemas, String targetTableName) throws Exception;

    /**
     * 比较不同环境中的两个不同数据库 (不同数据源或不同数据库的不同 schemas 中的) 间表结构的差异
     *
     * @param sourceDs           原始数据源
     * @param sourceDatabase     原始数据库的 数据库
     * @param sourceSchemas      原始数据库的 schemas
     * @param sourceTables       原始数据库的 表名数组
     * @param targetDs           目标数据源
     * @param targetDatabase     目标数据库的 数据库
     * @param targetSchemas      目标数据库的 schemas
     * @param targetTables       目标数据库的 表名数组
     */
    Map getDatabaseStructureCompare(String sourceDs, String sourceDatabase, String sourceSchemas, JSONArray sourceTables,
                                     String targetDs, String targetDatabase, String targetSchemas, JSONArray targetTables) throws Exception;

    /**
     * 返回当前数据源下的所有的表空间的信息列表
     * @param dsName 数据源名称
     */
    List<String> getDatabaseTablespaceInfo(String dsName) throws Exception;
}
