/*
 * Exposes the /backup endpoints that list backup records, prepare a backup, stream a backup file
 * and run uploaded SQL files, each delegating to BackupService. The JSON endpoints catch any
 * exception, log it with the input and stack trace, and return an INTERNAL_ERROR fail body. The
 * client IP from DataHandler.getIPAddr goes to the service for the prepare and execute calls, and
 * the download endpoint writes straight to the servlet response.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.entity.CreateBackupRequest;
import com.mc.service.BackupService;
import com.mc.utils.ResponseJson;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@CrossOrigin
@RequestMapping("/backup")
public class PublicBackupController {
    private static final Logger log = LoggerFactory.getLogger(PublicBackupController.class);

    @Resource
    private BackupService backupService;

    /**
     * Query List
     */
    @RequestMapping(value = "/list", method = RequestMethod.POST)
    public JSONObject getBackups(@RequestBody(required = false) JSONObject inParam) {

        try {
            // The body is optional, so inParam can be null and is passed to the service unchanged.
            return ResponseJson.buildSuccessBody(backupService.getBackups(inParam));
        } catch (Exception e) {
            log.error("Get Backups error: inParam -{}, errorMessage: ", JSONObject.toJSONString(inParam), e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * create back urls
     */
    @RequestMapping(value = "/createBackupUrl", method = RequestMethod.POST)
    public JSONObject createBackupUrl(@RequestBody CreateBackupRequest createBackupRequest, HttpServletRequest request, HttpServletResponse response) {

        try {
            // The servlet response and the caller's IP go to the service along with the request,
            // and its return value becomes the data of the success body.
            return ResponseJson.buildSuccessBody(backupService.createBackupUrl(createBackupRequest, response,  DataHandler.getIPAddr(request)));
        } catch (Exception e) {
            log.error("Create backup files error: inParam -{}, errorMessage: ", JSONObject.toJSONString(createBackupRequest), e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * create files
     */
    @RequestMapping(value = "/createBackup/{recordId}", method = RequestMethod.GET)
    public void createBackup(@PathVariable("recordId") String recordId, HttpServletResponse response) {

        try {
            // The service writes the file into the response itself. On failure the exception is
            // only logged and no JSON is produced here, so the client receives only what the
            // service had already written.
            backupService.createBackup(recordId, response);
        } catch (Exception e) {
            log.error("Create backup files error: inParam -{}, errorMessage: ", recordId, e);
        }
    }

    /**
     * Execute batch processing of SQL files
     */
    @RequestMapping(value = "/executeSQLFiles", method = RequestMethod.POST)
    public JSONObject executeSQLFiles(@RequestParam("file") MultipartFile[] file, @RequestParam("data") String jsonString, HttpServletRequest request) {

        try {
            // file holds every multipart part named "file" and jsonString the raw text of the
            // "data" part; both go to the service unparsed, with the caller's IP.
            backupService.executeSQLFileForAny(file, jsonString, DataHandler.getIPAddr(request));
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            log.error("Restore backup files error: inParam -{}, errorMessage: ", jsonString, e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

}
