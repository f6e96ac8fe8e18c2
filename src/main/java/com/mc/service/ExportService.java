package com.mc.service;

import com.alibaba.fastjson.JSONObject;
import com.mc.entity.RecordDataExport;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 数据导出表
 */
public interface ExportService {

    /**
     * 导出表指定条数的数据(可能为全表数据也可能为选中的指定数据)为 csv/Excel 类型的数据
     *
     * @param response         模拟的 http 请求响应
     * @param dsName           数据源
     * @param dbName           数据库
     * @param schemaName       schemas 数据库
     * @param exportSql        导出的查询语句
     * @param fileName         导出文件名称
     * @param fileFormat       导出文件类型
     * @param fileCoding       导出文件编码
     * @param exportProperties 导出属性(exportType 导出类型 all | selectData | customRows | filterResultSet, rows 条数, tableName 表名)
     * @param recordId         导出任务记录 id
     * @throws Exception 导出全表异常
     */
    void exportDataLikeCSVOrExcel(HttpServletResponse response, String dsName, String dbName, String schemaName, String exportSql,
                                  String fileName, String fileFormat, String fileCoding, JSONObject exportProperties, String recordId) throws Exception;

    /**
     * 保存数据导出相关信息
     *
     * @param saveList  保存条件
     * @param noOperate 是否包含正在运行状态的任务, true 包含, false 不包含
     * @param ip        用户访问 ip 地址
     * @return {0: 表格导出实体类, 1: 提示信息}
     */
    Pair<RecordDataExport, String> saveExportDataInfo(JSONObject saveList, boolean noOperate, String ip) throws Exception;

    /**
     * 根据当前登录用户获取其下对应的导出任务
     *
     * @return 导出任务的列表
     */
    List<Map> getUserTask(JSONObject param) throws Exception;
}
