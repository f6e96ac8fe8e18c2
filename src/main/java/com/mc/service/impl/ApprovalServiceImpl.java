/*
 * Manages users' permission applications for data sources and enforces group-based risk control on
 * SQL and on import, export and test-data operations. An application is one ApplyPermission row
 * plus one ApplyRuleRelation row per requested rule id. Its status moves through ApplyStatusEnum
 * values: create, update, submit, revoke or close by the applicant, then approve or reject by an
 * approver; each status change passes the status read beforehand to the mapper. The check methods
 * merge the user's group permissions for the data source in getCombinedPermissionInfoByDsName. For
 * the restricted type 3, every forbidden rule that matches the operation needs a currently valid
 * approved relation, whose call count is then incremented. User-facing methods take the caller
 * from SessionContainer through getSessionUserAndCheck.
 */
package com.mc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.common.SQLTypeCheck;
import com.mc.dao.master.ApplyPermissionMapper;
import com.mc.dao.master.ApplyRuleRelationMapper;
import com.mc.dao.master.DataSourceMapper;
import com.mc.dao.master.PermissionCustomRuleMapper;
import com.mc.dao.master.PermissionGroupDsRefMapper;
import com.mc.dao.master.UserMapper;
import com.mc.dao.query.Paged;
import com.mc.dao.query.Query;
import com.mc.entity.ApplyPermission;
import com.mc.entity.ApplyPermissionRequest;
import com.mc.entity.ApplyRuleRelation;
import com.mc.entity.OperateApprovalRequest;
import com.mc.entity.PermissionCustomRule;
import com.mc.entity.QueryPermissionCustomRuleParam;
import com.mc.entity.QueryUserApplyListRequest;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.entity.dto.ApplyDto;
import com.mc.entity.dto.DsInfoDto;
import com.mc.entity.dto.PermissionRuleDto;
import com.mc.entity.dto.RuleDetailDto;
import com.mc.enums.ApplyStatusEnum;
import com.mc.enums.SystemPermissionRuleEnum;
import com.mc.exception.PermissionException;
import com.mc.service.ApprovalService;
import com.mc.service.SystemConfigService;
import com.mc.service.UserService;
import com.mc.utils.MsgUtils;
import com.mc.utils.SQLMatchUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ApprovalServiceImpl implements ApprovalService {

    /**
     * Resolves database types for data source names, both in batch for DTOs and singly for rule
     * matching.
     */
    @Autowired
    private DataSourceMapper dataSourceMapper;
    /**
     * Serves application rows and also the group-permission and approved-rule queries that return
     * raw column maps.
     */
    @Autowired
    private ApplyPermissionMapper applyPermissionMapper;
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private PermissionCustomRuleMapper permissionCustomRuleMapper;
    @Autowired
    private UserService userService;
    @Autowired
    private ApplyRuleRelationMapper applyRuleRelationMapper;
    /**
     * Supplies the JSON rule-id string a group stores for one data source.
     */
    @Autowired
    private PermissionGroupDsRefMapper permissionGroupDsRefMapper;
    /**
     * isPremiumVersion gates both risk-control checks; when it returns false, no checks run.
     */
    @Autowired
    private SystemConfigService systemConfigService;

    /**
     * Returns a map keyed by data source name. An empty or null list returns an empty map without
     * a query.
     */
    private Map<String, DsInfoDto> getDsInfoMap(List<String> dsNames) {

        if (CollectionUtils.isEmpty(dsNames)) {
            return Maps.newHashMap();
        }

        List<DsInfoDto> dsInfoDtoList = dataSourceMapper.selectDbTypeByDsNames(dsNames);

        // When two rows share a data source name, the merge function keeps the first one instead
        // of throwing on the duplicate key.
        return dsInfoDtoList.stream().collect(Collectors.toMap(DsInfoDto::getDsName, Function.identity(), (k1, k2) -> k1));
    }


    /**
     * Saves a new application in WAIT_SUBMIT status for the session user and returns its generated
     * id. Rules the user already holds through valid relations on this data source are dropped
     * first. If none remain, only the header row is written.
     */
    @Override
    public String createApply(ApplyPermissionRequest request) throws Exception {
        SessionUser sessionUser = getSessionUserAndCheck();
        String userName = sessionUser.getUserName();
        int userId = sessionUser.getUserId();
        long time = System.currentTimeMillis();
        String applyId = DataHandler.generateStringKey(userName);

        ApplyPermission applyPermission = buildApplyPermission(request, userName, userId, time, applyId, ApplyStatusEnum.WAIT_SUBMIT.getStatus());
        // removePossessedRule edits the request's own rule list in place, so the request object no
        // longer holds the original ids afterwards.
        List<String> newRuleIds = removePossessedRule(request.getRuleIds(), userId, request.getDsName());
        List<ApplyRuleRelation> applyRuleRelationList = buildApplyRuleRelationList(newRuleIds, userName, time, applyId);

        applyPermissionMapper.insert(applyPermission);
        if (CollectionUtils.isNotEmpty(applyRuleRelationList)) {
            applyRuleRelationMapper.batchInsert(applyRuleRelationList);
        }

        return applyId;
    }

    /**
     * Removes the rule ids the user already owns on dsName and returns the same list instance.
     * Owned means a valid (1) relation belonging to one of the applications returned by
     * selectPermission. Example: a request of [A, B, C] with owned {B} becomes [A, C]. When no
     * applications are found, the list is returned untouched.
     */
    private List<String> removePossessedRule(List<String> ruleIds, int userId, String dsName) {
        List<ApplyPermission> applyPermissions = applyPermissionMapper.selectPermission(userId, dsName);
        if (CollectionUtils.isEmpty(applyPermissions)) {
            return ruleIds;
        }

        List<String> applyIds = applyPermissions.stream().map(x -> x.getApplyId()).collect(Collectors.toList());
        List<ApplyRuleRelation> relationList = applyRuleRelationMapper.selectByApplyIds(applyIds);

        Set<String> ownRuleIds = relationList.stream().filter(x -> x.getValid() == 1).map(x -> x.getRuleId()).collect(Collectors.toSet());
        // The list must support removeAll, so an immutable list from the caller would fail here.
        ruleIds.removeAll(ownRuleIds);

        return ruleIds;
    }

    /**
     * Creates one relation per rule id, each marked valid (1) with a call count of 0. All of them
     * share the caller's timestamp and user.
     */
    private List<ApplyRuleRelation> buildApplyRuleRelationList(List<String> ruleIds, String userName, long time, String applyId) {
        List<ApplyRuleRelation> applyRuleRelationList = new ArrayList<>();
        if (CollectionUtils.isEmpty(ruleIds)) {
            return applyRuleRelationList;
        }
        int index = 0;
        for (String ruleId : ruleIds) {
            ApplyRuleRelation applyRuleRelation = new ApplyRuleRelation();
            // The running index, 0, 1, 2 and so on, is appended to the generated key so that
            // entries in one batch get distinct ids.
            applyRuleRelation.setRelationId(DataHandler.generateStringKey(applyId) + index);
            applyRuleRelation.setApplyId(applyId);
            applyRuleRelation.setRuleId(ruleId);
            applyRuleRelation.setValid(1);
            applyRuleRelation.setCallTimes(0);
            applyRuleRelation.setCreateTime(time);
            applyRuleRelation.setCreateBy(userName);
            applyRuleRelation.setUpdateTime(time);
            applyRuleRelation.setUpdateBy(userName);
            applyRuleRelationList.add(applyRuleRelation);
            index++;
        }

        return applyRuleRelationList;
    }

    /**
     * Same steps as createApply, but the application starts in UNDER_REVIEW. It runs in a Spring
     * transaction, so the header insert and the relation batch insert belong to one unit of work.
     */
    @Override
    @Transactional
    public String createAndSubmitApply(ApplyPermissionRequest request) throws Exception {
        SessionUser sessionUser = getSessionUserAndCheck();
        String userName = sessionUser.getUserName();
        int userId = sessionUser.getUserId();
        long time = System.currentTimeMillis();
        String applyId = DataHandler.generateStringKey(userName);

        ApplyPermission applyPermission = buildApplyPermission(request, userName, userId, time, applyId, ApplyStatusEnum.UNDER_REVIEW.getStatus());
        List<String> newRuleIds = removePossessedRule(request.getRuleIds(), userId, request.getDsName());
        List<ApplyRuleRelation> applyRuleRelationList = buildApplyRuleRelationList(newRuleIds, userName, time, applyId);

        applyPermissionMapper.insert(applyPermission);
        if (CollectionUtils.isNotEmpty(applyRuleRelationList)) {
            applyRuleRelationMapper.batchInsert(applyRuleRelationList);
        }

        return applyId;
    }

    /**
     * Copies the request's data source, permission type, comment and validity limits into a new
     * row. The creator and updater fields get the same user and time.
     */
    private ApplyPermission buildApplyPermission(ApplyPermissionRequest request, String userName, int userId, long time, String applyId, int status) {
        ApplyPermission applyPermission = new ApplyPermission();
        applyPermission.setApplyId(applyId);
        applyPermission.setDsName(request.getDsName());
        applyPermission.setApplyUserId(userId);
        applyPermission.setApplyUserName(userName);
        applyPermission.setPermissionType(request.getPermissionType());
        applyPermission.setStatus(status);
        applyPermission.setComment(request.getComment());
        applyPermission.setValidTimeStart(request.getValidTimeStart());
        applyPermission.setValidTimeEnd(request.getValidTimeEnd());
        applyPermission.setValidTimes(request.getValidTimes());

        applyPermission.setCreateTime(time);
        applyPermission.setCreateBy(userName);
        applyPermission.setUpdateTime(time);
        applyPermission.setUpdateBy(userName);
        return applyPermission;
    }

    /**
     * Lists every system rule followed by every custom rule for dbType. Rules the user may
     * currently use are tagged and labelled with the "permission.allow" message.
     */
    @Override
    public List<PermissionRuleDto> queryPermissionCustomRuleByUserIdAndDsName(Integer userId, String dsName, String dbType) throws Exception {
        List<String> realRuleIds = getRealPermissionRuleIds(userId, dsName);

        List<PermissionCustomRule> permissionCustomRules = permissionCustomRuleMapper.selectByDbType(dbType);
        List<PermissionRuleDto> permissionRuleList = SystemPermissionRuleEnum.getAllRuleDtoList();

        //处理系统规则和自定义规则数据
        return getPermissionRuleListDto(realRuleIds, permissionCustomRules, permissionRuleList, MsgUtils.get("permission.allow"), false);
    }

    /**
     * Returns the rule ids still blocked for the user on dsName. Types 1 and 2, and any other type
     * value, give an empty list. For type 3 it is the merged group forbidden list minus rules with
     * a valid approval. Example: groups forbid [S1, C2, C3] and C2 is validly approved, giving
     * [S1, C3].
     */
    private List<String> getRealPermissionRuleIds(Integer userId, String dsName) throws Exception {
        Map dsCombinedPermission = getCombinedPermissionInfoByDsName(userId, dsName);

        Integer newPermissionType = (Integer) dsCombinedPermission.get("permission_type");
        List<String> realRuleIds = new ArrayList<>();
        if (newPermissionType.equals(1)
                || newPermissionType.equals(2)) {
            //返回空集合
        } else if ((newPermissionType.equals(3)) ) {
            // Calling this also persists valid = 0 on approved relations that have expired, so a
            // read here can write to the relation table.
            List<String> approvalRuleIds = getCombinedValidApplyRuleIds(userId, dsName);

            // The "ruleIds" entry is placed by getCombinedPermissionInfoByDsName from the JSON
            // column, not read directly from the database row.
            List<String> lstRuleIds = (List<String>) dsCombinedPermission.get("ruleIds");
            for (String groupRuleId : lstRuleIds) {
                if (!approvalRuleIds.contains(groupRuleId)) {
                    realRuleIds.add(groupRuleId);
                }
            }
        }
        return realRuleIds;
    }

    /**
     * Moves the caller's own application to UNDER_REVIEW. This is allowed only from WAIT_SUBMIT,
     * REJECTED or REVOKE; otherwise it throws with the current status.
     */
    @Override
    public void submitApply(String applyId) throws Exception {
        SessionUser sessionUser = getSessionUserAndCheck();

        String userName = sessionUser.getUserName();
        int userId = sessionUser.getUserId();
        long time = System.currentTimeMillis();

        ApplyPermission applyPermission = applyPermissionMapper.selectByPrimaryKey(applyId);
        if (applyPermission == null) {
            throw new Exception("Application doesn't exist: " + applyId);
        }

        if (userId != applyPermission.getApplyUserId()) {
            throw new Exception("The application does not belong to the current user");
        }

        Integer oldStatus = applyPermission.getStatus();
        // getStatus returns a primitive, so oldStatus is unboxed for each comparison.
        if (!(ApplyStatusEnum.WAIT_SUBMIT.getStatus() == oldStatus
                || ApplyStatusEnum.REJECTED.getStatus() == oldStatus
                || ApplyStatusEnum.REVOKE.getStatus() == oldStatus)) {
            throw new Exception("Can't submit application in current status:" + oldStatus);
        }

        applyPermission.setStatus(ApplyStatusEnum.UNDER_REVIEW.getStatus());
        applyPermission.setUpdateBy(userName);
        applyPermission.setUpdateTime(time);
        // The status read above is passed to the mapper along with the new values. Zero updated
        // rows is reported as a failure, and the caller is asked to retry.
        int count = applyPermissionMapper.updateApplyStatus(applyPermission, oldStatus);
        if (count <= 0) {
            throw new Exception("Execution failed, please try again");
        }
    }

    /**
     * Edits the header fields and the rule set of the caller's own application while keeping its
     * status. Editable states are the same ones submitApply accepts.
     */
    @Override
    public void updateApply(ApplyPermissionRequest request) throws Exception {
        SessionUser sessionUser = getSessionUserAndCheck();
        String userName = sessionUser.getUserName();
        int userId = sessionUser.getUserId();
        long time = System.currentTimeMillis();
        String applyId = request.getApplyId();

        ApplyPermission applyPermission = applyPermissionMapper.selectByPrimaryKey(applyId);
        if (applyPermission == null) {
            throw new Exception("Application doesn't exist: " + applyId);
        }

        if (userId != applyPermission.getApplyUserId()) {
            throw new Exception("The application does not belong to the current user");
        }

        Integer oldStatus = applyPermission.getStatus();
        if (!(ApplyStatusEnum.WAIT_SUBMIT.getStatus() == oldStatus
                || ApplyStatusEnum.REJECTED.getStatus() == oldStatus
                || ApplyStatusEnum.REVOKE.getStatus() == oldStatus)) {
            throw new Exception("Can't update application in current status:" + oldStatus);
        }

        applyPermission.setApplyId(applyId);
        applyPermission.setDsName(request.getDsName());
        applyPermission.setPermissionType(request.getPermissionType());
        applyPermission.setComment(request.getComment());
        applyPermission.setValidTimeStart(request.getValidTimeStart());
        applyPermission.setValidTimeEnd(request.getValidTimeEnd());
        applyPermission.setValidTimes(request.getValidTimes());

        applyPermission.setUpdateTime(time);
        applyPermission.setUpdateBy(userName);

        // The request ids are first filtered against rules the user already owns, then compared
        // with this application's existing relations.
        List<String> requestRuleIds = removePossessedRule(request.getRuleIds(), userId, request.getDsName());
        List<ApplyRuleRelation> applyRuleRelationList = applyRuleRelationMapper.selectByApplyIds(Collections.singletonList(applyId));
        List<String> deleteRelationIds = new ArrayList<>();
        for (ApplyRuleRelation applyRuleRelation : applyRuleRelationList) {
            // A kept rule is removed from the request list so it is not inserted again;
            // List.remove drops only one occurrence. Example: existing {A, B} and request [B, C]
            // delete A's relation, keep B's, and insert C.
            if (requestRuleIds.contains(applyRuleRelation.getRuleId())) {
                //需要操作的权限列表中已有
                requestRuleIds.remove(applyRuleRelation.getRuleId());
            } else {
                deleteRelationIds.add(applyRuleRelation.getRelationId());
            }
        }
        List<ApplyRuleRelation> newApplyRuleRelationList = buildApplyRuleRelationList(requestRuleIds, userName, time, applyId);

        // The header is updated before any relation changes, so a zero count throws before the
        // relations are touched.
        int count = applyPermissionMapper.updateByPrimaryKey(applyPermission, oldStatus);
        if (count <= 0) {
            throw new Exception("Execution failed, please try again");
        }
        if (CollectionUtils.isNotEmpty(deleteRelationIds)) {
            applyRuleRelationMapper.batchDeleteByIds(deleteRelationIds);
        }

        if (CollectionUtils.isNotEmpty(newApplyRuleRelationList)) {
            applyRuleRelationMapper.batchInsert(newApplyRuleRelationList);
        }
    }

    /**
     * Combines updateApply and submitApply. It rewrites the fields and the rule set the same way
     * and also sets UNDER_REVIEW, starting from WAIT_SUBMIT, REJECTED or REVOKE.
     */
    @Override
    public void updateAndSubmitApply(ApplyPermissionRequest request) throws Exception {
        SessionUser sessionUser = getSessionUserAndCheck();
        String userName = sessionUser.getUserName();
        int userId = sessionUser.getUserId();
        long time = System.currentTimeMillis();
        String applyId = request.getApplyId();

        ApplyPermission applyPermission = applyPermissionMapper.selectByPrimaryKey(applyId);
        if (applyPermission == null) {
            throw new Exception("Application doesn't exist: " + applyId);
        }

        if (userId != applyPermission.getApplyUserId()) {
            throw new Exception("The application does not belong to the current user");
        }

        Integer oldStatus = applyPermission.getStatus();
        if (!(ApplyStatusEnum.WAIT_SUBMIT.getStatus() == oldStatus
                || ApplyStatusEnum.REJECTED.getStatus() == oldStatus
                || ApplyStatusEnum.REVOKE.getStatus() == oldStatus)) {
            throw new Exception("Can't submit application in current status:" + oldStatus);
        }

        applyPermission.setStatus(ApplyStatusEnum.UNDER_REVIEW.getStatus());
        applyPermission.setApplyId(applyId);
        applyPermission.setDsName(request.getDsName());
        applyPermission.setPermissionType(request.getPermissionType());

        applyPermission.setComment(request.getComment());
        applyPermission.setValidTimeStart(request.getValidTimeStart());
        applyPermission.setValidTimeEnd(request.getValidTimeEnd());
        applyPermission.setValidTimes(request.getValidTimes());

        applyPermission.setUpdateTime(time);
        applyPermission.setUpdateBy(userName);


        List<String> requestRuleIds = removePossessedRule(request.getRuleIds(), userId, request.getDsName());
        List<ApplyRuleRelation> applyRuleRelationList = applyRuleRelationMapper.selectByApplyIds(Collections.singletonList(applyId));
        List<String> deleteRelationIds = new ArrayList<>();
        // The same keep, delete and insert split as in updateApply: relations whose rule is still
        // requested survive, and the rest are deleted by relation id.
        for (ApplyRuleRelation applyRuleRelation : applyRuleRelationList) {
            if (requestRuleIds.contains(applyRuleRelation.getRuleId())) {
                //需要操作的权限列表中已有
                requestRuleIds.remove(applyRuleRelation.getRuleId());
            } else {
                deleteRelationIds.add(applyRuleRelation.getRelationId());
            }
        }
        List<ApplyRuleRelation> newApplyRuleRelationList = buildApplyRuleRelationList(requestRuleIds, userName, time, applyId);

        int count = applyPermissionMapper.updateByPrimaryKey(applyPermission, oldStatus);
        if (count <= 0) {
            throw new Exception("Execution failed, please try again");
        }
        if (CollectionUtils.isNotEmpty(deleteRelationIds)) {
            applyRuleRelationMapper.batchDeleteByIds(deleteRelationIds);
        }
        if (CollectionUtils.isNotEmpty(newApplyRuleRelationList)) {
            applyRuleRelationMapper.batchInsert(newApplyRuleRelationList);
        }
    }

    /**
     * With operateType "revoke", the application moves UNDER_REVIEW to REVOKE. Any other value
     * closes it, moving REVOKE or WAIT_SUBMIT to CLOSE. Only the applicant may do either.
     */
    @Override
    public void revokeCloseApply(String applyId, String operateType) throws Exception {
        SessionUser sessionUser = getSessionUserAndCheck();

        String userName = sessionUser.getUserName();
        int userId = sessionUser.getUserId();
        long time = System.currentTimeMillis();

        ApplyPermission applyPermission = applyPermissionMapper.selectByPrimaryKey(applyId);
        if (applyPermission == null) {
            throw new Exception("Application doesn't exist: " + applyId);
        }

        if (userId != applyPermission.getApplyUserId()) {
            throw new Exception("The application does not belong to the current user");
        }

        Integer oldStatus = applyPermission.getStatus();
        int newStatus;
        // Each branch fixes the target status before validating the source status. A disallowed
        // transition throws before anything is written.
        if ("revoke".equals(operateType)) {
            newStatus = ApplyStatusEnum.REVOKE.getStatus();
            if (ApplyStatusEnum.UNDER_REVIEW.getStatus() != oldStatus) {
                throw new Exception("Can't submit application in current status:" + oldStatus);
            }
        } else {
            newStatus = ApplyStatusEnum.CLOSE.getStatus();
            if (ApplyStatusEnum.REVOKE.getStatus() != oldStatus
                    && ApplyStatusEnum.WAIT_SUBMIT.getStatus() != oldStatus) {
                throw new Exception("Can't submit application in current status:" + oldStatus);
            }
        }
        applyPermission.setStatus(newStatus);
        applyPermission.setUpdateBy(userName);
        applyPermission.setUpdateTime(time);
        int count = applyPermissionMapper.updateApplyStatus(applyPermission, oldStatus);
        if (count <= 0) {
            throw new Exception("Execution failed, please try again");
        }
    }

    /**
     * Every user-facing method calls this first. It throws a USER_ERROR-formatted exception when
     * SessionContainer holds no user.
     */
    private SessionUser getSessionUserAndCheck() throws Exception {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
        }
        return sessionUser;
    }

    /**
     * Returns one page of the session user's applications. Rule ids are attached, but the rule
     * details are left empty.
     */
    @Override
    public Paged<ApplyDto> queryUserApplyList(Query<QueryUserApplyListRequest> request) throws Exception {

        SessionUser sessionUser = getSessionUserAndCheck();
        int userId = sessionUser.getUserId();
        Paged<ApplyDto> pageResult = new Paged<>();
        pageResult.setCurPage(request.getCurPage());
        pageResult.setPageSize(request.getPageSize());
        List<ApplyDto> applyDtoList = new ArrayList<>();

        // The count query runs first, and a zero total returns an empty page without loading rows.
        int total = applyPermissionMapper.selectApplyListCount(request, userId);
        if (total == 0) {
            pageResult.setList(applyDtoList);
            pageResult.setTotal(total);
            return pageResult;
        }

        List<ApplyPermission> applyPermissions = applyPermissionMapper.selectApplyListPage(request, userId);

        // The relations and the data source types for the whole page are fetched with one query
        // each, not once per row.
        List<String> applyIds = applyPermissions.stream().map(x -> x.getApplyId()).distinct().collect(Collectors.toList());
        List<ApplyRuleRelation> relationList = applyRuleRelationMapper.selectByApplyIds(applyIds);
        Map<String, List<String>> applyRuleIdListMap = relationList.stream().collect(Collectors.groupingBy(
                x -> x.getApplyId(), Collectors.mapping(x -> x.getRuleId(), Collectors.toList())
        ));

        List<String> dsNames = applyPermissions.stream().map(ApplyPermission::getDsName).distinct().collect(Collectors.toList());
        Map<String, DsInfoDto> dsNameTypeMap = getDsInfoMap(dsNames);

        for (ApplyPermission applyPermission : applyPermissions) {
            String applyId = applyPermission.getApplyId();
            // An application without relation rows gets null here rather than an empty list,
            // because the grouping map has no key for it.
            List<String> ruleIds = applyRuleIdListMap.get(applyId);
            ApplyDto applyDto = buildApplyDto(dsNameTypeMap, applyPermission, Collections.emptyList(), ruleIds);
            applyDtoList.add(applyDto);
        }
        pageResult.setList(applyDtoList);
        pageResult.setTotal(total);

        return pageResult;
    }

    /**
     * The database type stays unset when the data source name is missing from the map. The
     * response comment comes from eVarchar1, where operateApproval stores the rejection comment.
     */
    private ApplyDto buildApplyDto(Map<String, DsInfoDto> dsNameTypeMap, ApplyPermission applyPermission, List<PermissionRuleDto> ruleDtoList, List<String> ruleIds) {
        ApplyDto applyDto = new ApplyDto();
        applyDto.setApplyId(applyPermission.getApplyId());
        applyDto.setDsName(applyPermission.getDsName());
        DsInfoDto dsInfoDto = dsNameTypeMap.get(applyPermission.getDsName());
        if (dsInfoDto != null) {
            applyDto.setDbType(dsInfoDto.getDbType());
        }
        applyDto.setApplyUserId(applyPermission.getApplyUserId());
        applyDto.setApplyUserName(applyPermission.getApplyUserName());
        applyDto.setPermissionType(applyPermission.getPermissionType());
        applyDto.setRuleIds(ruleIds);
        applyDto.setRules(ruleDtoList);
        applyDto.setStatus(applyPermission.getStatus());
        applyDto.setComment(applyPermission.getComment());
        applyDto.setValidTimeStart(applyPermission.getValidTimeStart());
        applyDto.setValidTimeEnd(applyPermission.getValidTimeEnd());
        applyDto.setValidTimes(applyPermission.getValidTimes());
        applyDto.setCreateTime(applyPermission.getCreateTime());
        applyDto.setCreateBy(applyPermission.getCreateBy());
        applyDto.setUpdateTime(applyPermission.getUpdateTime());
        applyDto.setUpdateBy(applyPermission.getUpdateBy());
        applyDto.setResponseComment(applyPermission.getEVarchar1());
        return applyDto;
    }

    /**
     * Returns null for an unknown id instead of throwing. It throws when the application belongs
     * to another user.
     */
    @Override
    public ApplyDto queryUserApplyDetail(String applyId) throws Exception {
        SessionUser sessionUser = getSessionUserAndCheck();
        int userId = sessionUser.getUserId();

        ApplyPermission applyPermission = applyPermissionMapper.selectByPrimaryKey(applyId);
        if (applyPermission == null) {
            return null;
        }
        if (userId != applyPermission.getApplyUserId()) {
            throw new Exception("The application does not belong to the current user");
        }

        return getDetailApplyDto(applyPermission);
    }

    /**
     * Builds the full view of one application. System rules come from SystemPermissionRuleEnum by
     * id, and custom rules are loaded from the table by the same id list. Only the custom rule
     * DTOs get callTimes and valid copied from their relation.
     */
    private ApplyDto getDetailApplyDto(ApplyPermission applyPermission) {
        Map<String, DsInfoDto> dsInfoMap = getDsInfoMap(Collections.singletonList(applyPermission.getDsName()));

        List<ApplyRuleRelation> relationList = applyRuleRelationMapper.selectByApplyIds(Collections.singletonList(applyPermission.getApplyId()));
        List<String> ruleIds = relationList.stream().map(x -> x.getRuleId()).distinct().collect(Collectors.toList());
        // If one application has two relations for the same rule, the first relation supplies the
        // call count and validity shown.
        Map<String, ApplyRuleRelation> ruleIdMap = relationList.stream().collect(Collectors.toMap(
                x -> x.getRuleId(), x -> x, (k1, k2) -> k1
        ));

        List<PermissionRuleDto> ruleDtoList = SystemPermissionRuleEnum.getRuleDtoListByIds(ruleIds);
        // When the application has no rule ids, the custom-rule query is skipped and only the enum
        // lookup result is used.
        if (CollectionUtils.isNotEmpty(ruleIds)) {
            List<PermissionCustomRule> permissionCustomRuleList = permissionCustomRuleMapper.selectByIds(ruleIds);
            for (PermissionCustomRule permissionCustomRule : permissionCustomRuleList) {
                PermissionRuleDto permissionRuleDto = new PermissionRuleDto();
                permissionRuleDto.setRuleId(permissionCustomRule.getRuleId());
                permissionRuleDto.setRuleName(permissionCustomRule.getRuleName());
                permissionRuleDto.setRiskLevel(permissionCustomRule.getRiskLevel());
                permissionRuleDto.setValidTimeStart(permissionCustomRule.getValidTimeStart());
                permissionRuleDto.setValidTimeEnd(permissionCustomRule.getValidTimeEnd());
                permissionRuleDto.setValidTimes(permissionCustomRule.getValidTimes());
                ApplyRuleRelation applyRuleRelation = ruleIdMap.get(permissionCustomRule.getRuleId());
                if (applyRuleRelation != null) {
                    permissionRuleDto.setCallTimes(applyRuleRelation.getCallTimes());
                    permissionRuleDto.setValid(applyRuleRelation.getValid());
                }

                // The stored ruleDetail is a JSON array parsed into RuleDetailDto objects, the
                // same format checkRuleMatch evaluates.
                permissionRuleDto.setRuleDetail(JSONObject.parseArray(permissionCustomRule.getRuleDetail(), RuleDetailDto.class));
                permissionRuleDto.setComment(permissionCustomRule.getComment());
                ruleDtoList.add(permissionRuleDto);
            }
        }

        return buildApplyDto(dsInfoMap, applyPermission, ruleDtoList, ruleIds);
    }

    /**
     * Pages applications for approvers. It passes null where queryUserApplyList passes the session
     * user id, does not read the session, and returns raw rows without rule data.
     */
    @Override
    public Paged<ApplyPermission> queryUserApprovalList(Query<QueryUserApplyListRequest> request) throws Exception {
        Paged<ApplyPermission> pageResult = new Paged<>();
        pageResult.setCurPage(request.getCurPage());
        pageResult.setPageSize(request.getPageSize());

        int totalSize = applyPermissionMapper.selectApplyListCount(request, null);
        if (totalSize == 0) {
            pageResult.setList(new ArrayList<>());
            pageResult.setTotal(0);
            return pageResult;
        }

        List<ApplyPermission> applyPermissionList = applyPermissionMapper.selectApplyListPage(request, null);

        pageResult.setList(applyPermissionList);
        pageResult.setTotal(totalSize);

        return pageResult;
    }

    /**
     * Loads one application by id and builds its detail view. Unlike queryUserApplyDetail, it does
     * not compare the owner with the caller.
     */
    @Override
    public ApplyDto queryUserApprovalDetail(String applyId) throws Exception {
        ApplyPermission applyPermission = applyPermissionMapper.selectByPrimaryKey(applyId);
        return getDetailApplyDto(applyPermission);
    }

    /**
     * Approves or rejects an application that is UNDER_REVIEW. operateType "approve" approves, and
     * any other value rejects. It runs in a Spring transaction, so the status update and any
     * relation invalidation done while computing real rule ids belong to one unit of work.
     */
    @Override
    @Transactional
    public void operateApproval(OperateApprovalRequest request) throws Exception {
        SessionUser sessionUser = getSessionUserAndCheck();
        String userName = sessionUser.getUserName();
        boolean isApprove = "approve".equals(request.getOperateType());

        ApplyPermission applyPermission = applyPermissionMapper.selectByPrimaryKey(request.getApplyId());
        if (applyPermission == null) {
            throw new Exception("Application doesn't exist");
        }

        int applyNewStatus;
        if (isApprove) {
            ApplyDto detailApplyDto = getDetailApplyDto(applyPermission);
            Integer applyUserId = detailApplyDto.getApplyUserId();
            String dsName = detailApplyDto.getDsName();

            List<PermissionRuleDto> needApproveRules = detailApplyDto.getRules();
            // Approval is only meaningful for rules that are still blocked, so each requested rule
            // is checked against the user's currently blocked set.
            List<String> lstRealRuleIds = getRealPermissionRuleIds(applyUserId, dsName);
            List<String> ruleNames = new ArrayList<>();
            // Example: the application asks for [C2, S1] while only [S1] is still blocked, so C2's
            // name is collected and approval is refused, prompting the approver to reject instead.
            for (int i = 0; i < needApproveRules.size(); i++) {
                PermissionRuleDto approveRule = needApproveRules.get(i);
                String ruleId = approveRule.getRuleId();
                String ruleName = approveRule.getRuleName();
                if (!lstRealRuleIds.contains(ruleId)) {
                    ruleNames.add(ruleName);
                }
            }
            if (ruleNames.size() > 0) {
                throw new Exception("Rules has had permission, please reject, rule names: " + ruleNames.toString());
            }

            applyNewStatus = ApplyStatusEnum.APPROVED.getStatus();
        } else {
            applyNewStatus = ApplyStatusEnum.REJECTED.getStatus();
            // The rejection comment goes into the generic eVarchar1 column, which buildApplyDto
            // exposes as responseComment.
            applyPermission.setEVarchar1(request.getComment());
        }

        // The status check comes after the approve-path computation, so approving an application
        // in the wrong state may still have run the rule lookups before throwing.
        int oldApplyStatus = applyPermission.getStatus();
        if (ApplyStatusEnum.UNDER_REVIEW.getStatus() != oldApplyStatus) {
            throw new Exception("Can't operate application in current status:" + oldApplyStatus);
        }

        long time = System.currentTimeMillis();

        applyPermission.setStatus(applyNewStatus);
        applyPermission.setUpdateTime(time);
        applyPermission.setUpdateBy(userName);
        int count = applyPermissionMapper.updateApplyStatus(applyPermission, oldApplyStatus);
        if (count <= 0) {
            throw new Exception("Execution failed, please try again");
        }
    }

    /**
     * Guards import, export and test-data generation on dsName for the session user. It returns
     * normally when the operation is permitted and throws otherwise.
     */
    @Override
    public void checkImportAndExportPermission(String dsName, SystemPermissionRuleEnum systemPermissionRuleEnum) throws Exception {

        //只支持导出、导入和生成测试数据
        if (systemPermissionRuleEnum != SystemPermissionRuleEnum.EXPORT
                && systemPermissionRuleEnum != SystemPermissionRuleEnum.IMPORT
                && systemPermissionRuleEnum != SystemPermissionRuleEnum.GENERATE_TEST_DATA
        ) {
            throw new Exception("Unsupported rule type");
        }

        // The rule-type check above runs before this bypass, so an unsupported type throws even
        // for an administrator.
        if (userService.isAdmin() || !systemConfigService.isPremiumVersion()) {
            //如果是管理员或管理员关闭安全管控功能则不进行校验
            return;
        }
        checkOperationRiskControl(dsName, systemPermissionRuleEnum);
    }


    /**
     * Applies the merged group permission to a non-SQL operation. Type 1 (read-only) refuses it,
     * type 2 allows it, and type 3 requires a valid approval only when the group forbids the
     * system rule with this operation's id.
     */
    private void checkOperationRiskControl(String dsName, SystemPermissionRuleEnum systemPermissionRuleEnum) throws Exception {
        SessionUser sessionUser = getSessionUserAndCheck();
        int userId = sessionUser.getUserId();

        /**
         * 合并用户所属的组中该数据源的权限，得到最终的权限类型
         */
        Map dsCombinedPermission = getCombinedPermissionInfoByDsName(userId, dsName);

        Integer newPermissionType = (Integer) dsCombinedPermission.get("permission_type");
        if (newPermissionType.equals(1)) {
            throw new PermissionException(MsgUtils.get("error.permission.denied.readonly"));
        } else if (newPermissionType.equals(2)) {
            /// 直接返回不限制
            return;
        } else if ((newPermissionType.equals(3)) ) {
            //得到组内禁止的规则id，遍历检测是否有有效的申请权限
            List<String> lstRuleIds = (List<String>) dsCombinedPermission.get("ruleIds");
            //得到数据源类型
            String dbType = dataSourceMapper.selectDbTypeByDsName(dsName);

            // Approved relations are loaded once and reused for every forbidden rule id checked
            // below.
            List<Map> lstApprovedPermission = applyPermissionMapper.selectPermissionWithRulesInfo(userId, dsName);
            //遍历所有规则，只检查系统规则
            for (int i=0; i<lstRuleIds.size(); i++) {
                String ruleId = lstRuleIds.get(i);
                // Only ids starting with "System" are resolved through the enum here. Custom rules
                // describe SQL and play no part in these operations.
                if (ruleId.startsWith("System")) {
                    SystemPermissionRuleEnum ruleEnum = SystemPermissionRuleEnum.getSystemPermissionRuleEnumById(ruleId);
                    String ruleName = ruleEnum.getName();
                    //校验当前操作是否对应组规则定义内的规则
                    boolean isMatchRule = systemPermissionRuleEnum.getId().equals(ruleId);

                    // A match consumes one call from each valid approval for that rule, or throws
                    // PermissionException when none is valid.
                    if (isMatchRule) {
                        checkRuleWhetherApproved(lstApprovedPermission, ruleId, ruleName);
                    }
                }
            }
            return;
        }
    }


    /**
     * Checks one SQL text against the caller's merged group permission for dsName. It returns
     * normally when the SQL may run and throws PermissionException otherwise. Blank SQL,
     * administrators and non-premium configurations skip all checks.
     */
    @Override
    public void checkSQLRiskControl(String sqlInput, String dsName) throws Exception {
        if (StringUtils.isBlank(sqlInput)) {
            return;
        }

        if (userService.isAdmin() || !systemConfigService.isPremiumVersion()) {
                //如果是管理员或管理员关闭安全管控功能则不进行校验
            return;
        }

        SessionUser sessionUser = getSessionUserAndCheck();
        int userId = sessionUser.getUserId();

        /**
         * 合并用户所属的组中该数据源的权限，得到最终的权限类型
         */
        Map dsCombinedPermission = getCombinedPermissionInfoByDsName(userId, dsName);

        Integer newPermissionType = (Integer) dsCombinedPermission.get("permission_type");

        // Whitespace runs collapse to single spaces and the text is lowercased, so "SELECT\n  *
        // FROM t" becomes "select * from t". The contain and prefix rules rely on this lowercasing
        // because they lowercase only the rule content.
        String formattedSql = sqlInput.replaceAll("\\s+", " ").trim().toLowerCase();

        // Under read-only permission, the only decision is whether SQLTypeCheck classifies the
        // statement as a select.
        if (newPermissionType.equals(1)) {
            //只读权限时只允许查询语句
            if (SQLTypeCheck.isSelectSQl(formattedSql)) {
                return;
            } else {
                throw new PermissionException(MsgUtils.get("error.permission.denied.readonly"));
            }
        } else if (newPermissionType.equals(2)) {
            /// 直接返回不限制
            return;
        } else if ((newPermissionType.equals(3)) ) {
            //得到组内禁止的规则id，遍历检测是否有有效的申请权限
            List<String> lstRuleIds = (List<String>) dsCombinedPermission.get("ruleIds");
            //得到数据源类型
            String dbType = dataSourceMapper.selectDbTypeByDsName(dsName);

            // Custom rules for this database type are loaded once. Forbidden custom ids are looked
            // up in this list by linear search.
            List<PermissionCustomRule> customRules = permissionCustomRuleMapper.selectByDbType(dbType);

            List<Map> lstApprovedPermission = applyPermissionMapper.selectPermissionWithRulesInfo(userId, dsName);
            //遍历所有规则，匹配到的规则需要有有效的申请权限
            for (int i=0; i<lstRuleIds.size(); i++) {
                String ruleId = lstRuleIds.get(i);
                // Ids without the "System" prefix are treated as custom rules.
                if (!ruleId.startsWith("System")) {
                    PermissionCustomRule customRule = null;
                    for (PermissionCustomRule customRuleItem : customRules) {
                        if (customRuleItem.getRuleId().equals(ruleId)) {
                            customRule = customRuleItem;
                            break;
                        }
                    }
                    // A forbidden custom id that is unknown for this database type, or has no
                    // detail, cannot match and is skipped.
                    if (customRule == null || StringUtils.isBlank(customRule.getRuleDetail())) {
                        continue;
                    }
                    String ruleName = customRule.getRuleName();
                    boolean isMatchRule = checkRuleMatch(dbType, formattedSql, customRule);
                    if (isMatchRule) {
                        checkRuleWhetherApproved(lstApprovedPermission, ruleId, ruleName);
                    }
                } else {
                    SystemPermissionRuleEnum ruleEnum = SystemPermissionRuleEnum.getSystemPermissionRuleEnumById(ruleId);
                    // System rules carry regexes per database type. A type without any regexes
                    // skips the rule instead of blocking it.
                    String[] regexes = ruleEnum.getRegexes(dbType);
                    if (regexes == null || regexes.length == 0) {
                        continue;
                    }

                    String ruleName = ruleEnum.getName();
                    // Matches if any parsed statement matches any one of the rule's regexes.
                    boolean isMatchRule = SQLMatchUtil.parseStatementsMatchAnyOne(dbType, formattedSql, Arrays.asList(regexes));
                    if (isMatchRule) {
                        checkRuleWhetherApproved(lstApprovedPermission, ruleId, ruleName);
                    }
                }

            }
            return;
        }
    }


    /**
     * Merges the rows of every group that grants the user access to dsName into one map. Its
     * "permission_type" is 1, 2 or 3, and for type 3 its "ruleIds" list holds the forbidden ids.
     * Throws when no group row exists. The first row returned by the mapper is the base, and its
     * map object is modified in place.
     */
    private Map getCombinedPermissionInfoByDsName(int userId, String dsName) throws Exception {
        //根据用户ID和数据源得到所有的所属权限组的权限
        List<Map> lstGroupPermissions = applyPermissionMapper.selectPermissionFromGroupByDsName(userId, dsName);
        if (lstGroupPermissions == null || lstGroupPermissions.size() == 0) {
            throw new Exception("No datasource find in permission group, please contact administrator to check system table.");
        }
        Map dsCombinedPermission = lstGroupPermissions.get(0);
        Integer firstPermissionType = (Integer) dsCombinedPermission.get("permission_type");
        // A null JSON column parses to an empty list, so "ruleIds" is always present on the first
        // row.
        List<String> lstFirstRuleIds = parseRulesStringToList((String) dsCombinedPermission.get("permission_rule_ids"));
        if (lstFirstRuleIds != null) {
            dsCombinedPermission.put("ruleIds", lstFirstRuleIds);
        }
        // When the first row is type 2 (unrestricted), it wins outright and the remaining rows are
        // ignored.
        if (!firstPermissionType.equals(2)) {
            for (int i=1; i<lstGroupPermissions.size(); i++) {
                Map permissionItem = lstGroupPermissions.get(i);
                Integer permissionType = (Integer) permissionItem.get("permission_type");
                // A type 1 row adds nothing to the merge. A type 2 row returns immediately as the
                // result; that row has no "ruleIds" entry, but callers read it only for type 3.
                if (permissionType.equals(1)) {
                    continue;
                } else if (permissionType.equals(2)) {
                    dsCombinedPermission = permissionItem;
                    return dsCombinedPermission;
                } else if (permissionType.equals(3)) {
                    // A type 3 row makes the result type 3 and keeps only the rules forbidden by
                    // every type 3 row seen so far. Example: [S1, C2, C3] merged with [C2, C4]
                    // leaves [C2].
                    dsCombinedPermission.put("permission_type", 3);
                    List<String> lstOldRuleIds = (List<String>) dsCombinedPermission.get("ruleIds");
                    List<String> lstNewRuleIds = parseRulesStringToList((String) permissionItem.get("permission_rule_ids"));
                    List<String> lstCurrentRuleIds = new ArrayList<>();
                    for (String ruleId : lstOldRuleIds) {
                        if (lstNewRuleIds.contains(ruleId)) {
                            lstCurrentRuleIds.add(ruleId);
                        }
                    }
                    dsCombinedPermission.put("ruleIds", lstCurrentRuleIds);
                }
            }
        }
        return dsCombinedPermission;
    }


    /**
     * Collects the rule ids of the user's approved relations on dsName that are currently valid by
     * count and time window. Each invalid one is persisted as valid = 0 by "System", one update
     * per row. Returns an empty list when nothing is approved.
     */
    private List<String> getCombinedValidApplyRuleIds(int userId, String dsName) throws Exception {


        List<String> combinedApproveRulesForDatasource = new ArrayList<>();

        List<Map> lstApprovedPermission = applyPermissionMapper.selectPermissionWithRulesInfo(userId, dsName);
        if (lstApprovedPermission != null && lstApprovedPermission.size()!=0) {
            for (int j=0; j<lstApprovedPermission.size(); j++) {
                Map approvalPermission = lstApprovedPermission.get(j);
                String approvalRuleId = (String) approvalPermission.get("rule_id");

                boolean isValidRule = checkApprovalRuleIdValid(approvalPermission);
                if (isValidRule) {
                    combinedApproveRulesForDatasource.add(approvalRuleId);
                } else {
                    ApplyRuleRelation applyRuleRelation = new ApplyRuleRelation();
                    String relationId = (String) approvalPermission.get("relation_id");
                    applyRuleRelation.setRelationId(relationId);
                    applyRuleRelation.setUpdateTime(System.currentTimeMillis());
                    applyRuleRelation.setUpdateBy("System");
                    applyRuleRelation.setValid(0);
                    applyRuleRelationMapper.batchUpdate(Collections.singletonList(applyRuleRelation));
                }
            }
            return combinedApproveRulesForDatasource;
        } else {
            return combinedApproveRulesForDatasource;
        }
    }


    /**
     * A relation is usable only when both its call-count limit and its time window allow it. The
     * map values must be Integer and Long, matching the casts.
     */
    private boolean checkApprovalRuleIdValid(Map approvalPermission) {
        Integer callTimes = (Integer) approvalPermission.get("call_times");
        Integer validTimes = (Integer) approvalPermission.get("valid_times");
        Long validTimeStart = (Long) approvalPermission.get("valid_time_start");
        Long validTimeEnd = (Long) approvalPermission.get("valid_time_end");

        boolean callTimesCheckValid = false;
        boolean timeBetweenCheckValid = false;

        // Either count left unset means no limit. Otherwise the count must stay below the limit:
        // limit 3 with 2 calls is valid, and with 3 calls it is not.
        if (validTimes == null) {
            //有效次数未设置则可用
            callTimesCheckValid = true;
        } else if (callTimes == null) {
            //调用次数未设置
            callTimesCheckValid = true;
        } else if (validTimes > callTimes) {
            callTimesCheckValid = true;
        }

        long timeNow = System.currentTimeMillis();
        // With only an end, now must be strictly before it. With only a start, now must be at or
        // after it. With neither, the window is open.
        if (validTimeStart == null) {
            //有效的开始如果是空，则使用当前作为开始
            if (validTimeEnd == null) {
                // 没有都设置则认为是可用
                timeBetweenCheckValid = true;
            } else {
                if (timeNow < validTimeEnd) {
                    timeBetweenCheckValid = true;
                }
            }

        } else {
            if (validTimeEnd == null) {
                if (timeNow >= validTimeStart) {
                    timeBetweenCheckValid = true;
                }
            } else {
                // With both bounds set, the window is inclusive at each end.
                if (timeNow <= validTimeEnd && timeNow >= validTimeStart) {
                    timeBetweenCheckValid = true;
                }
            }
        }

        if (callTimesCheckValid && timeBetweenCheckValid) {
            //可用
            return true;
        } else {
            //不可用
            return false;
        }
    }


    /**
     * Passes when at least one approved relation for ruleId is still valid, otherwise throws
     * PermissionException with the rule name appended to the localized message. Every matching
     * relation is written back: valid ones get valid = 1 and one more call, and invalid ones get
     * valid = 0.
     */
    private void checkRuleWhetherApproved(List<Map> lstApprovedPermission, String ruleId, String ruleName) throws Exception {

        boolean isApprovalRule = false;
        if (lstApprovedPermission != null && lstApprovedPermission.size()!=0) {
            for (int j=0; j<lstApprovedPermission.size(); j++) {
                Map approvalPermission = lstApprovedPermission.get(j);
                String approvalRuleId = (String) approvalPermission.get("rule_id");
                // Several approved applications can grant the same rule, and each valid one is
                // charged a call, not only the first.
                if (approvalRuleId.equals(ruleId)) {
                    boolean isValidRule = checkApprovalRuleIdValid(approvalPermission);

                    ApplyRuleRelation applyRuleRelation = new ApplyRuleRelation();
                    String relationId = (String) approvalPermission.get("relation_id");
                    applyRuleRelation.setRelationId(relationId);
                    applyRuleRelation.setUpdateTime(System.currentTimeMillis());
                    applyRuleRelation.setUpdateBy("System");

                    Integer callTimes = (Integer) approvalPermission.get("call_times");

                    if (isValidRule) {
                        isApprovalRule = true;
                        applyRuleRelation.setValid(1);
                        int newCallTimes = callTimes + 1;
                        applyRuleRelation.setCallTimes(newCallTimes);
                    } else {
                        applyRuleRelation.setValid(0);
                        applyRuleRelation.setCallTimes(callTimes);
                    }
                    applyRuleRelationMapper.batchUpdate(Collections.singletonList(applyRuleRelation));

                }
            }
            // The denial is raised after the loop, so the call-count and validity updates above
            // are already issued when the check fails.
            if (!isApprovalRule) {
                throw new PermissionException(MsgUtils.get("error.permission.denied") + ruleName);
            }
        } else {
            throw new PermissionException(MsgUtils.get("error.permission.denied") + ruleName);
        }
    }


    /**
     * Evaluates a custom rule's JSON detail list against the already lowercased SQL. All entries
     * must match, so a single failing entry returns false. An empty detail array matches any
     * non-blank SQL.
     */
    private boolean checkRuleMatch(String dbType, String sql , PermissionCustomRule customRule) {
        if (StringUtils.isBlank(sql) || StringUtils.isBlank(customRule.getRuleDetail())) {
            return false;
        }
        //一个规则内的多个内容为与关系，全部匹配才算匹配

        List<RuleDetailDto> ruleDetails = JSONObject.parseArray(customRule.getRuleDetail(), RuleDetailDto.class);
        for (RuleDetailDto ruleDetail : ruleDetails) {
            String ruleContent = ruleDetail.getRuleContent();
            if ("contain".equals(ruleDetail.getRuleType())) {
                // "contain" tests for a substring. Because the SQL is lowercased, the rule content
                // is lowercased too, making the test case-insensitive.
                if (!(sql.contains(ruleContent.toLowerCase()))) {
                    return false;
                }
            } else if ("prefix".equals(ruleDetail.getRuleType())) {
                // "prefix" tests the start of the normalized SQL, so leading whitespace in the
                // original has already been trimmed.
                if (!(sql.startsWith(ruleContent.toLowerCase()))) {
                    return false;
                }
            } else {
                //SQL，正则匹配
                if (!SQLMatchUtil.parseStatementsMatchAnyOne(dbType, sql, Collections.singletonList(ruleContent))) {
                    // IF not match
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Lists all system rules and all custom rules for the requested database type. Rules the group
     * forbids on this data source are tagged and labelled with the "permission.forbid" message.
     */
    @Override
    public List<PermissionRuleDto> queryGroupDsRule(QueryPermissionCustomRuleParam param) throws Exception {
        //需要返回选中角色的权限列表 + 没选中的权限列表
        String groupDsRuleIds = permissionGroupDsRefMapper.selectGroupDsRuleIds(param.getGroupId(), param.getDsName());
        List<String> forbiddenRuleIds = parseRulesStringToList(groupDsRuleIds);
        List<PermissionCustomRule> permissionCustomRules = permissionCustomRuleMapper.selectByDbType(param.getDbType());
        List<PermissionRuleDto> permissionRuleList = SystemPermissionRuleEnum.getAllRuleDtoList();

        return getPermissionRuleListDto(forbiddenRuleIds, permissionCustomRules, permissionRuleList, MsgUtils.get("permission.forbid"), true);
    }

    /**
     * 处理系统规则和自定义规则数据
     * @param selectedRuleIds
     * @param permissionCustomRules
     * @param permissionRuleList
     * @return
     */
    private List<PermissionRuleDto> getPermissionRuleListDto(List<String> selectedRuleIds,
                                                             List<PermissionCustomRule> permissionCustomRules,
                                                             List<PermissionRuleDto> permissionRuleList,
                                                             String operation, boolean tagLabel) {
        // Returns a fresh empty list only when both inputs are empty. Otherwise it tags and labels
        // the passed-in system list and appends the custom rules to it, returning that same list.
        if (CollectionUtils.isEmpty(permissionCustomRules) && CollectionUtils.isEmpty(permissionRuleList)) {
            return new ArrayList<>();
        }

        // tagLabel true tags selected ids, and false tags unselected ids. Example: selected [S1]
        // and system rules [S1, S2] tag S1 with true and S2 with false.
        for (PermissionRuleDto permissionRuleDto : permissionRuleList) {
            if (tagLabel) {
                if (selectedRuleIds.contains(permissionRuleDto.getRuleId())) {
                    permissionRuleDto.setTag(true);
                }
            } else {
                if (!selectedRuleIds.contains(permissionRuleDto.getRuleId())) {
                    permissionRuleDto.setTag(true);
                }
            }
            permissionRuleDto.setOperation(operation);
        }

        // Custom rules become new DTOs placed after the system rules, with their detail JSON
        // parsed into RuleDetailDto objects.
        for (PermissionCustomRule permissionCustomRule : permissionCustomRules) {
            String ruleId = permissionCustomRule.getRuleId();
            PermissionRuleDto permissionRuleDto = new PermissionRuleDto();
            permissionRuleDto.setRuleId(ruleId);
            permissionRuleDto.setRuleName(permissionCustomRule.getRuleName());
            permissionRuleDto.setRuleDetail(JSONObject.parseArray(permissionCustomRule.getRuleDetail(), RuleDetailDto.class));
            permissionRuleDto.setComment(permissionCustomRule.getComment());
            permissionRuleDto.setRiskLevel(permissionCustomRule.getRiskLevel());

            permissionRuleDto.setOperation(operation);
            if (tagLabel) {
                if (selectedRuleIds.contains(ruleId)) {
                    permissionRuleDto.setTag(true);
                }
            } else {
                if (!selectedRuleIds.contains(ruleId)) {
                    permissionRuleDto.setTag(true);
                }
            }

            permissionRuleList.add(permissionRuleDto);
        }
        return permissionRuleList;
    }

    /**
     * Parses a JSON array of strings with fastjson. A null input yields an empty list, so callers
     * can iterate without a null check.
     */
    private List<String> parseRulesStringToList(String permissionRuleIds) {
        List<String> idList = new ArrayList<>();
        if (permissionRuleIds != null) {
            idList = JSONObject.parseArray(permissionRuleIds, String.class);
        }
        return idList;
    }


}
