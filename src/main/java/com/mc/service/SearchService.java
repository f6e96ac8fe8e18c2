/*
 * Declares add, delete, per-user lookup by query name, and update operations on SQL scripts.
 */
package com.mc.service;

import com.mc.entity.SqlScript;

import java.util.List;
import java.util.Map;

public interface SearchService {

    public int addSqlScript(Map scriptInfo);

    int delete(Long id);

    List userSaveSqlQuery(Integer userId, String queryName);

    int updateSQLScript(SqlScript script);
}
