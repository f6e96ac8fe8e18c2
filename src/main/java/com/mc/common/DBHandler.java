/*
 * Looks up a saved data source by name through the mapper, decodes its password, and applies
 * per-call database and schema overrides and defaults. It can also return a copy for display with
 * the credentials masked. A static check tells whether a database type belongs to the set handled
 * over JDBC.
 */
package com.mc.common;

import com.mc.dao.master.DataSourceMapper;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DBHandler {
    private static final Logger log = LoggerFactory.getLogger(DBHandler.class);

    @Autowired
    private DataSourceMapper dataSourceMapper;

    /**
     * Changes and returns the map that the mapper gives back. A non-blank dbName or schemaName
     * overrides the stored value. A blank conn_string becomes "" and a blank service_type becomes
     * 1, so callers can rely on both keys being set.
     */
    public Map getDatasourceByDatasourceInfo(String dsName, String serviceName, String dbName, String schemaName) {
        Map datasourceInfo = dataSourceMapper.getDatasourceInfoByDsName(dsName);
        SQLParse.getDecodePassword(datasourceInfo);
        if (DataHandler.isNotEmpty(dbName)) {
            datasourceInfo.put("db_name", dbName);
        }
        if (DataHandler.isNotEmpty(schemaName)) {
            datasourceInfo.put("schema_name", schemaName);
        }
        if (DataHandler.isEmpty(datasourceInfo.get("conn_string"))) {
            datasourceInfo.put("conn_string", "");
        }
        if (DataHandler.isEmpty(datasourceInfo.get("service_type"))) {
            datasourceInfo.put("service_type", 1);
        }
        return datasourceInfo;
    }

    /**
     * Loads the full record, including password decoding, and then overwrites username and
     * password with asterisks, so the result is fit for display but not for connecting.
     */
    public Map getBriefDatasourceByDatasourceInfo(String dsName, String serviceName, String dbName, String schemaName) {
        Map datasourceInfo = getDatasourceByDatasourceInfo(dsName, serviceName, dbName, schemaName);
        datasourceInfo.put("username", "******");
        datasourceInfo.put("password", "******");
        return datasourceInfo;
    }

    /**
     * Returns true when any one of the SQLParse type checks matches the given type.
     */
    public static boolean isJdbcSQLType(String type){
        if (SQLParse.isMySQL(type) || SQLParse.isOracle(type) || SQLParse.isDM(type)
                || SQLParse.isPostgreSQL(type) || SQLParse.isKingBase(type) || SQLParse.isSQLite(type)
                || SQLParse.isSqlServer(type) || SQLParse.isHadoopConnection(type)  || SQLParse.isOpenGauss(type)
                || SQLParse.isOceanBase(type)) {
            return  true;
        }
        return false;
    }

}
