/*
 * Exposes four POST endpoints that hand SQL work to AdvancedQueryService. advancedQuery and
 * batchExecute first write a history record through insertRecord, which needs a session user. They
 * then time the service call and mark the record 1 with the elapsed milliseconds, or on any
 * exception mark it 2 with the message and 401 or 400 through updateRecordOnError. advancedQuery
 * answers with a JSON body, while batchExecute writes to the response and, on failure, adds an
 * error event and the end marker itself. discard and customQuery write no history and turn
 * exceptions into an External error body.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.common.SQLTypeCheck;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.exception.PermissionException;
import com.mc.service.AdvancedQueryService;
import com.mc.service.RecordService;
import com.mc.utils.ResponseJson;

import java.io.PrintWriter;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Runs the SQL typed in the query editor
 */
@RestController
@CrossOrigin
@RequestMapping("/query")
public class PublicAdvancedQueryController {

    private static final Logger log = LoggerFactory.getLogger(PublicAdvancedQueryController.class);

    @Autowired
    private AdvancedQueryService advancedQueryService;
    @Autowired
    private RecordService recordService;

    /**
     * recordId stays null if insertRecord throws, for example with no session user, and
     * updateRecordOnError then receives that null id.
     */
    @PostMapping("/advancedQuery")
    public JSONObject advancedQuery(@RequestBody JSONObject jsonObject, HttpServletRequest request) {
        String recordId = null;
        try {
            recordId = insertRecord(jsonObject, request);
            // Timing starts after the history insert, so the stored duration covers only the
            // service call, in milliseconds: a start of 1500 and an end of 1740 store 240.
            long startTime = System.currentTimeMillis();
            // getUuid passes on the client's uuid when one is given, so the client can send the
            // same value to /discard.
            JSONObject result = advancedQueryService.advancedQuery(jsonObject, getUuid(jsonObject));
            // the service puts the tables of the statement under "tables"
            recordService.updateRecordForSQL(recordId, 1, System.currentTimeMillis() - startTime, jsonObject.getString("tables"), null, null);
            return ResponseJson.buildSuccessBody(result);
        } catch (Exception e) {
            updateRecordOnError(recordId, e);
            log.error("PublicAdvancedQueryController.advancedQuery interface error: inParam-{}, errorMessage: ", jsonObject.toJSONString(), e);
            // With the message "Table not found" the body text is "External error: Table not
            // found"; a null or blank message leaves just "External error".
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * runs each statement and sends its result as a server-sent event, then "data:[DONE]"
     */
    @PostMapping("/batchExecute")
    public void batchExecute(@RequestBody JSONObject jsonObject, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The content type and headers are set before any output, so they hold both for what the
        // service writes and for the error events below.
        response.setContentType("text/event-stream");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Cache-Control", "no-cache");
        String recordId = null;
        try {
            recordId = insertRecord(jsonObject, request);
            long startTime = System.currentTimeMillis();
            advancedQueryService.batchExecuteBySSE(jsonObject, getUuid(jsonObject), response);
            // Unlike advancedQuery, no table list is stored for a batch run.
            recordService.updateRecordForSQL(recordId, 1, System.currentTimeMillis() - startTime, null, null, null);
        } catch (Exception e) {
            updateRecordOnError(recordId, e);
            log.error("PublicAdvancedQueryController.batchExecute interface error: inParam-{}, errorMessage: ", jsonObject.toJSONString(), e);
            // On failure the client still gets an event stream: one data line with the JSON fail
            // body, then the end marker, flushed at once.
            PrintWriter writer = response.getWriter();
            writer.write("data:" + ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage())).toJSONString() + System.lineSeparator());
            writer.write("data:[DONE]" + System.lineSeparator());
            writer.flush();
        }
    }

    /**
     * stops the run of "uuid" and/or closes the kept connection of "keepUuid"
     */
    @PostMapping("/discard")
    public JSONObject discard(@RequestBody JSONObject jsonObject) {
        try {
            String uuid = jsonObject.getString("uuid");
            String keepUuid = jsonObject.getString("keepUuid");
            // uuid and keepUuid are handled independently, so a request may do either or both;
            // with both blank it does nothing and still succeeds.
            if (StringUtils.isNotBlank(uuid)) {
                advancedQueryService.advancedQueryDiscard(uuid);
            }
            if (StringUtils.isNotBlank(keepUuid)) {
                advancedQueryService.advancedQueryDiscardByKeepUuid(keepUuid);
            }
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            log.error("PublicAdvancedQueryController.discard interface error: inParam-{}, errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * queries built by the program, e.g. sqlType "sample": the first rows of a table
     */
    @PostMapping("/customQuery")
    public JSONObject customQuery(@RequestBody JSONObject jsonObject) {
        try {
            // There is no session check and no history record here, unlike the two run endpoints.
            return ResponseJson.buildSuccessBody(advancedQueryService.customQuery(jsonObject));
        } catch (Exception e) {
            log.error("PublicAdvancedQueryController.customQuery interface error: inParam-{}, errorMessage: ", jsonObject.toJSONString(), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    // the run's connection id, chosen by the client so that it can discard the run
    private String getUuid(JSONObject jsonObject) {
        String uuid = jsonObject.getString("uuid");
        // A missing or blank uuid gets a fresh random UUID string.
        return StringUtils.isBlank(uuid) ? UUID.randomUUID().toString() : uuid;
    }

    // writes the run to the SQL history, state 3 until it ends
    private String insertRecord(JSONObject jsonObject, HttpServletRequest request) throws Exception {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
        }
        String sql = jsonObject.getString("query");
        // operate status 1: run from the query editor (2: object operations)
        return recordService.insertRecordForSQL(sessionUser.getUserId(), sql, 3, jsonObject.getString("dsName"), jsonObject.getString("dbName"),
                jsonObject.getString("schemaName"), 1, DataHandler.getIPAddr(request), SQLTypeCheck.getSQLType(sql));
    }

    private void updateRecordOnError(String recordId, Exception e) {
        // Marks the record as state 2 with the exception message, and with code 401 for a
        // PermissionException or 400 otherwise; duration and tables stay null.
        recordService.updateRecordForSQL(recordId, 2, null, null, e.getMessage(), e instanceof PermissionException ? 401 : 400);
    }
}
