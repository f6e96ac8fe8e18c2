/*
 * Exposes two POST endpoints under /import that pass incoming data to ImportService along with the
 * caller's IP address, which DataHandler.getIPAddr reads from the request. importData takes a
 * multipart file plus a JSON descriptor string, while migrateData forwards a JSON request body.
 * Both wrap the service call so that any exception is logged with the raw input. The exception
 * then becomes an INTERNAL_ERROR failure body carrying its message, instead of reaching the
 * servlet container.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.entity.dto.ImportDataDto;
import com.mc.service.ImportService;
import com.mc.utils.ResponseJson;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@CrossOrigin
@RequestMapping("/import")
public class PublicImportController {

    private static final Logger log = LoggerFactory.getLogger(PublicImportController.class);

    @Autowired
    private ImportService importService;

    @PostMapping("/importData")
    public JSONObject importData(@RequestParam("file") MultipartFile file,
                                 @RequestParam("importData") String importDataJson,
                                 HttpServletRequest request) {
        try {
            // The descriptor arrives as a form field string because the request is multipart, so
            // it is parsed here. check() is applied to the parsed object before the service sees
            // it. Any exception from parsing, from check(), or from a null parse result lands in
            // the catch below.
            ImportDataDto importDataDto = JSON.parseObject(importDataJson, ImportDataDto.class);
            importService.importData(file, importDataDto.check(), DataHandler.getIPAddr(request));
            return ResponseJson.buildSuccessBody();
        } catch (Exception ex) {

            // The raw descriptor string is logged, not the parsed object, so malformed JSON is
            // still visible in the log.
            log.error("PublicImportController.importData: inParam -{},errorMessage: ", importDataJson, ex);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }

    @PostMapping("migrateData")
    public JSONObject migrateData(@RequestBody JSONObject jsonObject, HttpServletRequest request) {
        try {
            // The body is forwarded as-is, and no fields are read or checked in this method.
            importService.migrateData(jsonObject, DataHandler.getIPAddr(request));
            return ResponseJson.buildSuccessBody();
        } catch (Exception ex) {

            log.error("PublicImportController.migrateData: inParam -{},errorMessage: ", jsonObject, ex);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, ex.getMessage());
        }
    }
}
