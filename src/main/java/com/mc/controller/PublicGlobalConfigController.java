/*
 * Serves /global endpoints for system configuration, license handling and permission rules,
 * delegating to SystemConfigService, LicenseHandlerService and UserService. The configuration and
 * connection reads and the rule query run with no checks here. The machine-code, license and
 * permission-rule write endpoints first require isNotPersonVersion() and isAdmin() to both be
 * true, and otherwise return a localized permission warning. Configuration updates and rule writes
 * record an audit entry in a finally block, with a failure reason that stays null unless an
 * exception is caught. Rule requests refused by the edition or admin check return before reaching
 * that block, so they are not audited. Caught failures return INTERNAL_ERROR with the exception
 * message.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ErrorCode;
import com.mc.datasource.BaseJDBCConnection;
import com.mc.entity.QueryPermissionRuleParam;
import com.mc.entity.dto.PermissionRuleDto;
import com.mc.service.AuditLogService;
import com.mc.service.LicenseHandlerService;
import com.mc.service.SystemConfigService;
import com.mc.service.UserService;
import com.mc.utils.MsgUtils;
import com.mc.utils.ResponseJson;
import com.mc.utils.SSHUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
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
@RequestMapping(value = "/global")
public class PublicGlobalConfigController {
    private static final Logger log = LoggerFactory.getLogger(PublicGlobalConfigController.class);

    @Autowired
    private SystemConfigService systemConfigService;

    @Autowired
    private AuditLogService auditLogService;
    @Autowired
    private LicenseHandlerService licenseHandlerService;
    @Autowired
    private UserService userService;

    @RequestMapping("/config/conn")
    public JSONObject getAllConn() {
        try {
            Map<String, Object> map = new HashMap<>();
            // Builds a snapshot of the static registries: the string form of every open
            // connection, of every kept connection (an empty string where the kept entry holds no
            // connection), and the keys of SSHUtil.sshMap.
            map.put("connections", BaseJDBCConnection.connections.values().stream().map(Object::toString).collect(Collectors.toList()));
            map.put("keepConnections", BaseJDBCConnection.keepConnections.values().stream().map(keepConnection -> keepConnection.getConnection() == null ? "" : keepConnection.getConnection().toString()).collect(Collectors.toList()));
            map.put("ssh", SSHUtil.sshMap.keySet().stream().map(Object::toString).collect(Collectors.toList()));
            return ResponseJson.buildSuccessBody(map);
        } catch (Exception e) {
            log.error("PublicGlobalConfigController.getAllConn interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    @PostMapping("/config/all")
    public JSONObject getAllConfig() {
        try {
            return ResponseJson.buildSuccessBody(systemConfigService.queryAll());
        } catch (Exception e) {
            log.error("PublicGlobalConfigController.getAllConfig interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    @PostMapping("/config/getStartConfiguration")
    public JSONObject getStartConfiguration() {
        try {
            // The start configuration is requested for exactly these three names, in this order.
            List<String> lstNames = new ArrayList<>();
            lstNames.add("theme");
            lstNames.add("platform");
            lstNames.add("default collation");
            return ResponseJson.buildSuccessBody(systemConfigService.getStartConfiguration(lstNames));
        } catch (Exception e) {
            log.error("PublicGlobalConfigController.getStartConfiguration interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    @PostMapping("/config/update")
    public JSONObject updateConfig(HttpServletRequest request, @RequestBody Map<String, String> map) {
        String failReason = null;
        try {
            // The whole name/value map and the request are handed to the service in a single call.
            systemConfigService.updateSystemConfig(map, request);
            return ResponseJson.buildSuccessBody();
        } catch (Exception ex) {
            failReason = ex.getMessage();
            ex.printStackTrace();
            log.error("PublicGlobalConfigController.updateConfig interface error:{}", ex.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, ex.getMessage());
        } finally {
            String eventDescription = "";
            if (map != null) {
                // The audit text contains the entire submitted map in its toString form, for
                // example "Update system config: {theme=dark}".
                eventDescription = "Update system config: " + map.toString();
            }
            auditLogService.insertAuditLogData(request, "System", eventDescription, failReason, null);
        }
    }
    
    @PostMapping("/config/queryValueByName")
    public JSONObject queryValueByName(@RequestBody JSONObject jsonObject) {
        try {
            // A missing "name" key yields null, which is passed to the service unchanged.
            String name = jsonObject.getString("name");
            return ResponseJson.buildSuccessBody(systemConfigService.queryValueByName(name));
        } catch (Exception e) {
            log.error("PublicGlobalConfigController.updateConfig interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }
    
    @RequestMapping("/config/queryMachineCode")
    public JSONObject queryMachineCode() {
    	boolean enterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean admin = userService.isAdmin();
        // The machine code is produced only when both the edition check and the admin check pass;
        // otherwise no service call is made.
        if (enterpriseVersion && admin) {
        	try {
                return ResponseJson.buildSuccessBody(licenseHandlerService.geneGeneratingMachineCode());
            } catch (Exception e) {
                log.error("PublicGlobalConfigController.queryMachineCode interface error:{}", e.getMessage());
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
            }
        }else {
        	return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }
    }
    
    @RequestMapping("/config/uploadLicense")
    public JSONObject uploadLicense(@RequestParam("file") MultipartFile file) {
    	boolean enterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean admin = userService.isAdmin();
        // Same gate as queryMachineCode: the uploaded file reaches the license service only when
        // both checks pass.
        if (enterpriseVersion && admin) {
            try {
                return ResponseJson.buildSuccessBody(licenseHandlerService.uploadLicense(file));
            } catch (Exception e) {
                log.error("PublicGlobalConfigController.uploadLicense interface error:{}", e.getMessage());
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
            }
        } else {
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }
    }
    
    /**
	 * Create, modify, and delete permission rules.
	 */
    
    @RequestMapping("/config/createPermissionRule")
    public JSONObject createPermissionRegulation(HttpServletRequest request, @RequestBody PermissionRuleDto dto) {
        boolean enterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean admin = userService.isAdmin();
        // Refused callers get the permission warning from the else branch without an audit entry,
        // because the try/finally sits inside this branch.
        if (enterpriseVersion && admin) {
            String failReason = null;
            try {
            	// dto.check() runs before the create call, so any exception it throws prevents
            	// creation and becomes the audit failure reason.
            	dto.check();
                return ResponseJson.buildSuccessBody(systemConfigService.createPermissionRule(dto));
            } catch (Exception e) {
                failReason = e.getMessage();
                log.error("PublicGlobalConfigController.createPermissionRegulation interface error:{}", e.getMessage());
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
            } finally {
                String eventDescription = "";
                if (dto != null) {
                    // The audit text serializes the whole DTO to JSON, so every field the client
                    // sent appears in the entry.
                    eventDescription = "Create permission regulation: " + JSONObject.toJSON(dto);
                }
                auditLogService.insertAuditLogData(request, "Permission Rule", eventDescription, failReason, null);
            }
        } else {
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }
    }
    @RequestMapping("/config/updatePermissionRule")
    public JSONObject updatePermissionRegulation(HttpServletRequest request, @RequestBody PermissionRuleDto dto) {
        boolean enterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean admin = userService.isAdmin();
        if (enterpriseVersion && admin) {
            String failReason = null;
            try {
            	// An update must name its rule: a null ruleId is rejected before the DTO's own
            	// check, and the message becomes the audit failure reason.
            	if(dto.getRuleId()==null) {
            		throw new IllegalArgumentException("RuleId can't be null");
            	}
            	dto.check();
                systemConfigService.updatePermissionRule(dto);
                return ResponseJson.buildSuccessBody();
            } catch (Exception e) {
                failReason = e.getMessage();
                log.error("PublicGlobalConfigController.updatePermissionRegulation interface error:{}", e.getMessage());
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
            } finally {
                String eventDescription = "";
                if (dto != null) {
                    eventDescription = "Update permission regulation: " + JSONObject.toJSON(dto);
                }
                auditLogService.insertAuditLogData(request, "Permission Rule", eventDescription, failReason, null);
            }
        } else {
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }
    }
    @RequestMapping("/config/deletePermissionRule")
    public JSONObject deletePermissionRegulation(HttpServletRequest request, @RequestBody List<String> ids) {
        boolean enterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean admin = userService.isAdmin();
        if (enterpriseVersion && admin) {
            String failReason = null;
            try {
            	// A null or empty id list skips the service call but still returns success and
            	// writes an audit entry, whose description is empty when the list is null.
            	if(CollectionUtils.isNotEmpty(ids)) {
            		systemConfigService.deletePermissionRule(ids);
            	}
                return ResponseJson.buildSuccessBody();
            } catch (Exception e) {
                failReason = e.getMessage();
                log.error("PublicGlobalConfigController.deletePermissionRegulation interface error:{}", e.getMessage());
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
            } finally {
                String eventDescription = "";
                if (ids != null) {
                    eventDescription = "Delete permission regulation: " + JSONObject.toJSON(ids);
                }
                auditLogService.insertAuditLogData(request, "Permission Rule", eventDescription, failReason, null);
            }
        } else {
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }
    }
    
    @RequestMapping("/config/queryPermissionRule")
    public JSONObject queryPermissionRegulation(@RequestBody QueryPermissionRuleParam request) {
        try {
            // Unlike the rule write endpoints, this query performs no edition or admin check
            // before calling the service.
            return ResponseJson.buildSuccessBody(systemConfigService.queryPermissionRule(request));
        } catch (Exception e) {
            log.error("PublicGlobalConfigController.queryAllPermissionRegulation interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }
    
}
