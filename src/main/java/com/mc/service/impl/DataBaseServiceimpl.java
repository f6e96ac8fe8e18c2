/*
 * Serves a database browser and change tool over named data sources, looking up each source's
 * connection details through dbHandler and dispatching on the returned "type" either to a JDBC
 * connection implementation or to a NoSQL one. The read methods list databases, schemas, objects,
 * columns, details, generated SQL and tablespaces, and reshape the raw lists into maps for the
 * caller. In most JDBC paths the work runs in a try block whose finally hands the datasource map
 * to JDBCExecutor.releaseConnection, so release runs whether the call returns or throws. The write
 * methods pass each SQL statement through approvalService.checkSQLRiskControl before any of it
 * runs. The structure comparison sorts tables into common and one-sided sets, then calls
 * getTableStructureCompare per table, which uses compareSource and compareTarget to split columns,
 * constraints, indexes and properties into common and differing entries.
 */
package com.mc.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.common.DBHandler;
import com.mc.common.DataHandler;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.datasource.NoSQLConnection;
import com.mc.datasource.NoSQLConnectionDispacher;
import com.mc.service.ApprovalService;
import com.mc.service.DatabaseService;
import com.mc.service.ExecuteSqlService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Service
public class DataBaseServiceimpl implements DatabaseService {

    private static final Logger log = LoggerFactory.getLogger(DataBaseServiceimpl.class);


    /**
     * Resolves a data source name, plus optional database and schema, into the datasourceInfo map
     * whose "type" entry chooses the JDBC or NoSQL branch in every method below.
     */
    @Autowired
    private DBHandler dbHandler;
    /**
     * Supplies the names of recently visited tables, which getDBObjectByDBId uses to move those
     * tables to the front of its result.
     */
    @Autowired
    private ExecuteSqlService executeSqlService;
    /**
     * Runs the SQL risk check on each statement before the update methods execute it.
     */
    @Autowired
    private ApprovalService approvalService;




    /**
     * 选择一个数据源后，获取它下面的数据库列表
     *
     * @param dsName
     * @return
     * @throws Exception
     */
    public List<Map> getDatabaseInfoList(String dsName) throws Exception {
        // The last three arguments are null here because only the source itself is needed to list
        // its databases.
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName, null, null, null);
        if(datasourceInfo==null){
            throw new RuntimeException("Get object list failed.");
        }
        String datasourceType = datasourceInfo.get("type").toString();
        List<String> dbList = null;
        if(DBHandler.isJdbcSQLType(datasourceType)){
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            try{
                dbList = jdbc.getDBList(datasourceInfo);
            }catch (Exception ex){
                throw ex;
            }finally {
                // Releases through the datasource map rather than a Connection object, since
                // getDBList is given only the map.
                JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
            }
        }else{
            // NoSQL sources get no release call in this method.
            NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(datasourceType);
            dbList = noSQLConnection.getDBList(datasourceInfo);
        }
        // Names are sorted ascending before being wrapped, so the returned rows follow that order.
        DataHandler.sortListByASC(dbList);

        List<Map> resultList = new ArrayList<Map>();
        // Each row repeats dsName and the source type so that the caller can issue the next
        // request from a single row.
        for(String dbName:dbList){
            Map map = new HashMap();
            map.put("dbName",dbName);
            map.put("dsName",dsName);
            map.put("dbType",datasourceType);
            resultList.add(map);
        }
        return resultList;
    }

    @Override
    public List<Map> getSchemaInfoList(String dsName, String dbName) throws Exception {
        // The database name is passed so the schema list is read within that database.
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,null);
        if(datasourceInfo==null){
            throw new RuntimeException("Get object list failed.");
        }
        String datasourceType = datasourceInfo.get("type").toString();
        // No JDBC type check is made here; the JDBC dispatcher is used for every source type.
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
        List<String> schemaList = null;
        try{
            schemaList = jdbc.getSchemaList(datasourceInfo);
        }catch (Exception ex){
            throw ex;
        }finally {
            JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
        }
        DataHandler.sortListByASC(schemaList);
        List<Map> resultList = new ArrayList<Map>();
        for(String schemaName:schemaList){
            Map map = new HashMap();
            map.put("schemaName",schemaName);
            map.put("dbName",dbName);
            map.put("dsName",dsName);
            map.put("dbType",datasourceType);
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * Returns a map with "otherObjects", plus "visitObjects" on the JDBC path, where visited
     * tables are taken out of the sorted list and placed in their own list. The NoSQL path adds
     * only "otherObjects" and leaves that list unsorted.
     */
    public Map getDBObjectByDBId(String dsName,String dbName,String schemaName,String dataType,String sortMethod) throws Exception{
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,schemaName);
        String datasourceType = datasourceInfo.get("type").toString();
        Map resultMap = new HashMap();
        if(DBHandler.isJdbcSQLType(datasourceType)){
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            try{
                List<String> result = jdbc.getObjects(datasourceInfo,dataType);
                DataHandler.sortListByASC(result);
                // A null sortMethod becomes "byAI", so the visited-first ordering applies unless
                // the caller asks for "byWords".
                if(sortMethod==null){
                    sortMethod = "byAI";
                }
                List<String> lstTablesResult =new ArrayList<String>();
                if(!sortMethod.equals("byWords")){
                    //需要根据最近的访问排序
                    if(result!=null&&result.size()>0&&dataType.equals("table")){
                        List<String> lstVisitedTables = executeSqlService.getTableNamesInfoByVisited(dsName,dbName,schemaName,datasourceType,sortMethod);
                        if(lstVisitedTables!=null&&lstVisitedTables.size()>0){
                            // Walks the list in visit order, so "visitObjects" keeps that order.
                            // Example: result [a, b, c] and visited [c, x, a] give visitObjects
                            // [c, a] and otherObjects [b]; x is skipped because the source does
                            // not list it.
                            for(int i=0;i<lstVisitedTables.size();i++){
                                String tempTable = lstVisitedTables.get(i);
                                if(result.contains(tempTable)){
                                    lstTablesResult.add(tempTable);
                                    // Removing the name keeps each table in exactly one of the two
                                    // lists.
                                    result.remove(tempTable);//如果访问过就从原来的列表中去除
                                }
                            }
                        }
                    }
                }
                resultMap.put("otherObjects",result);
                resultMap.put("visitObjects",lstTablesResult);
                return resultMap;
            }catch (Exception ex){
                throw ex;
            }finally {
                JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
            }
        }else{
            NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(datasourceType);
            List<String>  result = noSQLConnection.getObjects(datasourceInfo,dataType);
            resultMap.put("otherObjects",result);
            return resultMap;
        }
    }

    @Override
    public List<Map> getColumnsByTableId(String dsName, String dbName, String schemaName, String tableName,String dataType) throws Exception{
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,schemaName);
        String datasourceType = datasourceInfo.get("type").toString();
        if(DBHandler.isJdbcSQLType(datasourceType)){
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            try{
                List<Map> lstColumnInformation = jdbc.getTableColumsForInfoQuery(datasourceInfo,tableName,dataType);
                if(lstColumnInformation!=null){
                    for(int i=0;i<lstColumnInformation.size();i++){
                        Map columnMap = lstColumnInformation.get(i);
                        // Each map must carry its type name under "colType"; the connection
                        // implementation turns that name into the type and subtype numbers added
                        // below.
                        String columnType = (String) columnMap.get("colType");
                        // The column maps are changed in place, so the added keys appear in the
                        // same map objects the connection returned.
                        columnMap.put("columnTypeNumber",jdbc.getColumnType(columnType));
                        columnMap.put("columnSubTypeNumber",jdbc.getColumnSubType(columnType));
                    }
                }
                return lstColumnInformation;
            }catch (Exception ex){
                throw ex;
            }finally {
                JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
            }
        }
        return null;
    }

    @Override
    public Map getColumnsByTableIdWithoutDataType(String dsName, String dbName, String schemaName, String tableName) throws Exception{
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,schemaName);
        String datasourceType = datasourceInfo.get("type").toString();
        Map mapColumnInformation = new HashMap();
        String dataType = "table";
        if(DBHandler.isJdbcSQLType(datasourceType)){
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            try{
                List<Map> lstColumnInformation = jdbc.getTableColumsForInfoQuery(datasourceInfo,tableName,dataType);
                // A null or empty table result triggers the view lookup. Example: a view named v
                // gives no table columns, so the second call runs with "view" and the result
                // carries dataType "view".
                if(lstColumnInformation==null||lstColumnInformation.size()==0){
                    dataType = "view";
                    lstColumnInformation = jdbc.getTableColumsForInfoQuery(datasourceInfo,tableName,dataType);
                }
                // If the view lookup also returns null, the method falls through and returns null.
                // An empty but non-null view list is still returned, labelled "view".
                if(lstColumnInformation!=null){
                    mapColumnInformation.put("dataType",dataType);
                    mapColumnInformation.put("columnList",lstColumnInformation);
                    return mapColumnInformation;
                }
            }catch (Exception ex){
                throw ex;
            }finally {
                JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
            }
        }
        return null;
    }

    @Override
    public Map getObjectAllDetails(String dsName, String dbName, String schemaName,String dataType, String objectName,
                                   String subtype, boolean isNeedObjectProperty) throws Exception{
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,schemaName);
        Map reList = null;
        String datasourceType = datasourceInfo.get("type").toString();
        // Both branches pass the same arguments, so the map returned comes straight from the
        // connection implementation without reshaping.
        if(DBHandler.isJdbcSQLType(datasourceType)){
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            try{
                reList= jdbc.getObjectAllDetails(datasourceInfo,dataType,objectName,subtype,isNeedObjectProperty);
            }catch (Exception ex){
                throw ex;
            }finally {
                JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
            }
        }else{
            NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(datasourceType);
            reList = noSQLConnection.getObjectAllDetails(datasourceInfo,dataType,objectName,subtype,isNeedObjectProperty);
        }
        return reList;
    }

    @Override
    public Map<String, Object> dbAllData(String dsName, String dbName, String schemaName) throws Exception {

        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,schemaName);

        String datasourceType = datasourceInfo.get("type").toString();
        Map<String, Object> result=null;
        if(DBHandler.isJdbcSQLType(datasourceType)){
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            try{
                 result= jdbc.getDBAllForSqlTips(datasourceInfo);
            }catch (Exception ex){
                throw ex;
            }finally {
                JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
            }
        }
        return result;
    }



    /**
     * Splits a script into statements, risk-checks each one and runs them as one batch, returning
     * the per-statement counts from executeBatchSQL; a NoSQL source receives the whole text as one
     * command, and the method then returns null.
     */
    public int[] executeBatchUpdateSQL(String dsName, String dbName, String schemaName,String dataType,String updateSql) throws Exception{
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,schemaName);
        // currentRequestAttributes throws when no request is bound to the thread, so this method
        // needs a web request. The datasource map is stored in request scope under
        // "datasourceInfo" for later use in the same request.
        RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
        if(requestAttributes!=null){
            requestAttributes.setAttribute("datasourceInfo",datasourceInfo,RequestAttributes.SCOPE_REQUEST);
        }
        String datasourceType = datasourceInfo.get("type").toString();
        int[] numResult = null;
        if(DBHandler.isJdbcSQLType(datasourceType)){
              /*
            1.获取连接参数等
            2.判断输入的SQL是否为高危SQL
             */
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            List<String> lstSQLs = new ArrayList<>();
            // Statements are split only on a semicolon followed directly by a newline. Example:
            // "a;\nb;\n" gives [a, b] because split drops trailing empty strings, while "a; b"
            // stays a single statement.
            if(updateSql!=null&&updateSql.contains(";\n")){
                String[] split=updateSql.split(";\n");
                for(String str:split){
                    // Blank pieces, such as those left by an empty line between two separators,
                    // are dropped without a check.
                    if(StringUtils.isNotBlank(str)){
                        // Every statement is checked before the connection is opened, so a check
                        // that throws stops the whole script before any statement runs.
                        approvalService.checkSQLRiskControl(str,dsName);
                        lstSQLs.add(str);
                    }
                }
            }else if(updateSql!=null){
                approvalService.checkSQLRiskControl(updateSql,dsName);
                lstSQLs.add(updateSql);
            }
            Connection conn =  jdbc.getConnection(datasourceInfo);
            try{
                numResult  = jdbc.executeBatchSQL(conn,lstSQLs);
            }catch (Exception ex){
                throw ex;
            }finally {
                // Releases the Connection obtained above directly, unlike the read methods, which
                // release through the datasource map.
                JDBCExecutor.release(null,null,conn,true);
            }
        }else{
            NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(datasourceType);
            noSQLConnection.executeCmd(datasourceInfo,updateSql);
        }
        return numResult;
    }

    /**
     * Runs a single statement; numResult is never assigned, so the method returns null on both
     * branches.
     */
    public int[] executeUpdateSQL(String dsName, String dbName, String schemaName,String dataType,String updateSql) throws Exception{

        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,schemaName);
        String datasourceType = datasourceInfo.get("type").toString();
        int[] numResult = null;
        if(DBHandler.isJdbcSQLType(datasourceType)){
              /*
            1.获取连接参数等
            2.判断输入的SQL是否为高危SQL
             */
            approvalService.checkSQLRiskControl(updateSql,dsName);
            JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
            Connection conn =  jdbc.getConnection(datasourceInfo);
            // This path makes no release call in this method; the connection and the true flag are
            // handed to executeUpdateSQL_internal.
            JDBCExecutor.executeUpdateSQL_internal(conn, updateSql, true);
        }else{
            NoSQLConnection noSQLConnection = NoSQLConnectionDispacher.getNoSQLConnection(datasourceType);
            // NoSQL commands go straight to executeCmd without a risk check.
            noSQLConnection.executeCmd(datasourceInfo,updateSql);
        }
        return numResult;
    }


    @Override
    public Map getGenerateSQL(String dsName, String dbName, String schemaName,String dataType, String objectName,
                              String option,Boolean withComment) throws Exception {
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,schemaName);
        String datasourceType = datasourceInfo.get("type").toString();
        // No type check is made, so the JDBC dispatcher is used for every source. The database and
        // schema names are passed again alongside the map.
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
        Map generateSQLResult;
        try{
            generateSQLResult =jdbc.getObjectGenerateSql(datasourceInfo,dbName,schemaName,dataType,objectName,option,withComment);
        }catch (Exception ex){
            throw ex;
        }finally {
            JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
        }
        return generateSQLResult;
    }

    @Override
    public Map getObjectType(String dsName, String dbName, String schemaName,String objectName) throws Exception {
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName,null,dbName,schemaName);
        String datasourceType = datasourceInfo.get("type").toString();
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
        String objectType;

        try{
            // The false flag is passed as given; the resolved type comes back wrapped in a map
            // under "objectType".
            objectType =jdbc.getObjectType(datasourceInfo,objectName,false);
        }catch (Exception ex){
            throw ex;
        }finally {
            JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
        }
        Map returnMap =new HashMap();
        returnMap.put("objectType",objectType);
        return returnMap;

    }

    @Override
    public Map getDatabaseStructureCompare(String sourceDsName, String sourceDbName, String sourceSchemaName,
                                           JSONArray sourceTableNames, String targetDsName, String targetDbName,
                                           String targetSchemaName, JSONArray targetTableNames) throws Exception {
        // With no source table names the method returns null, even when target names are given.
        if(sourceTableNames==null||sourceTableNames.isEmpty()){
            return null;
        }else{
            List<String> commonTables = new ArrayList<>();
            List<String> differenceSourceTables = new ArrayList<>();
            List<String> differenceTargetTables = new ArrayList<>();

            // Splits the names into three sets. Example: source [a, b] and target [b, c] give
            // common [b], source-only [a] and target-only [c].
            int sourceTableSize = sourceTableNames.size();
            for(int i=0;i<sourceTableSize;i++){
                String sourceTableName = sourceTableNames.getString(i);
                // A null target array makes every source table source-only.
                if(targetTableNames!=null&&targetTableNames.contains(sourceTableName)) {
                    commonTables.add(sourceTableName);
                }else{
                    differenceSourceTables.add(sourceTableName);
                }
            }
            if(targetTableNames!=null) {
                int targetTableSize = targetTableNames.size();
                for (int j = 0; j < targetTableSize; j++) {
                    String targetTableName = targetTableNames.getString(j);
                    if (!sourceTableNames.contains(targetTableName)) {
                        differenceTargetTables.add(targetTableName);
                    }
                }
            }

            Map returnMap  = new LinkedHashMap();

            // LinkedHashMap keeps the per-table results in the order of the input arrays.
            Map<String, Object> commonTableMap = new LinkedHashMap<>();
            for(String tableName : commonTables) {
                Map tableStructureCompare = this.getTableStructureCompare(sourceDsName, sourceDbName,
                        sourceSchemaName, tableName, targetDsName, targetDbName, targetSchemaName,tableName);
                commonTableMap.put(tableName, tableStructureCompare);
                // The key is put inside the loop, so "commonTable" appears in the result only when
                // at least one table is common; the two keys below follow the same rule.
                returnMap.put("commonTable", commonTableMap);
            }

            Map<String, Object> differenceSourceTableMap = new LinkedHashMap<>();
            for(String tableName : differenceSourceTables) {
                // A null target table name tells getTableStructureCompare to read only the source
                // side, so every column, constraint and index lands in the source-only part.
                Map tableStructureCompare = this.getTableStructureCompare(sourceDsName, sourceDbName,
                        sourceSchemaName, tableName, targetDsName, targetDbName, targetSchemaName,null);
                differenceSourceTableMap.put(tableName, tableStructureCompare);
                returnMap.put("differenceSourceTable", differenceSourceTableMap);
            }

            Map<String,Object> differenceTargetTableMap = new LinkedHashMap<>();
            for(String tableName : differenceTargetTables){
                // Source and target arguments are swapped, so a target-only table is described as
                // the "source" of its own comparison against nothing.
                Map tableStructureCompare = this.getTableStructureCompare(targetDsName,targetDbName,
                        targetSchemaName,tableName,sourceDsName,sourceDbName,sourceSchemaName,null);
                differenceTargetTableMap.put(tableName,tableStructureCompare);
                returnMap.put("differenceTargetTable", differenceTargetTableMap);
            }
            return returnMap;
        }
    }

    @Override
    public List<String> getDatabaseTablespaceInfo(String dsName) throws Exception {
        Map datasourceInfo = dbHandler.getDatasourceByDatasourceInfo(dsName, null, null, null);
        if(datasourceInfo==null){
            throw new RuntimeException("Get object list failed.");
        }
        String datasourceType = datasourceInfo.get("type").toString();
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
        List<String> tableSpaceList = null;
        // Any failure while reading tablespaces gives an empty list instead of an exception; the
        // finally block still releases the connection first.
        try{
            tableSpaceList = jdbc.getTableSpaces(datasourceInfo);
        }catch (Exception ex){
                return new ArrayList<String>();
        }finally {
            JDBCExecutor.releaseConnection(null,null,datasourceInfo,true);
        }
        return tableSpaceList;
    }

    @Override
    public Map getTableStructureCompare(String sourceDsName, String sourceDbName, String sourceSchemaName,
                                        String sourceTableName, String targetDsName, String targetDbName,
                                        String targetSchemaName, String targetTableName) throws Exception {

        Map returnMap = new LinkedHashMap();

        Map sourceDatasourceInfo = dbHandler.getDatasourceByDatasourceInfo(sourceDsName, null, sourceDbName, sourceSchemaName);
        Map targetDatasourceInfo = dbHandler.getDatasourceByDatasourceInfo(targetDsName, null, targetDbName, targetSchemaName);

        // These overloads take the whole datasource map rather than the type string.
        JDBCConnectionI sourceJdbc = JDBCConnectionDispacher.getJDBCConnection(sourceDatasourceInfo);
        JDBCConnectionI targetJdbc = JDBCConnectionDispacher.getJDBCConnection(targetDatasourceInfo);

        Map<String, Map> sourceColumnMap = null;
        Map<String, Map> targetColumnMap = null;

        String sourceDDL = null;
        String targetDDL = null;

        Map sourceTablePrimaryColumns = null;//主键和约束分开比较
        Map targetTablePrimaryColumns = null;

        Map sourceTableConstraints = null;
        Map targetTableConstraints = null;

        Map sourceTableIndexs = null;
        Map targetTableIndexs = null;

        Map sourceTableProperty = null;
        Map targetTableProperty = null;

        try {
            // The column read runs before the connection is stored in the map, so the DDL and
            // later reads after the put can find it there.
            Connection sourceConnection = sourceJdbc.getConnection(sourceDatasourceInfo);
            sourceColumnMap = sourceJdbc.column2ObjectMap(sourceDatasourceInfo, sourceConnection, sourceDbName, sourceSchemaName, sourceTableName, false);
            sourceDatasourceInfo.put("connection",sourceConnection);//给生成ddl用的
            // The generated map is assumed to hold the DDL text under "ddl"; remove takes it out
            // and returns it in one call.
            sourceDDL = (String) sourceJdbc.getObjectGenerateSql(sourceDatasourceInfo, sourceDbName, sourceSchemaName, "table", sourceTableName, "ddl", false).remove("ddl");
            sourceTablePrimaryColumns = sourceJdbc.getTablePrimaryColumns(sourceDatasourceInfo, sourceTableName);
            sourceTableConstraints = sourceJdbc.constraint2ObjectMap(sourceDatasourceInfo, sourceTableName);
            sourceTableIndexs = sourceJdbc.Index2ObjectMap(sourceDatasourceInfo, sourceTableName);
            sourceTableProperty = sourceJdbc.tableProperty2objectMap(sourceDatasourceInfo, sourceTableName);


            // With a blank target name, no target connection is opened and every target value
            // stays null.
            if(!StringUtils.isBlank(targetTableName)){
                Connection targetConnection = targetJdbc.getConnection(targetDatasourceInfo);
                targetColumnMap = targetJdbc.column2ObjectMap(targetDatasourceInfo, targetConnection, targetDbName, targetSchemaName, targetTableName, false);
                targetDatasourceInfo.put("connection",targetConnection);//给生成ddl用的
                targetDDL = (String) targetJdbc.getObjectGenerateSql(targetDatasourceInfo, targetDbName, targetSchemaName, "table", targetTableName, "ddl", false).remove("ddl");
                targetTablePrimaryColumns = targetJdbc.getTablePrimaryColumns(targetDatasourceInfo, targetTableName);
                targetTableConstraints = targetJdbc.constraint2ObjectMap(targetDatasourceInfo, targetTableName);
                targetTableIndexs = targetJdbc.Index2ObjectMap(targetDatasourceInfo, targetTableName);
                targetTableProperty = targetJdbc.tableProperty2objectMap(targetDatasourceInfo, targetTableName);

            }

        }catch (Exception e){
            throw e;
        }finally {
            // Both sides are released even when only the source was read.
            JDBCExecutor.releaseConnection(null, null, sourceDatasourceInfo, true);
            JDBCExecutor.releaseConnection(null, null, targetDatasourceInfo, true);
        }

        // The property map is keyed by table name, so the table's own entry is taken out before
        // comparing.
        Map<String, Object> sourceTablePropertyMap = (Map<String, Object>) sourceTableProperty.get(sourceTableName);
        Map<String, Object> targetTablePropertyMap = targetTableProperty == null ? null
                : (Map<String, Object>) targetTableProperty.get(targetTableName);

        // Properties are compared as plain toString values, not JSON. Example: source {engine: A}
        // and target {engine: B} give differenceOther {engine: {source: A, target: B}}.
        Map mapSourceTableProperty = this.compareSource(sourceTablePropertyMap, targetTablePropertyMap, false);
        Map<String,Map<String,String>> differenceTablePropertyOther = (Map<String,Map<String,String>>) mapSourceTableProperty.remove("differenceOther");

        returnMap.put("commonTableProperty",mapSourceTableProperty.remove("common"));
        // Differing properties are added only when any exist, while "commonTableProperty" is
        // always added.
        if(differenceTablePropertyOther!=null&&!differenceTablePropertyOther.isEmpty()) {
            returnMap.put("differenceTablePropertyOther", differenceTablePropertyOther);
        }

        // compareSource yields the common, differing and source-only columns; compareTarget is
        // used only for the columns that exist just in the target.
        Map mapSourceColumn= this.compareSource(sourceColumnMap,targetColumnMap,true);
        Map mapTargetColumn = this.compareTarget(sourceColumnMap,targetColumnMap,true);

        Map<String,String> commonPK = new HashMap<>();
        Map<String, Map<String,String>> differencePKOther = new HashMap<>();
        Map<String,String> differenceSourcePK = new HashMap<>();
        Map<String,String> differenceTargetPK = new HashMap<>();


        List<String> sourcePKs = null;
        // A primary key with several columns is joined into one name so it compares as a single
        // key. Example: [id, code] becomes ["id,code"], which matches a target key only if the
        // target has the same columns in the same order.
        if(sourceTablePrimaryColumns!=null){
            sourcePKs = (List<String>) sourceTablePrimaryColumns.remove("columns");
            if(sourcePKs!=null&&sourcePKs.size()>1) {
                List<String> _sourcePKs = new ArrayList<>();
                _sourcePKs.add(String.join(",",sourcePKs));
                sourcePKs = _sourcePKs;
            }
        }
        List<String> targetPKs = null;
        if(targetTablePrimaryColumns!=null){
            targetPKs = (List<String>) targetTablePrimaryColumns.remove("columns");
            if(targetPKs!=null&&targetPKs.size()>1) {
                List<String> _targetPKs = new ArrayList<>();
                _targetPKs.add(String.join(",",targetPKs));
                targetPKs = _targetPKs;
            }
        }

        // With both sides present, a key name found on both sides counts as common only if the
        // constraint entries stored under that name serialize to the same JSON text; otherwise
        // both serialized values go to differencePKOther.
        if(sourcePKs!=null&&targetPKs!=null){
            for(String sourcePK : sourcePKs){
                if(!targetPKs.contains(sourcePK)){
                    differenceSourcePK.put(sourcePK,JSONObject.toJSONString(sourceTableConstraints.get(sourcePK)));
                }else{
                    if(JSONObject.toJSONString(sourceTableConstraints.get(sourcePK)).equals(JSONObject.toJSONString(targetTableConstraints.get(sourcePK)))){
                        commonPK.put(sourcePK,JSONObject.toJSONString(sourceTableConstraints.get(sourcePK)));
                    }else{
                        Map<String,String> map = new HashMap<>();
                        map.put("source",JSONObject.toJSONString(sourceTableConstraints.get(sourcePK)));
                        // A missing target constraint is shown as an empty string instead of
                        // serializing null.
                        map.put("target",targetTableConstraints.get(sourcePK)==null?"":JSONObject.toJSONString(targetTableConstraints.get(sourcePK)));
                        differencePKOther.put(sourcePK,map);
                    }
                }
            }
            for(String targetPK : targetPKs){
                if(!sourcePKs.contains(targetPK)){
                    differenceTargetPK.put(targetPK,JSONObject.toJSONString(targetTableConstraints.get(targetPK)));
                }
            }
        }else if(sourcePKs!=null){
            for(String sourcePK : sourcePKs){
                differenceSourcePK.put(sourcePK,JSONObject.toJSONString(sourceTableConstraints.get(sourcePK)));
            }
        }else if(targetPKs!=null){
            for(String targetPK : targetPKs){
                differenceTargetPK.put(targetPK,JSONObject.toJSONString(targetTableConstraints.get(targetPK)));
            }
        }

        // Constraints and indexes go through the same compareSource and compareTarget split as the
        // columns, with values compared as JSON text.
        Map mapSourceConstraint = compareSource(sourceTableConstraints,targetTableConstraints,true);
        Map mapTargetConstraint = compareTarget(sourceTableConstraints,targetTableConstraints,true);
        Map mapSourceIndex = compareSource(sourceTableIndexs,targetTableIndexs,true);
        Map mapTargetIndex = compareTarget(sourceTableIndexs,targetTableIndexs,true);

        // Each remove pulls one named part out of the comparison maps into the result under its
        // own key.
        returnMap.put("commonColumn",mapSourceColumn.remove("common"));
        returnMap.put("differenceColumnOther",mapSourceColumn.remove("differenceOther"));
        returnMap.put("differenceSourceColumn",mapSourceColumn.remove("differenceSource"));
        returnMap.put("differenceTargetColumn",mapTargetColumn.remove("differenceTarget"));

        returnMap.put("commonPK",commonPK);
        returnMap.put("differencePKOther", differencePKOther);
        returnMap.put("differenceSourcePK",differenceSourcePK);
        returnMap.put("differenceTargetPK",differenceTargetPK);

        // targetDDL stays null when no target table was read.
        returnMap.put("sourceDDL",sourceDDL);
        returnMap.put("targetDDL",targetDDL);

        returnMap.put("commonConstraint",mapSourceConstraint.remove("common"));
        returnMap.put("differenceConstraintOther",mapSourceConstraint.remove("differenceOther"));
        returnMap.put("differenceSourceConstraint",mapSourceConstraint.remove("differenceSource"));
        returnMap.put("differenceTargetConstraint",mapTargetConstraint.remove("differenceTarget"));

        returnMap.put("commonIndex",mapSourceIndex.remove("common"));
        returnMap.put("differenceIndexOther",mapSourceIndex.remove("differenceOther"));
        returnMap.put("differenceSourceIndex",mapSourceIndex.remove("differenceSource"));
        returnMap.put("differenceTargetIndex",mapTargetIndex.remove("differenceTarget"));

        return returnMap;
    }

    /**
     * 输出对比结果
     * @param sourceMap
     * @param targetMap
     * @param value2Json
     * @return
     */
    private Map<String,Object> compareSource(Map<String,?> sourceMap, Map<String,?> targetMap, boolean value2Json){

        Map<String,Object> resultMap = new HashMap<>();
        Map<String,String> common = new HashMap<>();
        Map<String,Map<String,String>> differenceOther = new HashMap<>();
        Map<String, String> differenceSource = new HashMap<>();


        if(sourceMap!=null){
            if(targetMap!=null){
                for(Map.Entry<String,?> entry : sourceMap.entrySet()){
                    String key = entry.getKey();
                    String value="";
                    // Values are turned into strings before comparing: JSON text when value2Json
                    // is set, otherwise toString, with null becoming "".
                    if(value2Json){
                         value = JSONObject.toJSONString(entry.getValue());
                    }else{
                         value =entry.getValue()!=null?entry.getValue().toString():"";
                    }

                    if(targetMap.containsKey(key)){
                        Object tmap=targetMap.get(key);
                        String tvalue="";
                        if(value2Json){
                            tvalue = JSONObject.toJSONString(tmap);
                        }else{
                            tvalue =tmap!=null?tmap.toString():"";
                        }


                        // A null target value never counts as common, even when the source text
                        // would match.
                        if(tmap!=null&&value.equals(tvalue)){
                            common.put(key,value);
                        }else{
                            Map<String,String> map = new HashMap<>();
                            map.put("source",value);
                            map.put("target",tvalue);
                            differenceOther.put(key,map);
                        }

                    }else{
                        differenceSource.put(key,value);
                    }
                }
            }else{
                // With no target map, every source entry is reported as source-only.
                for(Map.Entry<String,?> entry : sourceMap.entrySet()){
                    String key = entry.getKey();
                    String value="";
                    if(value2Json){
                        value = JSONObject.toJSONString(entry.getValue());
                    }else{
                        value =entry.getValue()!=null?entry.getValue().toString():"";
                    }
                    differenceSource.put(key,value);
                }
            }
        }

        resultMap.put("common",common);
        resultMap.put("differenceOther",differenceOther);
        resultMap.put("differenceSource",differenceSource);

        return resultMap;
    }

    /**
     * 输出对比结果
     * @param sourceMap
     * @param targetMap
     * @param value2Json
     * @return
     */
    private Map<String,Map<String,String>> compareTarget(Map<String,?> sourceMap, Map<String,?> targetMap, boolean value2Json){

        Map<String,Map<String,String>> resultMap = new HashMap<>();

        Map<String, String> differenceTarget = new HashMap<>();

        if(targetMap!=null){


            // Only key presence is checked, so a key on both sides is never added here, even when
            // its values differ.
            if(sourceMap!=null){
                for(Map.Entry<String,?> entry : targetMap.entrySet()){
                    String key = entry.getKey();
                    String value="";
                    if(value2Json){
                        value = JSONObject.toJSONString(entry.getValue());
                    }else{
                        value =entry.getValue()!=null?entry.getValue().toString():"";
                    }

                    if(!sourceMap.containsKey(key)){
                        differenceTarget.put(key,value);
                    }
                }
            }else{

                // With no source map, every target entry is reported as target-only.
                for(Map.Entry<String,?> entry : targetMap.entrySet()){
                    String key = entry.getKey();
                    String value="";
                    if(value2Json){
                        value = JSONObject.toJSONString(entry.getValue());
                    }else{
                        value =entry.getValue()!=null?entry.getValue().toString():"";
                    }
                    differenceTarget.put(key,value);
                }

            }
        }

        resultMap.put("differenceTarget",differenceTarget);

        return resultMap;
    }
}
