/*
 * Serves the data-export endpoints under /export. One endpoint stores an export request and
 * returns a URI, another streams a stored export to the HTTP response, and a third lists export
 * tasks. The save endpoint passes the request body and the caller's IP to ExportService, which
 * returns the persisted RecordDataExport together with the URI. The download endpoint later reads
 * that row back by its id through RecordDataExportMapper. The two endpoints share state only
 * through this persisted record, so a record must be saved before its id can be downloaded.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.dao.master.RecordDataExportMapper;
import com.mc.entity.RecordDataExport;
import com.mc.enums.SystemPermissionRuleEnum;
import com.mc.exception.PermissionException;
import com.mc.service.ApprovalService;
import com.mc.service.ExportService;
import com.mc.utils.ResponseJson;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/export")
public class PublicExportController {
    private static final Logger log = LoggerFactory.getLogger(PublicExportController.class);

    @Autowired
    private ExportService exportService;

    @Autowired
    private RecordDataExportMapper recordDataExportMapper;

    @Autowired
    private ApprovalService approvalService;

    /**
     * Get export data
     */
    @GetMapping(value = "/data/{recordId}")
    public void exportData(@PathVariable("recordId") String recordId, HttpServletResponse httpServletResponse, HttpServletRequest request) {
        RecordDataExport record = null;
        try {
            // An unknown id gives a null record, so the next line throws; the catch below only
            // logs it, and this method writes nothing to the response.
            record = recordDataExportMapper.selectByPrimaryKey(recordId);
            String exportSql = record.getSqlString();
            String fileName = record.getFileName();
            String fileFormat = record.getFileFormat();
            String fileCoding = record.getFileCoding();
            String exportProperties = record.getExportProperties();
            JSONObject jsonExportProperties = JSONObject.parseObject(exportProperties);
            // The data source, database and schema names, like the SQL and file settings above,
            // all come from the saved row rather than from this request.
            String dsName = record.getDsName();
            String dbName = record.getDbName();
            String schemaName = record.getSchemaName();
            // export data
            exportService.exportDataLikeCSVOrExcel(httpServletResponse, dsName, dbName, schemaName, exportSql, fileName, fileFormat, fileCoding, jsonExportProperties, recordId);
        } catch (Exception ex) {
            // Exceptions are only logged, so the client receives whatever the service had already
            // written to the response, which may be nothing.
            log.error("PublicExportController.exportData interface error: inParam-{}, errorMessage: ", recordId, ex);//print error stack.
        }
    }

    /**
     * Generate a URL and store it in the file status table
     *
     * @param exportDataInfo export request; its dsName is used for the permission check
     */
    @PostMapping(value = "/save/sql")
    public JSONObject saveExportDataInfo(@RequestBody JSONObject exportDataInfo, HttpServletRequest request) {
        RecordDataExport recordDataExport = null;
        String uri = null;
        String errorMessage = "";
        // Starts at 400 and changes to 401 only on a PermissionException; the finally block writes
        // whichever value is current at that point.
        Integer errorCode = 400;
        try {
            // The record is saved and the URI built before the permission check, so a row can
            // exist even when the check below fails.
            Pair<RecordDataExport, String> pair = exportService.saveExportDataInfo(exportDataInfo, true, DataHandler.getIPAddr(request));
            recordDataExport = pair.getLeft();
            uri = pair.getRight();
            approvalService.checkImportAndExportPermission(exportDataInfo.getString("dsName"), SystemPermissionRuleEnum.EXPORT);
            return ResponseJson.buildSuccessBody(uri);
        } catch (PermissionException ex) {
            errorCode = 401;
            errorMessage = ex.getMessage();
            log.error("PublicExportController.saveSql interface permission error: inParam-{},errorMessage: ", exportDataInfo, ex);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(ex.getMessage()));
        } catch (Exception ex) {
            errorMessage = ex.getMessage();
            log.error("PublicExportController.saveSql interface error: inParam-{},errorMessage: ", exportDataInfo, ex);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(ex.getMessage()));
        } finally {
            // Runs on every path where the service returned a record, success included, where
            // errorCode and errorMessage still hold 400 and the empty string; executeStatus is set
            // to 0 each time.
            if (recordDataExport != null) {
                recordDataExport.setErrorCode(errorCode);
                recordDataExport.setErrorLog(errorMessage);
                recordDataExport.setExecuteStatus(0);
                recordDataExportMapper.updateStatusByPrimaryKey12(recordDataExport);
            }
        }
    }

    /**
     * Get a list of task information
     */
    @PostMapping(value = "/task")
    public JSONObject getUserTask(@RequestBody(required = false) JSONObject jsonObject) {
        try {
            // The body is optional, so jsonObject may be null here and is passed to the service as
            // is.
            List<Map> lstUserTasks = exportService.getUserTask(jsonObject);
            return ResponseJson.buildSuccessBody(lstUserTasks);
        } catch (Exception e) {
            log.error("PublicExportController.getUserTask interface error:inparam-{}, errorMessage: ", jsonObject.toString(), e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

}
