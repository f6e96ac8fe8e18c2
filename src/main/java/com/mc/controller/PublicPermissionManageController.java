/*
 * Serves permission-group administration over POST endpoints: editing a group's base info, listing
 * groups, reading one group, reading and replacing its users and data sources, and deleting it.
 * Every endpoint first requires systemConfigService.isNotPersonVersion() to be true together with
 * a role check from UserService. getAllGroupList asks isSuperAdmin where the others ask isAdmin. A
 * failed check returns the localized "warning.permission.operate" message and writes no audit
 * entry. The four write endpoints record an audit entry of category "Group" in a finally block, so
 * one entry is written on success, on a false result and on an exception alike. Read endpoints log
 * exceptions and return only INTERNAL_ERROR's generic description.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ErrorCode;
import com.mc.dao.query.Query;
import com.mc.entity.PermissionDataListDto;
import com.mc.entity.PermissionDsListDto;
import com.mc.entity.PermissionGroup;
import com.mc.service.AuditLogService;
import com.mc.service.PermissionManageService;
import com.mc.service.SystemConfigService;
import com.mc.service.UserService;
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
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/permissionManage")
public class PublicPermissionManageController {

    private static final Logger log = LoggerFactory.getLogger(PublicPermissionManageController.class);

    /**
     * Shared by every endpoint here; the field name is spelled permissonManageService and must be
     * used as written.
     */
    @Autowired
    private PermissionManageService permissonManageService;

    @Autowired
    private UserService userService;

    @Autowired
    private  SystemConfigService systemConfigService;

    /**
     * Used only by the write endpoints, always from inside a finally block.
     */
    @Autowired
    private AuditLogService auditLogService;


    /**
     * Save group basic information
     *
     * @param request
     * @param permissionGroup
     * @return
     */
    @PostMapping("/saveBaseInfo")
    public JSONObject saveBaseInfo(HttpServletRequest request,@RequestBody PermissionGroup permissionGroup) {
        // Both flags are computed before the branch, so the edition and role lookups run on every
        // call, even when the first would already reject the caller.
        boolean isEnterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean isAdmin = userService.isAdmin();
        if(isEnterpriseVersion && isAdmin) {
            // Declared before the try so the success return after the finally block can use it.
            // failReason sits outside the try for the same reason: the finally block must read it.
            JSONObject jsonObject = null;
            String failReason = null;
            try {
                jsonObject = permissonManageService.saveBaseInfo(permissionGroup);
                // A null result counts as failure. This early return still runs the finally block,
                // which audits with failReason still null.
                if (null == jsonObject) {
                    return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage("Save permission failed."));
                }
            } catch (Exception ex) {
                failReason = ex.getMessage();
                log.error("PublicPermissionManageController.saveBaseInfo interface error:inParam-{}, errorMessage: ", JSONObject.toJSON(permissionGroup), ex);
                // Write endpoints here send the exception's own message, formatted into
                // INTERNAL_ERROR, back to the client, whereas read endpoints hide it.
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(ex.getMessage()));
            } finally {
                // The finally block runs on every exit from the try, including both early returns.
                // Every attempt that passed the role check therefore leaves exactly one audit
                // record. The description falls back to an empty string when no group object is
                // present.
                String eventDescription = "";
                if (permissionGroup != null) {
                    eventDescription =  "Save group base information, name is: "+permissionGroup.getGroupName();
                }

                // The trailing null argument and the "Group" category are the same in all four
                // write endpoints.
                auditLogService.insertAuditLogData(request, "Group", eventDescription, failReason, null);
            }

            return ResponseJson.buildSuccessBody(jsonObject);
        }else{
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }
    }


    /**
     * 获取全部权限组信息
     * @param query 查询参数
     * @return
     */
    @PostMapping("/getAllGroupList")
    public JSONObject getAllGroupList(@RequestBody Query<PermissionGroup> query) {
        // This is the only endpoint in this class gated on isSuperAdmin rather than isAdmin.
        boolean isEnterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean isSuperAdmin = userService.isSuperAdmin();
        if(isEnterpriseVersion && isSuperAdmin) {
            List<PermissionDataListDto> pageResult;
            try {
                // The query object is passed whole to the service. Despite the variable name, the
                // result is a plain list rather than a paged wrapper.
                pageResult = permissonManageService.getAllGroupList(query);
            } catch (Exception e) {
                log.error("PublicPermissionManageController.getAllGroupList interface error, inParam-{}, errorMessage: ", JSONObject.toJSON(query), e);
                // Unlike the write endpoints, the exception text is not returned; only the generic
                // description is.
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
            }
            return ResponseJson.buildSuccessBody(pageResult);
        }else{
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }

    }

    /**
     * 根据groupid获取权限组信息
     *
     * @param jsonObject groupId
     * @return
     */
    @PostMapping("/getGroupInformation")
    public JSONObject getGroupInformation(@RequestBody JSONObject jsonObject) {
        boolean isEnterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean isAdmin = userService.isAdmin();
        if(isEnterpriseVersion && isAdmin) {
            // Initialized before the try so the catch can log it. If reading the body throws
            // before assignment, the log shows an empty id. A body without a groupId key yields
            // null, which is passed to the service unchanged.
            String groupId = "";
            PermissionGroup pageResult;
            try {
                groupId = jsonObject.getString("groupId");
                pageResult = permissonManageService.getGroupInformation(groupId);
            } catch (Exception e) {
                log.error("PublicPermissionManageController.getGroupInformation interface error；groupId-{}, errorMessage: ", groupId, e);
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
            }
            return ResponseJson.buildSuccessBody(pageResult);
        }else{
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }

    }


    /**
     * Query the users of a permission group
     *
     * @param jsonObject groupId
     * @return
     */
    @PostMapping("/queryPermissionUsers")
    public JSONObject queryPermissionUsers(@RequestBody JSONObject jsonObject) {
        boolean isEnterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean isAdmin = userService.isAdmin();
        if(isEnterpriseVersion && isAdmin){
            String groupId = "";
            List<Map> list;
            try {
                groupId = jsonObject.getString("groupId");
                // The user list is returned as raw maps, with no conversion in this layer.
                list = permissonManageService.queryPermissionUsers(groupId);
            } catch (Exception e) {
                log.error("PublicPermissionManageController.queryPermissionUsers interface error；inParam-{}, errorMessage: ", groupId, e);
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
            }
            return ResponseJson.buildSuccessBody(list);
        }else{
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }

    }


    /**
     * Save user group user edit Information
     *
     * @param request
     * @param permissionDataListDto
     * @return
     */
    @PostMapping("/savePermissionUsers")
    public JSONObject savePermissionUsers(HttpServletRequest request,@RequestBody PermissionDataListDto permissionDataListDto) {
        boolean isEnterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean isAdmin = userService.isAdmin();
        if(isEnterpriseVersion && isAdmin) {
            String failReason = null;
            try {
                // The user ids and the group id are passed separately. A false return is the only
                // case that produces the "Can not find related group information." reason.
                boolean saveFlag = permissonManageService.savePermissionUsers(permissionDataListDto.getUserIds(), permissionDataListDto.getGroupId());
                if(!saveFlag){
                    failReason = "Can not find related group information.";
                    // The client sees only the generic description, while the audit record written
                    // in the finally block gets the specific reason set just above.
                    return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
                }
            } catch (Exception ex) {
                failReason = ex.getMessage();
                log.error("PublicPermissionManageController.savePermissionUsers interface error；inParam-{}, errorMessage: ", permissionDataListDto.getGroupId() + ":" + JSONObject.toJSONString(permissionDataListDto), ex);
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(ex.getMessage()));
            } finally {
                // This follows the same audit pattern as saveBaseInfo, but the description names
                // the group id instead of the group name.
                String eventDescription = "";
                if (permissionDataListDto != null) {
                    eventDescription =  "Save group user edit information, group id is: "+permissionDataListDto.getGroupId();
                }

                auditLogService.insertAuditLogData(request, "Group", eventDescription, failReason, null);
            }

            return ResponseJson.buildSuccessBody();
        }else{
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }

    }

    /**
     * Delete group by group id
     *
     * @param request
     * @param jsonObject groupId
     * @return
     */
    @PostMapping("/delete")
    public JSONObject delete(HttpServletRequest request,@RequestBody JSONObject jsonObject) {
        boolean isEnterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean isAdmin = userService.isAdmin();
        if(isEnterpriseVersion && isAdmin){
            String groupId = "";
            String failReason = null;
            try {
                // The id is read inside the try, so the finally block audits whatever value was
                // read, or an empty string if reading failed.
                groupId = jsonObject.getString("groupId");
                boolean deleteFlag = permissonManageService.delete(groupId);
                if(!deleteFlag){
                    // A false result returns a literal message rather than an ErrorCode text. It
                    // leaves failReason null, so the audit entry shows no reason.
                    return  ResponseJson.buildFailBody("Delete group failed.");
                }
            } catch (Exception ex) {
                failReason = ex.getMessage();
                log.error("PublicPermissionManageController.delete interface error；inParam-{}, errorMessage: ", groupId,ex);
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(ex.getMessage()));
            } finally {
                // The audit description always contains the id as read. For example, a body
                // {"groupId":"42"} is audited as "Delete group id: 42", whatever the outcome.
                auditLogService.insertAuditLogData(request, "Group", "Delete group id: "+ groupId, failReason, null);
            }

            return ResponseJson.buildSuccessBody();
        }else{
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }

    }

    /**
     * Get the data source list of a permission group
     *
     * @param jsonObject
     * @return
     */
    @PostMapping("/getPermissionDatasouceList")
    public JSONObject getPermissionDatasouceList(@RequestBody JSONObject jsonObject) {
        boolean isEnterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean isAdmin = userService.isAdmin();
        if(isEnterpriseVersion && isAdmin) {
            String groupId = "";
            try {
                groupId = jsonObject.getString("groupId");
                // The method returns directly from inside the try, so only a thrown exception
                // reaches the catch. This is a read, so no audit entry is written.
                return ResponseJson.buildSuccessBody(permissonManageService.getPermissionDatasouceList(groupId));
            } catch (Exception e) {
                log.error("PublicSearchFilterController.getPermissionDatasouceList exception: errorMessage: ",e);
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
            }
        }else{
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }
    }

    /**
     * Save user group data source edit information
     *
     * @param request
     * @param permissionDsListDto
     * @return
     */
    @PostMapping("/saveDsName")
    public JSONObject savePermissionDataSource(HttpServletRequest request,@RequestBody PermissionDsListDto permissionDsListDto) {
        boolean isEnterpriseVersion = systemConfigService.isNotPersonVersion();
        boolean isAdmin = userService.isAdmin();
        if(isEnterpriseVersion && isAdmin) {
            String failReason = null;
            try {
                // This mirrors savePermissionUsers, but for data-source names. The endpoint path
                // /saveDsName differs from the Java method name, and clients use the path.
                boolean saveFlag = permissonManageService.savePermissionDataSource(permissionDsListDto.getDsNames(), permissionDsListDto.getGroupId());
                if(!saveFlag){
                    failReason = "Can not find related group information.";
                    return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
                }
            } catch (Exception ex) {
                failReason = ex.getMessage();
                log.error("PublicPermissionManageController.savePermissionDataSource interface error；inParam-{}, errorMessage: ", permissionDsListDto.getGroupId() + ":" + JSONObject.toJSONString(permissionDsListDto), ex);
                // Unlike savePermissionUsers, the exception message is not sent to the client
                // here. It is kept only in the audit failReason and the log.
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
            } finally {
                String eventDescription = "";
                if (permissionDsListDto != null) {
                    eventDescription =  "Save group datasource edit information, group id is: "+permissionDsListDto.getGroupId();
                }

                auditLogService.insertAuditLogData(request, "Group", eventDescription, failReason, null);
            }

            return ResponseJson.buildSuccessBody();
        }else{
            return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
        }
    }
}
