/*
 * Holds a default driver type name and a map of available types, converted from a fastjson
 * JSONObject by fromJDSONOBject.
 */
package com.mc.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JDBCDriverType {
    public static JDBCDriverType fromJDSONOBject(JSONObject driver) {
        return driver.toJavaObject(JDBCDriverType.class);
    }


    private String defaultType;

    /**
     * Starts as an empty map, so getTypeList returns non-null until setTypeList replaces it,
     * possibly with null.
     */
    private Map<String, ?> typeList = new HashMap<>();

    public String getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(String defaultType) {
        this.defaultType = defaultType;
    }

    public Map<String, ?> getTypeList() {
        return typeList;
    }

    public void setTypeList(Map<String, ?> typeList) {
        this.typeList = typeList;
    }
}
