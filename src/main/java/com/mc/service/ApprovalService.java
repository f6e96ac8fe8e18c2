package com.mc.service;

import com.mc.dao.query.Paged;
import com.mc.dao.query.Query;
import com.mc.entity.ApplyPermission;
import com.mc.entity.ApplyPermissionRequest;
import com.mc.entity.OperateApprovalRequest;
import com.mc.entity.QueryPermissionCustomRuleParam;
import com.mc.entity.QueryUserApplyListRequest;
import com.mc.entity.dto.ApplyDto;
import com.mc.entity.dto.PermissionRuleDto;
import com.mc.enums.SystemPermissionRuleEnum;

import java.util.List;

/**
 * 审批服务
 *
 */
public interface ApprovalService {

    // ----------------------权限申请模块

    /**
     * 创建审批流程
     *
     * @param applyPermissionRequest 审批申请参数
     * @return 申请id
     */
    String createApply(ApplyPermissionRequest applyPermissionRequest) throws Exception;

    /**
     * 查询用户的权限规则
     *
     * @param userId 用户id
     * @param dsName 数据源名称
     * @param dbType 数据库类型
     * @return 权限规则
     */
    List<PermissionRuleDto> queryPermissionCustomRuleByUserIdAndDsName(Integer userId, String dsName, String dbType) throws Exception;

    /**
     * 提交审批流程申请
     *
     * @param applyPermissionRequest 审批申请参数
     * @return 申请id
     */
    String createAndSubmitApply(ApplyPermissionRequest applyPermissionRequest) throws Exception;

    /**
     * 提交审批流程申请
     *
     * @param applyId 申请id
     */
    void submitApply(String applyId) throws Exception;

    /**
     * 修改审批流程, 修改后状态为 草稿
     *
     * @param applyParam 申请参数
     */
    void updateApply(ApplyPermissionRequest applyParam) throws Exception;

    /**
     * 修改审批流程, 修改后状态为待审批
     *
     * @param applyParam 申请参数
     */
    void updateAndSubmitApply(ApplyPermissionRequest applyParam) throws Exception;

    /**
     * 撤回申请
     *
     * @param applyId 申请id
     * @param operateType 操作类型: revoke 撤回, 其他为关闭
     */
    void revokeCloseApply(String applyId, String operateType) throws Exception;

    /**
     * 查询登录用户的申请列表: 登录用户提交的
     *
     * @param query 分页参数
     * @return 申请列表
     */
    Paged<ApplyDto> queryUserApplyList(Query<QueryUserApplyListRequest> query) throws Exception;

    /**
     * 查询申请详情
     *
     * @param applyId 申请id
     * @return 申请详情
     */
    ApplyDto queryUserApplyDetail(String applyId) throws Exception;

    // ----------------------权限审批模块

    /**
     * 查询当前登录用户的审批列表: 别人提交的
     *
     * @param query 分页参数
     * @return 申请列表
     */
    Paged<ApplyPermission> queryUserApprovalList(Query<QueryUserApplyListRequest> query) throws Exception;

    /**
     * 查询申请详情
     *
     * @param applyId 申请id
     * @return 申请详情
     */
    ApplyDto queryUserApprovalDetail(String applyId) throws Exception;

    /**
     * 操作审批: 1. 审批通过, 2. 审批驳回
     *
     * @param operateApprovalRequest 参数
     */
    void operateApproval(OperateApprovalRequest operateApprovalRequest) throws Exception;

    /**
     * 根据任务来判断是否有导出导出权限
     */
    void checkImportAndExportPermission(String dsName, SystemPermissionRuleEnum ruleEnum) throws Exception;

    /**
     * 判断是否有权限执行 SQL 语句
     * 
     * @param sqlInput
     * @param dsName
     * @throws Exception
     */
    void checkSQLRiskControl(String sqlInput, String dsName) throws Exception;

    /**
     * 查询权限组在数据源上的自定义规则
     *
     * @param param
     * @throws Exception
     */
    List<PermissionRuleDto> queryGroupDsRule(QueryPermissionCustomRuleParam param) throws Exception;
}
