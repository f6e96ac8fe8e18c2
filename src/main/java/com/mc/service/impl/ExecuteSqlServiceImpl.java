/*
 * Serves a user's SQL execution history from ExecuteSqlMapper: listing it, deleting it, ranking
 * recently visited tables and archiving old rows. Ranking loads the current user's history for the
 * last 30 days and splits each row's comma-separated tables_name. It resolves each name through
 * the JDBC connection for the data source type, then scores the names by one of four rules before
 * sorting them. Backup inserts a RecordDataExport row, copies a time range of execute_sql into a
 * new table over a connection from the injected SqlSessionFactory, deletes the copied rows, and
 * then updates the record with the outcome.
 */
package com.mc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ConfigHandler;
import com.mc.common.DataHandler;
import com.mc.dao.master.ExecuteSqlMapper;
import com.mc.dao.master.RecordDataExportMapper;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.entity.RecordDataExport;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.service.ExecuteSqlService;
import com.mc.utils.DateUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExecuteSqlServiceImpl implements ExecuteSqlService {
    private static final Logger log = LoggerFactory.getLogger(ExecuteSqlServiceImpl.class);
    @Autowired
    private ExecuteSqlMapper executeSqlMapper;

    @Autowired
    private RecordDataExportMapper recordDataExportMapper;

    /**
     * 根据用户id和关键字查询历史记录
     * @param json
     */
    @Override
    public List queryByUser(JSONObject json) {
        // getIntValue returns an int, so a missing userId becomes 0.
        Integer userId = json.getIntValue("userId");
        String term = json.getString("term");
        if(null == userId){
            throw new RuntimeException("Parameter error");
        }
        // Page size comes from ConfigHandler.HISTORY_SELECT_PAGE_SIZE; term is passed on as given,
        // including null.
        List<Map<String,Object>> resultlist = executeSqlMapper.queryByUser(userId,term,ConfigHandler.HISTORY_SELECT_PAGE_SIZE);

        if(null != resultlist){
            for(Map<String,Object> map:resultlist){
                // create_timeSub is the entry's age in milliseconds: a row created 5000 ms before
                // now gets 5000. The cast expects create_time to be a Long.
                if(null != map.get("create_time")){
                    Long createTime = (Long)map.get("create_time");
                    if(createTime == null){
                        createTime = 0l;
                    }
                    map.put("create_time",createTime);
                    map.put("create_timeSub", (System.currentTimeMillis()-createTime));
                }
            }
        }
        return resultlist;
    }


    /**
     * 根据id删除历史记录
     * @param id
     */
    @Override
    public void deleteOne(String id){
        executeSqlMapper.deleteByPrimaryKey(id);
    }


    /**
     * 根据用户id删除所有历史记录
     * @param userId
     */
    @Override
    public void deleteAll(Integer userId) {
        this.executeSqlMapper.deleteByUser(userId);
    }




   /*
    * 根据历史记录的表名，获取数据库对应的表名
    * @description
    * @param dsName
    * @param dbName
    * @param schemaName
    * @return java.util.List<java.lang.String>
    */
    @Override
    public List<String> getTableNamesInfoByVisited(String dsName, String dbName, String schemaName, String datasourceType,String sortMethod) {
        List<String> lstTables = null;
        try {
            // History is limited to the user of the current session.
            SessionUser sessionUser = SessionContainer.getSessionUser();
            int userId = sessionUser.getUserId();
            // The window reaches 30 × 86,400,000 = 2,592,000,000 ms back from now.
            Long oneDay = 86400000l;
            Long nowTime = System.currentTimeMillis();
            Long startTime = nowTime - 30l*oneDay;

            List<Map> lstTablesInfo = this.executeSqlMapper.selectTablesInfo(userId, dsName, dbName, schemaName, startTime);
            if(lstTablesInfo==null){
                return null;
            }
            // A null sortMethod makes the switch throw NullPointerException, which the catch below
            // turns into a null result; any value other than the three names gives alphabetical
            // order.
            switch (sortMethod){
                case "byNumbers":
                    lstTables = getVisitedTablesByNumbers(lstTablesInfo,dbName,schemaName,datasourceType);
                    break;
                case "byTimes":
                    lstTables = getVisitedTablesByTimes(lstTablesInfo,dbName,schemaName,datasourceType);
                    break;
                case "byScores":
                    lstTables = getVisitedTablesByScores(lstTablesInfo,dbName,schemaName,datasourceType);
                    break;
                default:
                    lstTables = getVisitedTablesByAI(lstTablesInfo,dbName,schemaName,datasourceType);
                    break;
            }
            return lstTables;
        } catch (Exception ex) {
            // Any failure is logged by its message only and the method returns null, so callers
            // must handle null as well as an empty list.
            log.error(ex.getMessage());
        }
        return null;
    }


    /**
     * Scores each table by the row where it first appears: row i gets size − i. With 5 rows, a
     * table first seen in row 0 scores 5 and one first seen in row 3 scores 2. Later occurrences
     * are ignored, so the ranking follows the mapper's row order, highest score first.
     */
    private List<String> getVisitedTablesByTimes(List<Map> lstTablesInfo,String dbName, String schemaName, String datasourceType){
        Map<String,Integer> mapTableScore = new HashMap<>();
        for(int i=0;i<lstTablesInfo.size();i++){
            Map tempMap = lstTablesInfo.get(i);
            String tempTableNames = (String)tempMap.get("tables_name");
            if(DataHandler.isNotEmpty(tempTableNames)){
                String[] names = tempTableNames.split(",");
                for(int j=0;j<names.length;j++){
                    if(DataHandler.isNotEmpty(names)){
                        // parseRealTableName turns the raw history name into a table name for this
                        // dbName and schemaName; names it resolves to empty are skipped.
                        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
                        String tableName = jdbc.parseRealTableName(names[j], dbName, schemaName);
                        if(DataHandler.isNotEmpty(tableName)){
                           Integer score = mapTableScore.get(tableName);
                           if(score==null) {
                               mapTableScore.put(tableName, lstTablesInfo.size() - i);
                           }
                        }
                    }
                }
            }
        }
        return sortByMapValue(mapTableScore);
    }

    /**
     * Scores each resolved name by how often it occurs across all rows, repeats within one row
     * included; a table named in 3 rows scores 3.
     */
    private List<String> getVisitedTablesByNumbers(List<Map> lstTablesInfo,String dbName, String schemaName, String datasourceType){
        Map<String,Integer> mapTableScore = new HashMap<>();
        for(int i=0;i<lstTablesInfo.size();i++){
            Map tempMap = lstTablesInfo.get(i);
            String tempTableNames = (String)tempMap.get("tables_name");
            if(DataHandler.isNotEmpty(tempTableNames)){
                String[] names = tempTableNames.split(",");
                for(int j=0;j<names.length;j++){
                    if(DataHandler.isNotEmpty(names)){
                        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
                        String tableName = jdbc.parseRealTableName(names[j], dbName, schemaName);
                        if(DataHandler.isNotEmpty(tableName)){
                            Integer score = mapTableScore.get(tableName);
                            if(score==null){
                                mapTableScore.put(tableName,1);
                            }else{
                                mapTableScore.put(tableName,score+1);
                            }
                        }
                    }
                }
            }
        }
        return sortByMapValue(mapTableScore);
    }

    /**
     * Weights each occurrence by age with integer division: weight = (create_time − start) / one
     * day × 2 + 10. A row from 25.5 days after the start adds 25 × 2 + 10 = 60, and one from the
     * first day adds 10. A table's score is the sum of its weights, and create_time must be a
     * non-null Long.
     */
    private List<String> getVisitedTablesByScores(List<Map> lstTablesInfo,String dbName, String schemaName, String datasourceType){
        Map<String,Integer> mapTableScore = new HashMap<>();
        Long oneDay = 86400000l;
        Long nowTime = System.currentTimeMillis();
        Long startTime = nowTime - 30L*oneDay;
        for(int i=0;i<lstTablesInfo.size();i++){
            Map tempMap = lstTablesInfo.get(i);
            String tempTableNames = (String)tempMap.get("tables_name");
            Long tempCreateTime = (Long)tempMap.get("create_time");
            Long weight = (tempCreateTime-startTime)/oneDay*2+10;
            if(DataHandler.isNotEmpty(tempTableNames)){
                String[] names = tempTableNames.split(",");
                for(int j=0;j<names.length;j++){
                    if(DataHandler.isNotEmpty(names)){
                        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
                        String tableName = jdbc.parseRealTableName(names[j], dbName, schemaName);
                        if(DataHandler.isNotEmpty(tableName)){
                            Integer score = mapTableScore.get(tableName);
                            if(score==null){
                                //没有就直接添加
                                mapTableScore.put(tableName,weight.intValue());
                            }else {
                                mapTableScore.put(tableName, score+weight.intValue());
                            }
                        }
                    }
                }
            }
        }
        return sortByMapValue(mapTableScore);
    }

    /**
     * Keeps each distinct resolved name once and returns the names in alphabetical order; the
     * stored value 1 plays no part in sortByMapKey.
     */
    private List<String> getVisitedTablesByAI(List<Map> lstTablesInfo,String dbName, String schemaName, String datasourceType){
        Map<String,Integer> mapTableScore = new HashMap<>();
        for(int i=0;i<lstTablesInfo.size();i++){
            Map tempMap = lstTablesInfo.get(i);
            String tempTableNames = (String)tempMap.get("tables_name");
            if(DataHandler.isNotEmpty(tempTableNames)){
                String[] names = tempTableNames.split(",");
                for(int j=0;j<names.length;j++){
                    if(DataHandler.isNotEmpty(names)){
                        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(datasourceType);
                        String tableName = jdbc.parseRealTableName(names[j], dbName, schemaName);
                        if(DataHandler.isNotEmpty(tableName)){
                            Integer score = mapTableScore.get(tableName);
                            if(score==null){
                                mapTableScore.put(tableName,1);
                            }
                        }
                    }
                }
            }
        }
        return sortByMapKey(mapTableScore);
    }

    private List<String> sortByMapValue(Map<String,Integer> mapTables){
        ArrayList<Map.Entry<String,Integer>> entries = new ArrayList<>(mapTables.entrySet());
        // Sorts by value, highest first; the entries come from a HashMap, so ties have no defined
        // order.
        Collections.sort(entries, (o1, o2) -> o2.getValue() - o1.getValue());
        List<String> visitTables = new ArrayList<>();
        entries.forEach(e->{visitTables.add(e.getKey());});
        return visitTables;
    }

    private List<String> sortByMapKey(Map<String,Integer> mapTables){
        ArrayList<Map.Entry<String,Integer>> entries = new ArrayList<>(mapTables.entrySet());
        // Ascending String.compareTo order, so uppercase names sort before lowercase ones.
        Collections.sort(entries,(o1,o2)->o1.getKey().compareTo(o2.getKey()));
        List<String> visitTables = new ArrayList<>();
        entries.forEach(e->{visitTables.add(e.getKey());});
        return visitTables;
    }






    @Override
    public void backup(String tableName, long startTime, long endTime, String ipAddr) {
        // A random UUID identifies the record, so the final status update can find it.
        String recordId  = UUID.randomUUID().toString();
        int exectime = DateUtils.nowInSeconds();
        RecordDataExport record = new RecordDataExport();
        record.setIp(ipAddr);
        record.setFileName(tableName);
        record.setId(recordId);
        record.setDsName("");
        record.setDbName("");
        record.setSchemaName("");
        // Both time bounds on create_time are inclusive.
        String sql = "CREATE TABLE %s AS SELECT * FROM execute_sql WHERE create_time >= %d and create_time <= %d";
        String backSql = String.format(sql,tableName,startTime,endTime);
        record.setSqlString(backSql);
        record.setStartTime(DateUtils.nowInMillis());
        record.setStartTimestamp(DateUtils.getDate());
        // Status 11 is written with the first insert and later replaced by 1 after a successful
        // copy and delete, or by 0 together with the error message.
        record.setExecuteStatus(11);
        record.setUserId(SessionContainer.getSessionUser().getUserId());
        record.setFileCoding("");
        record.setFileFormat("");
        record.setExportProperties("");
        record.setExportType("backup");
        // The record is inserted before the name check and execution, so even a rejected table
        // name leaves a record, which the update below marks with status 0.
        this.recordDataExportMapper.insertRecord(record);
        SqlSession sqlSession = null;
        try {
            // the table name is put into the SQL text, so only plain identifiers are accepted
            if(!tableName.matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)?")){
                // Accepts a name, or a schema.name pair, made of letters, digits and underscores,
                // such as backup_1 or archive.backup_1.
                throw new IllegalArgumentException("Invalid table name");
            }
            // The session from the factory supplies the JDBC connection for the copy and is closed
            // in finally.
            sqlSession = sqlSessionFactory.openSession();
            Connection connection = sqlSession.getConnection();
            // The copy runs before the delete, so source rows are removed only after the new table
            // is created; if the delete then fails, the new table stays and the status becomes 0.
            JDBCExecutor.executeUpdateSQL_internal(connection,backSql,true);
            this.executeSqlMapper.deleteDataByTime(startTime,endTime);
            record.setExecuteStatus(1);
        }catch (Exception e){
            record.setExecuteStatus(0);
            record.setErrorLog(e.getMessage());
        }finally {
            if(sqlSession!=null){
                sqlSession.close();
            }
        }
        // Elapsed time is counted in whole seconds from the start of the method.
        record.setSqlExecuteTime(DateUtils.nowInSeconds() - exectime);
        this.recordDataExportMapper.updateStatusByPrimaryKey12(record);
    }

    @Override
    public List<Map> backupList(long startTime, long endTime) {
        // Lists only the current session user's backup records within the given range.
        return this.recordDataExportMapper.getBackUpByUserId(SessionContainer.getSessionUser().getUserId(), startTime, endTime, "backup");
    }

    @Override
    public String findTable(String tableName) {
        return this.executeSqlMapper.findTable(tableName);
    }

    /**
     * Used only by backup, to open a session for the table copy.
     */
    @Autowired
    SqlSessionFactory sqlSessionFactory;
}
