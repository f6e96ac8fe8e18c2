package com.mc.service;

import com.alibaba.fastjson.JSONObject;
import com.mc.entity.CreateBackupRequest;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 备份数据
 *
 */
public interface BackupService {

    /**
     * Interface fields are implicitly public static final. These strings are key names, so editing
     * one changes the key every user of the constant reads or writes.
     */
    String DS_NAME = "dsName";

    String DB_TYPE = "dbType";

    String DB_NAME = "dbName";

    String SCHEMA_NAME = "schemaName";

    /**
     * FILENAMES and FILENAME differ only by the trailing S; they are two separate keys.
     */
    String FILENAMES = "filenames";

    String FILENAME = "filename";

    String FILE_CODING = "fileCoding";

    String SQL_NUM = "sqlNum";

    String HAS_TRANSACTION = "hasTransaction";

    String IS_ERROR_CONTINUE = "isErrorContinue";

    String OPERATE_TYPE = "operateType";

    String DESC = "desc";

    /**
     * 根据条件查询库表备份数据
     *
     * @param param 参数
     * @return 数据
     */
    List<Map> getBackups(JSONObject param);

    /**
     * 创建备份
     *
     * @param createBackupRequest 请求参数
     * @param response            响应
     * @return 备份名称
     * @throws Exception 异常
     */
    String createBackupUrl(CreateBackupRequest createBackupRequest, HttpServletResponse response, String ip) throws Exception;

    /**
     * 备份
     *
     * @param uuid
     * @param response
     * @throws Exception
     */
    void createBackup(String uuid, HttpServletResponse response) throws Exception;

    /**
     * 在查询界面导入 SQL 文件
     */
    void executeSQLFileForAny(MultipartFile[] files, String dataJson, String ip) throws Exception;
}
