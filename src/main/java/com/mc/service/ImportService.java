package com.mc.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.entity.dto.ImportDataDto;

import org.springframework.web.multipart.MultipartFile;

/**
 * 导入文件
 *
 */
public interface ImportService {
    /**
     * Declared to throw Exception, so every caller must catch or rethrow it. The caller's ip is
     * passed as its own argument, apart from importDto.
     */
    void importData(MultipartFile file, ImportDataDto importDto, String ip) throws Exception;

    /**
     * 随机生成数据功能
     *
     * @param dsName
     * @param dbName
     * @param schemaName
     * @param tableName
     * @param rowNums
     * @param columnArr
     * @param ip
     * @param randomMode
     * @throws Exception
     */
    void generateTestData(String dsName, String dbName, String schemaName, String tableName, int rowNums, JSONArray columnArr, String ip, JSONObject randomMode) throws Exception;

    /**
     * 取消随机生成数据
     *
     * @param uuid
     */
    void cancelRandomData(String uuid);

    /**
     * 实现数据的特定表的迁移与恢复
     *
     * @param data 数据库和表
     * @throws Exception 迁移异常
     */
    void migrateData(JSONObject data, String ipAddr) throws Exception;
}
