/*
 * Finds the NoSQLConnection Spring bean named after a datasource type; getBeansOfType keys its map
 * by bean name, so an unmatched name yields null.
 */
package com.mc.datasource;

import com.mc.spring.common.ApplicationContextHandle;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class NoSQLConnectionDispacher {

    public static NoSQLConnection getNoSQLConnection(String datasourceType){
        return ApplicationContextHandle.getApplicationContext().getBeansOfType(NoSQLConnection.class).get(datasourceType);
    }

    /**
     * Lowercases the "type" entry first; a missing entry fails with NullPointerException at
     * toString.
     */
    public static NoSQLConnection getNoSQLConnection(Map dataSource){
        return getNoSQLConnection(dataSource.get("type").toString().toLowerCase());
    }
}
