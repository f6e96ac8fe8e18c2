/*
 * Serves the /datasource HTTP endpoints that look up, list, validate, connection-test, create,
 * edit and delete datasource records, plus driver-version lookups and SSH private-key upload, each
 * delegating to DataSourceService and wrapping the result with ResponseJson. Create and edit both
 * flatten the request body through parseDatasourceInfo into a map keyed by snake_case names, stamp
 * it with the session user and current time, fetch the database version through SQLExecutorUtil,
 * then persist it. Create also requires a connection test that reports code 1 first. Create, edit
 * and delete write an audit entry in a finally block, carrying the caught exception message as the
 * failure reason, and request bodies are logged through toLogString so the password is dropped.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.service.AuditLogService;
import com.mc.service.DataSourceService;
import com.mc.service.UserService;
import com.mc.utils.DateUtils;
import com.mc.utils.MsgUtils;
import com.mc.utils.ResponseJson;
import com.mc.utils.SQLExecutorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@CrossOrigin
@RequestMapping("/datasource")
public class PublicDatasourceController {

    private static final Logger log = LoggerFactory.getLogger(PublicDatasourceController.class);

    @Autowired
    private DataSourceService dataSourceService;
    @Autowired
    private UserService userService;

    @Autowired
    private AuditLogService auditLogService;

    @RequestMapping(value = "/dsbaseinfo", method = RequestMethod.POST)
    public JSONObject getDatasourceInfoByDsName(@RequestBody JSONObject jsonObject) {
        String dsName = null;
        try {
            dsName = jsonObject.getString("dsName");
            Map<String, Object> dsInfo =
                    dataSourceService.getDatasourceInfoByDsName(dsName); //获取数据源信息
            dsInfo.put("id", dsName);
            return ResponseJson.buildSuccessBody(dsInfo);
        } catch (Exception e) {
            log.error("PublicDatasourceController.getDatasourceInfoByDsName ：dsName-{}, errorMessage: ",
                    dsName, e);
            return ResponseJson
                    .buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/briefDsBaseInfo", method = RequestMethod.POST)
    public JSONObject getBriefDatasourceInfoByDsName(@RequestBody JSONObject jsonObject) {
        String dsName = null;
        try {
            dsName = jsonObject.getString("dsName");
            Map<String, Object> dsInfo =
                    dataSourceService.getBriefDatasourceInfoByDsName(dsName); //获取数据源信息
            dsInfo.put("id", dsName);
            return ResponseJson.buildSuccessBody(dsInfo);
        } catch (Exception e) {
            log.error("PublicDatasourceController.getDatasourceInfoByDsName ：dsName-{}, errorMessage: ",
                    dsName, e);
            return ResponseJson
                    .buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/dslist", method = RequestMethod.GET)
    public JSONObject getDataSourceList(@RequestParam(required = false) String type) {
        try {

            List<Map> list = dataSourceService.getDatasourceList(type);

            return ResponseJson.buildSuccessBody(list);

        } catch (Exception e) {
            log.error("PublicDatasourceController.getAllDatasourceInfo ：type-{}, errorMessage:",
                    type, e);
            return ResponseJson
                    .buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    /**
     * 获取驱动的版本信息
     */
    @RequestMapping(value = "/driverVersions/{type}", method = RequestMethod.GET)
    public JSONObject driverVersions(@PathVariable("type") String type) {
        try {
            return ResponseJson.buildSuccessBody(dataSourceService.driverVersions(type));

        } catch (Exception e) {
            log.error("PublicDatasourceController.dsNameCheck ：type-{}, errorMessage: ", type, e);
            return ResponseJson
                    .buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/driverVersion2Jars/{type}", method = RequestMethod.POST)
    public JSONObject driverVersion2Jars(@PathVariable("type") String type,
                                         @RequestBody JSONObject data) {
        try {
            String driverVersion = data.getString("driverVersion");
            return ResponseJson
                    .buildSuccessBody(dataSourceService.driverVersion2Jars(type, driverVersion));

        } catch (Exception e) {
            log.error("PublicDatasourceController.dsNameCheck ：type-{}, errorMessage: ", type, e);
            return ResponseJson
                    .buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/driverVersion2Jars2Drivers/{type}", method = RequestMethod.GET)
    public JSONObject driverVersion2Jars2Drivers(@PathVariable("type") String type,
                                                 @RequestBody(required = false) JSONObject data) {
        try {
            return ResponseJson
                    .buildSuccessBody(dataSourceService.driverVersionList(type));

        } catch (Exception e) {
            log.error("PublicDatasourceController.dsNameCheck ：type-{}, errorMessage: ", type, e);
            return ResponseJson
                    .buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/dsNameCheck", method = RequestMethod.POST)
    public JSONObject dsNameCheck(@RequestBody JSONObject data) {
        try {
            return ResponseJson.buildSuccessBody(dataSourceService.dsNameCheck(data));

        } catch (Exception e) {
            log.error("PublicDatasourceController.dsNameCheck ：inParam-{},errorMessage: ",
                    data.toString(), e);
            return ResponseJson
                    .buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    @RequestMapping(value = "/dsConnectionTest", method = RequestMethod.POST)
    public JSONObject dsConnectionTest(@RequestBody JSONObject databaseInfo) {
        try {
            Map mapDatasourceInfo = parseDatasourceInfo(databaseInfo);
            return dataSourceService.dsConnectionTest(mapDatasourceInfo);
        } catch (Exception e) {
            log.error("PublicDatasourceController.dsConnectionTest interface error : inParam:{}, errorMessage: ",
                    toLogString(databaseInfo), e);
            return ResponseJson.buildFailBody(ErrorCode.EXTERNAL_ERROR.formatMessage(e.getMessage()));
        }
    }

    // Request body as JSON for logging, without the password
    private String toLogString(JSONObject databaseInfo) {
        // The body is first copied into a new HashMap, so removing "password" affects only the log
        // copy and leaves the caller's request object intact for later use.
        JSONObject copy = new JSONObject(new HashMap<String, Object>(databaseInfo));
        copy.remove("password");
        return copy.toJSONString();
    }

    /**
     * Builds the map that create, edit and connection test share, keeping the request's key names.
     * Only ds_name, nick_name, type, ip, username and service_name are trimmed through
     * DataHandler.trim; password, db_name and the other strings pass through exactly as sent.
     */
    private Map parseDatasourceInfo(JSONObject databaseInfo) {
        String dsName = DataHandler.trim(databaseInfo.getString("ds_name"));
        String nickName = DataHandler.trim(databaseInfo.getString("nick_name"));
        String type = DataHandler.trim(databaseInfo.getString("type"));
        String ip = DataHandler.trim(databaseInfo.getString("ip"));
        // getInteger leaves port as null when the key is absent, unlike authenticate_type below.
        Integer port = databaseInfo.getInteger("port");
        String username = DataHandler.trim(databaseInfo.getString("username"));
        String password = databaseInfo.getString("password");
        String dbName = databaseInfo.getString("db_name");

        String connString = databaseInfo.getString("conn_string");
        // isBlank covers null, empty and whitespace-only, so "   " is stored as "", never null.
        if (StringUtils.isBlank(connString)) {
            connString = "";
        }
        // conn_pool is read as a string and normalised to an Integer by
        // DataHandler.formatConnPool.
        Integer connectionPool = DataHandler.formatConnPool(databaseInfo.getString("conn_pool"));
        String selectVersion = databaseInfo.getString("select_version");
        String selectJar = databaseInfo.getString("select_jar");
        String selectClass = databaseInfo.getString("select_class");
        String properties = databaseInfo.getString("properties");
        // getIntValue yields 0 when "authenticate_type" is absent, so the map always holds an int
        // here.
        int authenticateType = databaseInfo.getIntValue("authenticate_type");
        String principal = databaseInfo.getString("principal");
        String kerberosPath = databaseInfo.getString("kerberos_path");
        String krb5path = databaseInfo.getString("krb5_path");
        Integer connServiceType = databaseInfo.getInteger("service_type");
        String serviceName = DataHandler.trim(databaseInfo.getString("service_name"));
        String connPath = databaseInfo.getString("conn_path");
        String schemaName = databaseInfo.getString("schema_name");

        Map mapDatasourceInfo = new HashMap();
        mapDatasourceInfo.put("ds_name", dsName);
        mapDatasourceInfo.put("nick_name", nickName);
        mapDatasourceInfo.put("type", type);
        mapDatasourceInfo.put("ip", ip);
        mapDatasourceInfo.put("port", port);
        mapDatasourceInfo.put("username", username);
        mapDatasourceInfo.put("password", password);
        mapDatasourceInfo.put("db_name", dbName);
        mapDatasourceInfo.put("select_version", selectVersion);
        mapDatasourceInfo.put("select_jar", selectJar);
        mapDatasourceInfo.put("select_class", selectClass);
        mapDatasourceInfo.put("properties", properties);
        mapDatasourceInfo.put("schema_name", schemaName);
        mapDatasourceInfo.put("authenticate_type", authenticateType);
        mapDatasourceInfo.put("conn_path", connPath);
        mapDatasourceInfo.put("service_type", connServiceType);
        mapDatasourceInfo.put("service_name", serviceName);
        mapDatasourceInfo.put("principal", principal);
        mapDatasourceInfo.put("kerberos_path", kerberosPath);
        mapDatasourceInfo.put("krb5_path", krb5path);
        mapDatasourceInfo.put("conn_pool", connectionPool);
        mapDatasourceInfo.put("conn_string", connString);

        return mapDatasourceInfo;
    }


    @RequestMapping(value = "/add", method = RequestMethod.POST)
    public JSONObject addDatasource(HttpServletRequest request, @RequestBody JSONObject databaseInfo) {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            return ResponseJson.buildFailBody("User information does not exist");
        }
        String userName = sessionUser.getUserName();
        Integer userId = Integer.valueOf(sessionUser.getUserId());

        String failReason = null;
        // A null body skips everything below and falls to the PARA_ERROR response, also without an
        // audit entry.
        if (databaseInfo != null) {
            Map mapDatasourceInfo = parseDatasourceInfo(databaseInfo);
            // Creation stamps both a millisecond time and a date value, and sets update_by to the
            // creator as well.
            mapDatasourceInfo.put("create_time", DateUtils.nowInMillis());
            mapDatasourceInfo.put("create_timestamp", DateUtils.getDate());
            mapDatasourceInfo.put("create_by", userName);
            mapDatasourceInfo.put("update_by", userName);
            try {
                // The connection test runs before anything is stored; its response object doubles
                // as the final reply.
                JSONObject linktesult = dataSourceService.dsConnectionTest(mapDatasourceInfo);
                // getInteger returns an Integer that is unboxed here, so a test result without
                // "code" throws and ends in the catch below.
                int flag = linktesult.getInteger("code");
                // Any code other than 1 returns the test result unchanged and saves nothing; the
                // finally block still audits it, with a null failure reason.
                if (flag != 1) {
                    return linktesult;
                }
                //获取数据库版本
                String version = SQLExecutorUtil.getDBVersion(mapDatasourceInfo);
                mapDatasourceInfo.put("db_version", version);
                dataSourceService.addDatabaseNew(mapDatasourceInfo);
                return linktesult;
            } catch (Exception ex) {
                // Recording the message here, before finally runs, is what puts the failure reason
                // into the audit entry.
                failReason = ex.getMessage();
                log.error("PublicDatasourceController.saveMetaData ：inParam-{}, errorMessage: ",
                        toLogString(databaseInfo),
                        ex);
                return ResponseJson
                        .buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(ex.getMessage()));
            } finally {
                // 添加数据源
                auditLogService
                        .insertAuditLogData(request, "Datasource", "Add datasource: " + mapDatasourceInfo.get("ds_name"), failReason, null);
            }
        }
        log.error("PublicDatasourceController.saveMetaData ,MessageError：param is null");
        return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR.getDescription());

    }

    @RequestMapping(value = "/delete",method = RequestMethod.POST)
    public JSONObject delete(HttpServletRequest request, @RequestBody JSONObject jsonObject) {
        String dsName = null;
        String failReason = null;
        try {
            // Only admins may delete; the check comes before "dsName" is read.
            boolean admin = userService.isAdmin();
            if (admin) {
                dsName = jsonObject.getString("dsName");
                dataSourceService.removeDatabase(dsName);
                return ResponseJson.buildSuccessBody();
            } else {
                // For a refused delete dsName is still null, so the audit entry reads "Delete
                // datasource: null" with a null failure reason.
                return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.delete"));
            }
        } catch (Exception ex) {
            failReason = ex.getMessage();
            log.error("PublicDatasourceController.deleteDatabase ：dsName-{},errorMessage: ", dsName, ex);
            return ResponseJson
                    .buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(ex.getMessage()));
        } finally {
            // 删除数据源
            auditLogService.insertAuditLogData(request, "Datasource", "Delete datasource: " + dsName, failReason, null);
        }
    }

    @RequestMapping(value = "/editds", method = RequestMethod.POST)
    public JSONObject editDatasource(HttpServletRequest request, @RequestBody JSONObject databaseInfo) {
        SessionUser sessionUser = SessionContainer.getSessionUser();

        if (sessionUser == null) {
            return ResponseJson.buildFailBody("User information does not exist");
        }

        String userName = sessionUser.getUserName();
        String failReason = null;
        if (databaseInfo != null) {
            Map mapDatasourceInfo = parseDatasourceInfo(databaseInfo);
            // Only update fields are stamped; create_time and create_by are not set on edits.
            mapDatasourceInfo.put("update_time", DateUtils.nowInMillis());
            mapDatasourceInfo.put("update_timestamp", DateUtils.getDate());
            mapDatasourceInfo.put("update_by", userName);
            try {
                //获取数据库版本
                String version = SQLExecutorUtil.getDBVersion(mapDatasourceInfo);
                mapDatasourceInfo.put("db_version", version);

                // A count of zero updated rows is reported as failure, yet the audit entry then
                // carries a null failure reason because nothing was thrown.
                if (dataSourceService.updateDataSourceInfo(mapDatasourceInfo) > 0) {
                    return ResponseJson.buildSuccessBody();
                } else {
                    return ResponseJson.buildFailBody("Update datasource failed!");
                }
            } catch (Exception ex) {
                failReason = ex.getMessage();
                ex.printStackTrace();
                // Only the message reaches the logger here; the full stack trace goes to standard
                // error through printStackTrace.
                log.error("PublicDatasourceController.editDatasource ：inParam-{} err-{}",
                        toLogString(databaseInfo),
                        ex.getMessage());
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(ex.getMessage()));
            } finally {
                // 编辑数据源
                auditLogService
                        .insertAuditLogData(request, "Datasource", "Edit datasource: " + mapDatasourceInfo.get("ds_name"), failReason, null);
            }
        }
        return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR.getDescription());

    }

    @PostMapping("/uploadSSHPrivateKey")
    public JSONObject uploadSSHPrivateKey(@RequestParam("file") MultipartFile file) {
        try {
            if (file == null || file.isEmpty()) {
                return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, "file is empty");
            }
            return ResponseJson.buildSuccessBody(dataSourceService.uploadSSHPrivateKey(file));
        } catch (Exception e) {
            log.error("PublicImportController.uploadSSHPrivateKey: , errorMessage: ", e);
            return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, e.getMessage());
        }
    }
}
