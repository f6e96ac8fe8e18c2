/*
 * Contract each NoSQL datasource backend implements, with T as its native connection type. Every
 * operation receives the raw datasource settings map, and closeConn takes back a T of the kind
 * getConnection returns.
 */
package com.mc.datasource;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface NoSQLConnection<T> {

    public T getConnection(Map datasourceInfo) throws Exception;

    public void closeConn(T connection);

    public List<String> getDBList(Map datasourceInfo) throws Exception;

    public List<String> getObjects(Map datasourceInfo, String dataType) throws Exception;

    public Map getObjectAllDetails(Map datasourceInfo, String dataType, String objName, String subtype, boolean isNeedObjectProperty) throws Exception;

    public JSONObject getSampleData(Map datasourceInfo, String tableName, Integer limit) throws Exception;

    public Map advancedQuery(Map datasourceInfo, String script) throws Exception;

    public void executeCmd(Map datasourceInfo, String script) throws Exception;

    /**
     * These defaults return a new empty list, so a backend without user, session or lock listing
     * need not override them.
     */
    default List<Map> getUserInfoList(Map datasourceInfo) {
        return new ArrayList<>();
    }

    default List<Map> getSessions(Map datasourceInfo){
        return new ArrayList<>();
    }

    default List<Map> getLocks(Map datasourceInfo){
        return new ArrayList<>();
    }
}
