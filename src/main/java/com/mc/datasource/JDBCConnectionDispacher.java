/*
 * Keeps a static registry from datasource type key to the JDBCConnectionI bean that serves it. The
 * registry is filled from beans annotated with DatasourceType when the Spring context refreshes,
 * so lookups before that return null, as do unknown keys.
 */
package com.mc.datasource;

import com.mc.datasource.annotation.DatasourceType;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

/**
 * 数据库连接操作分发器 <br>
 * 根据数据源获取不同的连接方式
 */
@Component
public class JDBCConnectionDispacher implements ApplicationListener<ContextRefreshedEvent> {

    private final static Map<String, JDBCConnectionI> JDBC_MAP = new HashMap<>();

    /**
     * 根据数据源类型获取不同的JDBC连接
     * 
     * @param datasourceType
     * @return
     */
    public static JDBCConnectionI getJDBCConnection(String datasourceType) {
        return JDBC_MAP.get(datasourceType);
    }

    /**
     * 根据数据源信息获取不同的JDBC连接
     * 
     * @param dataSource
     * @return
     */
    public static JDBCConnectionI getJDBCConnection(Map dataSource) {
        // The type entry is lowercased before lookup, so only lowercase annotation values can be
        // reached this way; a map without a type entry throws NullPointerException.
        return getJDBCConnection(dataSource.get("type").toString().toLowerCase());
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        // 拿到注解DatasourceType
        Map<String, Object> beans = contextRefreshedEvent.getApplicationContext()
                .getBeansWithAnnotation(DatasourceType.class);
        for (Object bean : beans.values()) {
            // Annotated beans that do not implement the interface are skipped, and a repeated key
            // overwrites the earlier bean.
            if (!(bean instanceof JDBCConnectionI)) {
                continue;
            }
            DatasourceType datasourceType = bean.getClass().getAnnotation(DatasourceType.class);
            JDBC_MAP.put(datasourceType.value(), (JDBCConnectionI)bean);
        }

    }
}
