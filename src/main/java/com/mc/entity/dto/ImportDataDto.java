/*
 * Carries the settings for importing a file into a table: the target data source, database, schema
 * and table names, a column mapping, SQL execution options and nested file-parsing options.
 * Callers can run check() to reject a request before use, and it returns the same object so the
 * call can be chained.
 */
package com.mc.entity.dto;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class ImportDataDto {

    // 文件类型
    private String fileType;

    private String dsName;

    private String dbName;

    private String schemaName;

    private String tableName;

    // 列映射关系
    private LinkedHashMap<String, String> headMap;

    private int sqlNum;

    // 执行SQL模式
    private String executeMethod;

    // 追加模式
    private String appendMode = "append";

    // 创建表所用的SQL
    private String createTableSQL;

    // 导入文件配置信息
    private ImportDataConfig config;

    /**
     * Checks required fields in the order dsName, tableName, headMap and throws on the first blank
     * or empty one; other fields, including config, are not checked.
     */
    public ImportDataDto check() throws Exception {
        if (StringUtils.isBlank(this.dsName)) {
            throw new Exception("dsName cannot be null");
        }
        if (StringUtils.isBlank(this.tableName)) {
            throw new Exception("tableName cannot be null");
        }
        // Fails for a null map or a map with no entries; entries whose values are blank strings
        // still pass.
        if (this.headMap == null || this.headMap.values().isEmpty()) {
            throw new Exception("headMap cannot be null");
        }
        return this;
    }

    @Data
    public static class ImportDataConfig {
        private static final Logger log = LoggerFactory.getLogger(ImportDataConfig.class);

        // 列分隔符
        private String separator = ",";

        private String quote = "\"";

        private String nullFlag = "";

        // 是否用 null 替代空字符
        private String setsNull = "no";

        // 日期与时间格式
        private String dateFormat = "yyyy-MM-dd";
        private String timeFormat = "HH:mm:ss";

        private SimpleDateFormat format = new SimpleDateFormat();

        // 文件编码
        private String encoding = "UTF-8";
    }
}
