/*
 * Serves /devops endpoints that read users, sessions and locks of a named datasource through
 * DevopService, archive records into a backup table, and list those archives by time range. Each
 * handler pulls its inputs from the JSON body, delegates, and turns any exception into an
 * EXTERNAL_ERROR fail body after logging the full input. Backup first asks ExecuteSqlService
 * whether the target table already exists, and only writes when it does not, passing the client IP
 * along.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.service.DevopService;
import com.mc.service.ExecuteSqlService;
import com.mc.utils.DateUtils;
import com.mc.utils.MsgUtils;
import com.mc.utils.ResponseJson;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/devops")
public class PublicDevopsController {

    private static final Logger log = LoggerFactory.getLogger(PublicDevopsController.class);

    @Autowired
    private DevopService devopService;


    @Autowired
    private ExecuteSqlService executeSqlService;

    @RequestMapping(value = "/userInfos", method = RequestMethod.POST)
    public JSONObject getUsers(@RequestBody JSONObject jsonObject) {

        try {
            String dsName = jsonObject.getString("dsName");
            List<Map> list =
                    devopService.getUsers(dsName);
            return ResponseJson.buildSuccessBody(list);
        } catch (Exception e) {
            log.error("PublicDevopsController.getUsers: inParam -{}, errorMessage: ",
                    jsonObject.toString(), e);
            return ResponseJson
                    .buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/sessions", method = RequestMethod.POST)
    public JSONObject getSessions(@RequestBody JSONObject jsonObject) {
        try {
            String dsName = jsonObject.getString("dsName");
            List<Map> list =
                    devopService.getSessions(dsName);
            return ResponseJson.buildSuccessBody(list);
        } catch (Exception e) {
            log.error("PublicDevopsController.getSessions: inParam -{}, errorMessage: ",
                    jsonObject.toString(), e);
            return ResponseJson
                    .buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/locks", method = RequestMethod.POST)
    public JSONObject getLocks(@RequestBody JSONObject jsonObject) {
        try {
            String dsName = jsonObject.getString("dsName");
            List<Map> list =
                    devopService.getLocks(dsName);
            return ResponseJson.buildSuccessBody(list);
        } catch (Exception e) {
            log.error("PublicDevopsController.getLocks: inParam -{}, errorMessage: ",
                    jsonObject.toString(), e);
            return ResponseJson
                    .buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/backup", method = RequestMethod.POST)
    public JSONObject backup(@RequestBody JSONObject jsonObject, HttpServletRequest request) {
        try {
            String tableName = jsonObject.getString("tableName");
            // getLongValue gives 0 for a missing "startTime" or "endTime", so an absent bound is
            // sent to the service as 0.
            long startTime = jsonObject.getLongValue("startTime");
            long endTime = jsonObject.getLongValue("endTime");
            if (StringUtils.isBlank(tableName)) {
                // A blank name is replaced by "execute_sql_" plus DateUtils.COMPAT date text, so a
                // second default backup producing the same date text lands in the duplicate
                // branch.
                tableName = "execute_sql_" + DateUtils.COMPAT.getDateText(new Date());
            }
            // A blank result from findTable means the table was not found, which is the only case
            // where the backup runs.
            if (StringUtils.isBlank(executeSqlService.findTable(tableName))) {
                devopService.backup(tableName, startTime, endTime, DataHandler.getIPAddr(request));
                return ResponseJson.buildSuccessBody();
            } else {
                return ResponseJson
                        .buildFailBody(MsgUtils.get("warning.table.duplicate"));
            }
        } catch (Exception e) {
            log.error("PublicDevopsController.backup: inParam -{}, errorMessage: ",
                    jsonObject.toString(), e);
            return ResponseJson
                    .buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/getArchiveLogList", method = RequestMethod.POST)
    public JSONObject getArchiveLogList(@RequestBody JSONObject jsonObject) {
        try {
            // Missing time bounds default to 0 through getLongValue before reaching backupList.
            long startTime = jsonObject.getLongValue("startTime");
            long endTime = jsonObject.getLongValue("endTime");
            return ResponseJson.buildSuccessBody(devopService.backupList(startTime, endTime));
        } catch (Exception e) {
            log.error("PublicDevopsController.getArchiveLogList: inParam -{}, errorMessage: ",
                    jsonObject.toString(), e);
            return ResponseJson
                    .buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }
}
