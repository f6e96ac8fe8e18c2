package com.mc.service;

import java.util.List;
import java.util.Map;

public interface DevopService {

    /**
     * 查看数据库 用户
     *
     * @param dsName 数据源
     * @return 用户列表
     */
    List<Map> getUsers(String dsName) throws Exception;

    /**
     * 查看数据库 会话
     *
     * @param dsName 数据源
     * @return 会话列表
     */
    List<Map> getSessions(String dsName);

    List<Map> getLocks(String dsName);

    /**
     * backup and backupList have the same signatures as in ExecuteSqlService.
     */
    void backup(String tableName, long since, long to, String ipAddr);

    List<Map> backupList(long since, long to);

}
