/*
 * Declares a contract for user-scoped records: lookups from JSON parameters, removal by string id
 * or by integer user id, and table-name queries.
 */
package com.mc.service;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public interface ExecuteSqlService {

    List queryByUser(JSONObject param);

    void deleteOne(String id);

    void deleteAll(Integer userId);

    List<String> getTableNamesInfoByVisited(String dsName, String dbName, String schemaName, String datasourceType, String sortMethod);

    /**
     * The since and to bounds are longs, and the same pair is passed to backupList.
     */
    void backup(String tableName, long since, long to, String ipAddr);

    List<Map> backupList(long since, long to);

    String findTable(String tableName);
}
