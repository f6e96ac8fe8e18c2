/*
 * Exposes the /approval HTTP endpoints for permission applications and their approvals. Each
 * endpoint reads or checks the request body, hands it to ApprovalService and wraps the result with
 * ResponseJson. Exceptions are caught, logged by message only and returned as a fail body with
 * INTERNAL_ERROR. The endpoints that create, update or operate on an application also write an
 * audit record in a finally block, so attempts that fail and attempts that succeed are both
 * recorded. Identity and role checks read the current user from SessionContainer and ask
 * UserService and SystemConfigService about admin rights and edition.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ErrorCode;
import com.mc.dao.query.Query;
import com.mc.entity.ApplyPermissionRequest;
import com.mc.entity.OperateApplyRequest;
import com.mc.entity.OperateApprovalRequest;
import com.mc.entity.QueryPermissionCustomRuleParam;
import com.mc.entity.QueryUserApplyListRequest;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.service.ApprovalService;
import com.mc.service.AuditLogService;
import com.mc.service.SystemConfigService;
import com.mc.service.UserService;
import com.mc.utils.MsgUtils;
import com.mc.utils.ResponseJson;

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

/**
 * 申请列表
 */
@RestController
@CrossOrigin
@RequestMapping(value = "/approval")
public class PublicApprovalController {

    private static final Logger log = LoggerFactory.getLogger(PublicApprovalController.class);

    /**
     * Used only by queryGroupDsRule to check whether this deployment is not the personal edition.
     */
    @Autowired
    private SystemConfigService systemConfigService;

    /**
     * Answers the admin check in getRiskDetailForDatasource and queryGroupDsRule.
     */
    @Autowired
    private UserService userService;

    @Autowired
    private ApprovalService approvalService;

    /**
     * Written from the finally blocks of the create, update and operate endpoints, under the event
     * name "Apply Permission".
     */
    @Autowired
    private AuditLogService auditLogService;

    /**
     * 创建申请
     */
    @RequestMapping("/createApply")
    public JSONObject createApply(HttpServletRequest servletRequest, @RequestBody ApplyPermissionRequest request) {
        // Stays null when the call succeeds, so the audit record gets null after success and the
        // exception message after a failure.
        String failReason = null;
        try {
            // check() throws on invalid input before the service is called, so nothing is created;
            // its message becomes both the response message and the audit fail reason.
            request.check();
            return ResponseJson.buildSuccessBody(approvalService.createApply(request));
        } catch (Exception e) {
            failReason = e.getMessage();
            log.error("PublicApprovalController.createApply interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        } finally {
            // Empty when there is no request; otherwise the whole request is serialized to JSON,
            // so every field of the application is written into the audit description.
            String eventDescription = "" ;
            if (request != null){
                eventDescription = "Create apply: " + JSONObject.toJSON(request) ;
            }
            // The finally block runs after the return expression has been evaluated, so the audit
            // record reflects the outcome of the service call for both the success and the failure
            // path.
            auditLogService.insertAuditLogData (servletRequest, "Apply Permission", eventDescription, failReason, null);
        }
    }

    /**
     * 审批规则查询
     *
     * @param queryParam 数据库名称和类型
     */
    @RequestMapping("/queryPermissionCustomRule")
    public JSONObject queryPermissionCustomRule(@RequestBody QueryPermissionCustomRuleParam queryParam) {
        // Rules are looked up for the logged-in user, not for a user named in the body.
        try {
            SessionUser sessionUser = SessionContainer.getSessionUser();
            if (sessionUser == null) {
                // A missing session is raised as an exception, so the caller gets the
                // INTERNAL_ERROR fail body carrying the USER_ERROR-formatted message.
                throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
            }
            // Taking the id from the session means a caller can only query rules for themself
            // through this endpoint.
            int applyUserId = sessionUser.getUserId();
            String dsName = queryParam.getDsName();
            String dbType = queryParam.getDbType();
            return ResponseJson.buildSuccessBody(approvalService.queryPermissionCustomRuleByUserIdAndDsName(applyUserId, dsName, dbType));
        } catch (Exception e) {
            log.error("PublicApprovalController.queryPermissionCustomRule interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    @RequestMapping(value = "/getRiskDetailForDatasource", method = RequestMethod.POST)
    public JSONObject getRiskDetailForDatasource(@RequestBody JSONObject jsonObject) {
        // Same rule lookup as queryPermissionCustomRule, but for a userId taken from the body;
        // only that user or an admin may make it.
        try {
            Integer userId = jsonObject.getInteger("userId");
            SessionUser sessionUser = SessionContainer.getSessionUser();
            if (sessionUser == null) {
                throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
            }
            // Boxing the session id makes equals compare values. If userId is absent it is null
            // and equals is false, so only an admin gets through. Example: session user 5, body
            // userId 7, not an admin leads to the permission warning.
            if (!Integer.valueOf(sessionUser.getUserId()).equals(userId) && !userService.isAdmin()) {
                // This refusal is returned rather than thrown, with a localized message and no
                // INTERNAL_ERROR code.
                return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
            }
            String dsName = jsonObject.getString("dsName");
            String dbType = jsonObject.getString("dbType");
            return ResponseJson.buildSuccessBody(approvalService.queryPermissionCustomRuleByUserIdAndDsName(userId, dsName, dbType));
        } catch (Exception e) {
            log.error("PublicApprovalController.getRiskDetailForDatasource interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * 创建并提交申请
     */
    @RequestMapping("/createAndSubmitApply")
    public JSONObject createAndSubmitApply(HttpServletRequest servletRequest, @RequestBody ApplyPermissionRequest request) {
        String failReason = null;
        try {
            request.check();
            // Creation and submission happen in one service call; the audit entry differs from
            // createApply only in its description prefix.
            return ResponseJson.buildSuccessBody(approvalService.createAndSubmitApply(request));
        } catch (Exception e) {
            failReason = e.getMessage();
            log.error("PublicApprovalController.createAndSubmitApply interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        } finally {
            String eventDescription = "" ;
            if (request != null){
                eventDescription = "Create and submit apply: " + JSONObject.toJSON(request) ;
            }
            auditLogService.insertAuditLogData (servletRequest, "Apply Permission", eventDescription, failReason, null);
        }
    }

    /**
     * 更新草稿申请
     *
     * @param request 创建参数
     */
    @RequestMapping("/updateApply")
    public JSONObject updateApply(HttpServletRequest servletRequest, @RequestBody ApplyPermissionRequest request) {
        String failReason = null;
        try {
            // Same validation as creation. updateApply returns nothing here, so the success body
            // carries no data.
            request.check();
            approvalService.updateApply(request);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            failReason = e.getMessage();
            log.error("PublicApprovalController.updateApply interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        } finally {
            String eventDescription = "" ;
            if (request != null){
                eventDescription = "Update apply: " + JSONObject.toJSON(request) ;
            }
            auditLogService.insertAuditLogData (servletRequest, "Apply Permission", eventDescription, failReason, null);
        }
    }

    /**
     * 更新草稿申请并提交
     *
     * @param request 创建参数
     */
    @RequestMapping("/updateAndSubmitApply")
    public JSONObject updateAndSubmitApply(HttpServletRequest servletRequest, @RequestBody ApplyPermissionRequest request) {
        String failReason = null;
        try {
            request.check();
            // Update and submit go through one service call; as in updateApply, an empty success
            // body is returned.
            approvalService.updateAndSubmitApply(request);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            failReason = e.getMessage();
            log.error("PublicApprovalController.updateAndSubmitApply interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        } finally {
            String eventDescription = "" ;
            if (request != null){
                eventDescription = "Update and submit apply: " + JSONObject.toJSON(request) ;
            }
            auditLogService.insertAuditLogData (servletRequest, "Apply Permission", eventDescription, failReason, null);
        }
    }

    /**
     * 申请操作，包括提交，立即关闭，撤回
     *
     * @param operateApplyRequest 申请操作参数
     */
    @RequestMapping("/operateApply")
    public JSONObject operateApply(HttpServletRequest servletRequest, @RequestBody OperateApplyRequest operateApplyRequest) {
        String failReason = null;
        try {
            String operateType = operateApplyRequest.getOperateType();
            String applyId = operateApplyRequest.getApplyId();
            // isBlank treats null, empty and whitespace-only strings as blank, so an operateType
            // of "  " is rejected before anything is dispatched.
            if (StringUtils.isBlank(operateType)) {
                throw new Exception("OperateType can't be blank");
            }
            if (StringUtils.isBlank(applyId)) {
                throw new Exception("ApplyId can't be blank");
            }
            // 如果是提交申请
            if ("submit".equals(operateType)) {
                approvalService.submitApply(applyId);
            } else {
                approvalService.revokeCloseApply(applyId, operateType);
            }
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            failReason = e.getMessage();
            log.error("PublicApprovalController.operateApply interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        } finally {
            String eventDescription = "" ;
            // The request is serialized even when a blank-field check threw, so rejected
            // operations are audited too, with the check's message as the fail reason.
            if (operateApplyRequest != null){
                eventDescription = "Operate apply: " + JSONObject.toJSON(operateApplyRequest) ;
            }
            auditLogService.insertAuditLogData (servletRequest, "Apply Permission", eventDescription, failReason, null);
        }
    }

    /**
     * 获取申请列表
     */
    @RequestMapping("/queryUserApplyList")
    public JSONObject queryUserApplyList(@RequestBody Query<QueryUserApplyListRequest> requestQuery) {
        try {
            // The whole Query wrapper, with its paging and filter, is passed through and handled
            // by the service.
            return ResponseJson.buildSuccessBody(approvalService.queryUserApplyList(requestQuery));
        } catch (Exception e) {
            log.error("PublicApprovalController.queryUserApplyList interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * 申请详情
     *
     * @param params single params 申请id
     */
    @RequestMapping("/queryUserApplyDetail")
    public JSONObject queryUserApplyDetail(@RequestBody JSONObject params) {
        try {
            // A missing applyId makes get return null and toString throw, which is caught and
            // returned as an INTERNAL_ERROR fail body; a numeric id is turned into its string
            // form.
            String applyId = params.get("applyId").toString();
            return ResponseJson.buildSuccessBody(approvalService.queryUserApplyDetail(applyId));
        } catch (Exception e) {
            log.error("PublicApprovalController.queryUserApplyDetail interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * 获取审批列表
     */
    @RequestMapping("/queryUserApprovalList")
    public JSONObject queryUserApprovalList(@RequestBody Query<QueryUserApplyListRequest> requestQuery) {
        try {
            return ResponseJson.buildSuccessBody(approvalService.queryUserApprovalList(requestQuery));
        } catch (Exception e) {
            log.error("PublicApprovalController.queryUserApprovalList interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * 审批详情
     *
     * @param params single params 申请id
     */
    @RequestMapping("/queryUserApprovalDetail")
    public JSONObject queryUserApprovalDetail(@RequestBody JSONObject params) {
        try {
            // Unlike queryUserApplyDetail, getString returns null for a missing key, so null
            // reaches the service instead of failing here.
            String applyId = params.getString("applyId");
            return ResponseJson.buildSuccessBody(approvalService.queryUserApprovalDetail(applyId));
        } catch (Exception e) {
            log.error("PublicApprovalController.queryUserApprovalDetail interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * 审批操作
     *
     * @param operateApprovalRequest 操作参数
     */
    @RequestMapping("/operateApproval")
    public JSONObject operateApproval(@RequestBody OperateApprovalRequest operateApprovalRequest) {
        try {
            // The request goes to the service unchecked and is not audited here; any validation is
            // left to operateApproval.
            approvalService.operateApproval(operateApprovalRequest);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            log.error("PublicApprovalController.operateApproval interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }

    /**
     * 查询数据库级规则
     *
     * @param queryPermissionCustomRuleParam 规则名称和创建人
     */
    @RequestMapping("/queryGroupDsRules")
    public JSONObject queryGroupDsRule(@RequestBody QueryPermissionCustomRuleParam queryPermissionCustomRuleParam) {
        try {
            // 仅企业版管理员可查询
            boolean enterpriseVersion = systemConfigService.isNotPersonVersion();
            boolean admin = userService.isAdmin();
            if (!enterpriseVersion || !admin) {
                return ResponseJson.buildFailBody(MsgUtils.get("warning.permission.operate"));
            }
            // createBy is overwritten with the session user's name, so any value the client sent
            // is discarded. A missing session throws NullPointerException, which is reported as
            // INTERNAL_ERROR.
            queryPermissionCustomRuleParam.setCreateBy(SessionContainer.getSessionUser().getUserName());
            return ResponseJson.buildSuccessBody(approvalService.queryGroupDsRule(queryPermissionCustomRuleParam));
        } catch (Exception e) {
            log.error("PublicApprovalController.queryGroupDsRule interface error:{}", e.getMessage());
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR, e.getMessage());
        }
    }
}
