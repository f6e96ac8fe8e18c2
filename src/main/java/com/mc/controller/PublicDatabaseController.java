/*
 * Exposes POST endpoints under /database. Each one reads its request's JSON body field by field,
 * hands the values to DatabaseService, ImportService or RecordService, and wraps the result with
 * ResponseJson. Every handler catches any exception from its service call, logs it with the
 * request data, and answers with an EXTERNAL_ERROR fail body built from the exception message, so
 * callers see failures inside the JSON. The two SQL-executing handlers share one sequence: look up
 * the session user, insert an audit record, run the SQL, then update that record with the outcome
 * and elapsed time.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.common.SQLTypeCheck;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.exception.PermissionException;
import com.mc.service.DatabaseService;
import com.mc.service.ImportService;
import com.mc.service.RecordService;
import com.mc.utils.MsgUtils;
import com.mc.utils.ResponseJson;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/database")
public class PublicDatabaseController {

    /**
     * Used by all handlers for error logging; each call passes request data for the placeholders
     * and the exception last, so SLF4J prints its stack trace.
     */
    private final static Logger log = LoggerFactory.getLogger(PublicDatabaseController.class);

    /**
     * The three services are injected by Spring field injection, and the controller keeps no other
     * state, so concurrent requests share only these beans.
     */
    @Autowired
    private DatabaseService databaseService;
    @Autowired
    private RecordService recordService;
    @Autowired
    private ImportService importService;

    /**
     * Lists database information for the data source named by dsName; a missing dsName reaches the
     * service as null, because getString returns null for absent keys.
     */
    @RequestMapping(value = "/infoForQuery", method = RequestMethod.POST)
    public JSONObject infoForQuery(@RequestBody JSONObject jsonObject) {
        try {
            String dsName = jsonObject.getString("dsName");
            List<Map> list = databaseService.getDatabaseInfoList(dsName);
            return ResponseJson.buildSuccessBody(list);
        } catch (Exception ex){
            log.error("database.infoForQuery: inParam -{},errorMessage: ", jsonObject.toString(), ex);
            // The fail body carries the exception's message text, so whatever message the service
            // throws is what the caller sees.
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(ex.getMessage()));
        }
    }

    /**
     * Returns tablespace information for one data source as a plain list of strings.
     */
    @RequestMapping(value = "/getDatabaseTablespaceInfo", method = RequestMethod.POST)
    public JSONObject getDatabaseTablespaceInfo(@RequestBody JSONObject jsonObject) {
        try {
            String dsName = jsonObject.getString("dsName");
            List<String> list = databaseService.getDatabaseTablespaceInfo(dsName);
            return ResponseJson.buildSuccessBody(list);
        } catch (Exception ex){
            log.error("database.getDatabaseTablespaceInfo: inParam -{},errorMessage: ", jsonObject.toString(), ex);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(ex.getMessage()));
        }
    }

    /**
     * Narrows the lookup to one database within the data source, passing dsName and dbName through
     * unchanged.
     */
    @RequestMapping(value = "/schemaInfoList", method = RequestMethod.POST)
    public JSONObject getSchemaInfoList(@RequestBody JSONObject jsonObject) {
        try {
            String dsName = jsonObject.getString("dsName");
            String dbName = jsonObject.getString("dbName");
            List<Map> list = databaseService.getSchemaInfoList(dsName, dbName);
            return ResponseJson.buildSuccessBody(list);
        } catch (Exception ex){
            log.error("database.infoForQuery: inParam -{},errorMessage: ", jsonObject.toString(), ex);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(ex.getMessage()));
        }
    }

    /**
     * @param jsonObject
     * @return 返回实时数据库对象树信息
     */
    @PostMapping("/realtimeObjects")
    public JSONObject realtimeObjects(@RequestBody JSONObject jsonObject) {
        // The fields are read before the try block, and any absent key becomes null and is passed
        // to the service as it is.
        String dsName = jsonObject.getString("dsName");
        String dbName = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        String dataType = jsonObject.getString("dataType");
        String sortMethod = jsonObject.getString("sortMethod");
        try {
            return ResponseJson.buildSuccessBody(databaseService.getDBObjectByDBId(dsName, dbName, schemaName, dataType, sortMethod));
        } catch (Exception e){
            log.error("database.realtimeObjects: inParam -{},errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * @param jsonObject
     * @return 获取对象详细信息
     */
    @PostMapping("/objectAllDetails")
    public JSONObject getObjectAllDetails(@RequestBody JSONObject jsonObject) {
        // Absent keys such as subtype become null here, and only isNeedObjectProperty is converted
        // before the service call.
        String dsName = jsonObject.getString("dsName");
        String dbName = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        String dataType = jsonObject.getString("dataType");
        String objectName = jsonObject.getString("objectName");
        String subtype = jsonObject.getString("subtype");
        String isNeedObjectProperty = jsonObject.getString("isNeedObjectProperty");
        // Only the text "true" turns the flag on. A JSON boolean true also works, because
        // getString renders it as "true", while "TRUE", "1" or a missing key (null) all leave it
        // false.
        boolean _isNeedObjectProperty = false;
        if("true".equals(isNeedObjectProperty)){
            _isNeedObjectProperty = true;
        }
        try {
            return ResponseJson.buildSuccessBody(databaseService.getObjectAllDetails(dsName, dbName, schemaName, dataType, objectName, subtype, _isNeedObjectProperty));
        } catch (Exception e){
            log.error("database.objectAllDetails: inParam -{},errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * @param jsonObject
     * @return 获取可执行SQL
     */
    @PostMapping("/getGenerateSQL")
    public JSONObject getGenerateSQL(@RequestBody JSONObject jsonObject) {
        String dsName = jsonObject.getString("dsName");
        String dbName = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        String dataType = jsonObject.getString("dataType");
        String objectName = jsonObject.getString("objectName");
        String option = jsonObject.getString("option");
        // getBoolean yields null when withComment is absent, so the service may receive a null
        // Boolean rather than false.
        Boolean withComment = jsonObject.getBoolean("withComment");
        try {
            return ResponseJson.buildSuccessBody(databaseService.getGenerateSQL(dsName, dbName, schemaName, dataType, objectName, option, withComment));
        } catch (Exception e){
            log.error("database.getGenerateSQL: inParam -{},errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * @param jsonObject
     * @return 执行对象变更SQL
     */
    @PostMapping("/operateObject")
    public JSONObject operateDBObject(@RequestBody JSONObject jsonObject, HttpServletRequest request) {
        // executeSql goes unchanged to SQLTypeCheck, to the audit record and to the service;
        // nothing in this handler inspects or splits it.
        String executeSql = jsonObject.getString("executeSql");
        String dsName = jsonObject.getString("dsName");
        String dbName = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        String dataType = jsonObject.getString("dataType");
        // Starts empty so the catch block has a value to pass if the failure happens before
        // insertRecordForSQL assigns the real id.
        String recordId = "";

        try {
            // 获取session中存储的用户ID
            SessionUser sessionUser = SessionContainer.getSessionUser();
            // Thrown inside the try, so a missing user takes the same catch path: a record update
            // with the empty recordId and code 400.
            if (sessionUser == null) {
                throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
            }
            int userId = sessionUser.getUserId();
            // Taken before the record insert, so the measured time covers both inserting the
            // record and running the SQL; a start at 1000 ms and an update at 1250 ms records 250.
            long startTime = System.currentTimeMillis();

            // The record is created before execution, so a statement that fails still leaves a
            // row, which the catch block then updates; the client IP comes from DataHandler and
            // the statement type from SQLTypeCheck.
            recordId = recordService.insertRecordForSQL(userId, executeSql, 3, dsName, dbName, schemaName, 2, DataHandler.getIPAddr(request), SQLTypeCheck.getSQLType(executeSql));

            // Uses the batch variant of execution, whereas executeUpdate calls executeUpdateSQL
            // with the same five arguments.
            databaseService.executeBatchUpdateSQL(dsName, dbName, schemaName, dataType, executeSql);

            // Writes status 1 and the elapsed milliseconds to the record; this is reached only if
            // execution returned without throwing.
            recordService.updateRecordForSQL(recordId, 1, System.currentTimeMillis() - startTime, null, null, null);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e){
            // Chooses a code that is stored only in the record: 401 for a PermissionException, 400
            // for any other exception. The response itself still uses EXTERNAL_ERROR in both
            // cases.
            Integer errorCode = 400;
            if(e instanceof PermissionException){
                errorCode = 401;
            }
            // This update sits outside any inner try, so an exception thrown here escapes the
            // handler instead of producing a fail body.
            recordService.updateRecordForSQL(recordId, 2, null, null, e.getMessage(), errorCode);
            log.error("database.operateObject: inParam -{}, errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * @param jsonObject
     * @return 执行更新SQL
     */
    @PostMapping("/executeUpdate")
    public JSONObject executeUpdate(@RequestBody JSONObject jsonObject, HttpServletRequest request) {
        // Follows the same steps as operateDBObject and differs only in the service method used to
        // run the SQL.
        String executeSql = jsonObject.getString("executeSql");
        String dsName = jsonObject.getString("dsName");
        String dbName = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        String dataType = jsonObject.getString("dataType");
        String recordId = "";

        try {
            // 获取session中存储的用户ID
            SessionUser sessionUser = SessionContainer.getSessionUser();
            if (sessionUser == null) {
                throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
            }
            int userId = sessionUser.getUserId();
            long startTime = System.currentTimeMillis();

            recordId = recordService.insertRecordForSQL(userId, executeSql, 3, dsName, dbName, schemaName, 2, DataHandler.getIPAddr(request), SQLTypeCheck.getSQLType(executeSql));

            // Runs the statement through executeUpdateSQL; the record bookkeeping before and after
            // matches operateDBObject step for step.
            databaseService.executeUpdateSQL(dsName, dbName, schemaName, dataType, executeSql);

            recordService.updateRecordForSQL(recordId, 1, System.currentTimeMillis() - startTime, null, null, null);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e){
            // Applies the same status-2 update with code 401 or 400 as operateDBObject, using
            // whatever recordId was assigned before the failure.
            Integer errorCode = 400;
            if(e instanceof PermissionException){
                errorCode = 401;
            }
            recordService.updateRecordForSQL(recordId, 2, null, null, e.getMessage(), errorCode);
            log.error("database.executeUpdate: inParam -{}, errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * @param jsonObject
     * @return 获取数据库的全部数据
     */
    @PostMapping("/dbAllData")
    public JSONObject dbAllData(@RequestBody JSONObject jsonObject) {
        // Returns, in a single response, whatever the service gathers for the given data source,
        // database and schema.
        String dsName = jsonObject.getString("dsName");
        String dbName = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        try {
            return ResponseJson.buildSuccessBody(databaseService.dbAllData(dsName, dbName, schemaName));
        } catch (Exception e){
            log.error("database.dbAllData: inParam -{} ,errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * Starts test-data generation for chosen columns of one table. The full request JSON is
     * forwarded as the last argument, so the service receives every field, not just the ones read
     * here.
     */
    @PostMapping("/insertRandomData")
    public JSONObject randomData(@RequestBody JSONObject jsonObject, HttpServletRequest request) {
        String dsName = jsonObject.getString("dsName");
        String dbName = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        String tableName = jsonObject.getString("tableName");
        // getIntValue returns 0 when lineTotalNumber is absent, so a request without it passes
        // zero to the service instead of failing here.
        int lineTotalNumber = jsonObject.getIntValue("lineTotalNumber");
        JSONArray selectColumnList = jsonObject.getJSONArray("selectColumnList");
        // Rejects a missing or empty column list before any service call, answering with
        // PARA_ERROR and a localized message instead of the EXTERNAL_ERROR path.
        if(selectColumnList == null || selectColumnList.isEmpty()){
            return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, MsgUtils.get("error.parameter"));
        }
        try {
            importService.generateTestData(dsName, dbName, schemaName, tableName, lineTotalNumber, selectColumnList, DataHandler.getIPAddr(request), jsonObject);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e){
            log.error("database.insertRandomData: inParam -{} ,errorMessage: ", jsonObject.toString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * Takes only a recordId and passes it to ImportService, with no session or parameter check of
     * its own.
     */
    @PostMapping("/cancelRandomData")
    public JSONObject cancelRandomData(@RequestBody JSONObject jsonObject) {
        String recordId = jsonObject.getString("recordId");
        try {
            importService.cancelRandomData(recordId);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e){
            // Logs only recordId rather than the whole body, since that is the single field this
            // handler reads.
            log.error("database.cancelRandomData: inParam -{} ,errorMessage: ", recordId, e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * @param jsonObject
     * @return 判断对象类型
     */
    @PostMapping("/getObjectType")
    public JSONObject getObjectType(@RequestBody JSONObject jsonObject) {
        // Asks the service to determine what kind of object objectName is within the given data
        // source, database and schema.
        String dsName = jsonObject.getString("dsName");
        String dbName = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        String objectName = jsonObject.getString("objectName");
        try {
            return ResponseJson.buildSuccessBody(databaseService.getObjectType(dsName, dbName, schemaName, objectName));
        } catch (Exception e){
            log.error("database.getObjectType: inParam -{},errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * @param jsonObject
     * @return 根据表查询表结构信息
     */
    @PostMapping("/colsInfoRealtime")
    public JSONObject getRealtimeTableColInfo(@RequestBody JSONObject jsonObject) {
        // The dbName key is read into a variable named database; all five values go to
        // getColumnsByTableId in this order.
        String dsName = jsonObject.getString("dsName");
        String database = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        String tableName = jsonObject.getString("tableName");
        String dataType = jsonObject.getString("dataType");
        try {
            return ResponseJson.buildSuccessBody(databaseService.getColumnsByTableId(dsName, database, schemaName, tableName, dataType));
        } catch (Exception e){
            // The template's three placeholders take dsName, the database name and the full body,
            // and the trailing exception fills none of them, so SLF4J logs it as a stack trace.
            log.error("database.getRealtimeTableColInfo: inParam -{} {} {},errorMessage: ", dsName, database, jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * Runs the same kind of column lookup as colsInfoRealtime, but reads no dataType and calls the
     * service variant without it.
     */
    @PostMapping("/colsInfoRealtimeWithoutDataType")
    public JSONObject colsInfoRealtimeWithoutDataType(@RequestBody JSONObject jsonObject) {
        String dsName = jsonObject.getString("dsName");
        String database = jsonObject.getString("dbName");
        String schemaName = jsonObject.getString("schemaName");
        String tableName = jsonObject.getString("tableName");
        try {
            return ResponseJson.buildSuccessBody(databaseService.getColumnsByTableIdWithoutDataType(dsName, database, schemaName, tableName));
        } catch (Exception e){
            log.error("database.colsInfoRealtimeWithoutDataType: inParam -{} {} {},errorMessage: ", dsName, database, jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * Compares one source table with one target table; each side is identified by four fields that
     * carry a source or target prefix.
     */
    @PostMapping("/tableStructureCompare")
    public JSONObject getTableStructureCompare(@RequestBody JSONObject jsonObject) {
        String sourceDsName = jsonObject.getString("sourceDsName");
        String sourceDbName = jsonObject.getString("sourceDbName");
        String sourceSchemaName = jsonObject.getString("sourceSchemaName");
        String sourceTableName = jsonObject.getString("sourceTableName");
        String targetDsName = jsonObject.getString("targetDsName");
        String targetDbName = jsonObject.getString("targetDbName");
        String targetSchemaName = jsonObject.getString("targetSchemaName");
        String targetTableName = jsonObject.getString("targetTableName");
        try {
            return ResponseJson.buildSuccessBody(databaseService.getTableStructureCompare(sourceDsName, sourceDbName, sourceSchemaName, sourceTableName, targetDsName, targetDbName, targetSchemaName, targetTableName));
        } catch (Exception e){
            log.error("database.getTableStructureCompare: inParam -{},errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * Compares groups of tables between two locations. The table names arrive as JSON arrays, and
     * getJSONArray returns null for an absent key, which is then passed on unchanged.
     */
    @PostMapping("/databaseStructureCompare")
    public JSONObject getDatabaseStructureCompare(@RequestBody JSONObject jsonObject) {
        String sourceDsName = jsonObject.getString("sourceDsName");
        String sourceDbName = jsonObject.getString("sourceDbName");
        String sourceSchemaName = jsonObject.getString("sourceSchemaName");
        JSONArray sourceTableNames = jsonObject.getJSONArray("sourceTableNames");
        String targetDsName = jsonObject.getString("targetDsName");
        String targetDbName = jsonObject.getString("targetDbName");
        String targetSchemaName = jsonObject.getString("targetSchemaName");
        JSONArray targetTableNames = jsonObject.getJSONArray("targetTableName");
        try {
            return ResponseJson.buildSuccessBody(databaseService.getDatabaseStructureCompare(sourceDsName, sourceDbName, sourceSchemaName, sourceTableNames, targetDsName, targetDbName, targetSchemaName, targetTableNames));
        } catch (Exception e){
            log.error("database.getTableStructureCompare: inParam -{},errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

}
