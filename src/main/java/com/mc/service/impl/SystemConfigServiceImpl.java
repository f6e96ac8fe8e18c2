/*
 * Stores and reads named system settings and permission rules, and copies some settings into
 * static ConfigHandler fields. updateSystemConfig first passes the incoming map to
 * checkIpListConfig, which validates the IP settings and may rewrite their values. It then sends
 * every entry to updateSystemConfigData to refresh the static field, and inserts or updates one
 * row per entry depending on whether that name already exists. The edition checks all compare the
 * string from YamlHandler.getProductVersion. Rule creation, update and deletion run in
 * transactions and keep a rule row and its database-type relation rows joined by ruleId.
 */
package com.mc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.common.ConfigHandler;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.common.FinalData;
import com.mc.common.YamlHandler;
import com.mc.dao.master.DbTypeRuleRelationMapper;
import com.mc.dao.master.PermissionCustomRuleMapper;
import com.mc.dao.master.SystemConfigMapper;
import com.mc.entity.DbTypeRuleRelation;
import com.mc.entity.PermissionCustomRule;
import com.mc.entity.QueryPermissionRuleParam;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.entity.dto.PermissionRuleDto;
import com.mc.entity.dto.RuleDetailDto;
import com.mc.entity.po.SystemConfig;
import com.mc.service.LicenseHandlerService;
import com.mc.service.SystemConfigService;
import com.mc.utils.DateUtils;
import com.mc.utils.IpUtils;
import com.mc.utils.MsgUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean; the settings methods also read and write static ConfigHandler fields that
 * other code sees.
 */
@Service
public class SystemConfigServiceImpl implements SystemConfigService {

    @Autowired(required = false)
    private SystemConfigMapper systemConfigMapper;

    @Lazy
    @Autowired
    private LicenseHandlerService licenseHandlerService;
    @Autowired
    private PermissionCustomRuleMapper permissionCustomRuleMapper;
    @Autowired
    private DbTypeRuleRelationMapper dbTypeRuleRelationMapper;

    @Override
    public String queryValueByName(String name) {
        return this.systemConfigMapper.queryValueByName(name);
    }

    /**
     * Delegates to the mapper's non-theme query, so the result is whatever queryAllNotTheme
     * returns and not every row in the table.
     */
    @Override
    public List<SystemConfig> queryAll() {
        return this.systemConfigMapper.queryAllNotTheme();
    }

    @Override
    public Map<String, Object> getStartConfiguration(List<String> lstNames) {
        // Rows are keyed by name, so if two rows share a name, the later row's value wins.
        Map<String, Object> mapReturnValue = new HashMap<>();
        List<SystemConfig> lstConfigs = this.systemConfigMapper.getConfigInformationByNames(lstNames);
        if (lstConfigs != null) {
            for (int i = 0; i < lstConfigs.size(); i++) {
                SystemConfig tempConfig = lstConfigs.get(i);
                mapReturnValue.put(tempConfig.getName(), tempConfig.getValue());
            }
        }
        // Put after the loop, so a stored setting named "platform" is always replaced by the
        // product version.
        mapReturnValue.put("platform", YamlHandler.getProductVersion());
        if (this.isNotPersonVersion()) {
            // Must run before DAYS_REMAIN is read on the next line, because the map takes that
            // static value as it is at that moment.
            this.licenseHandlerService.calculateRemainLicenseDays();
            mapReturnValue.put("daysRemain", ConfigHandler.DAYS_REMAIN);
        }
        return mapReturnValue;
    }

    @Override
    public void updateSystemConfig(Map<String, String> map, HttpServletRequest request) throws Exception {
        // Runs first because it can rewrite the white_list and black_list values in map, and the
        // rewritten JSON is what gets cached and stored below.
        checkIpListConfig(map, request);
        SessionUser sessionUser = SessionContainer.getSessionUser();
        String userName = sessionUser.getUserName();
        List<SystemConfig> lstSystemConfig = this.systemConfigMapper.queryAllNotTheme();
        List<SystemConfig> insertList = new ArrayList<>();
        List<SystemConfig> updateList = new ArrayList<>();
        List<String> lstNames = new ArrayList<>();
        // A key counts as existing only if it is among the names returned by queryAllNotTheme; any
        // other key is inserted as a new row.
        if (lstSystemConfig != null) {
            for (int i = 0; i < lstSystemConfig.size(); i++) {
                lstNames.add(lstSystemConfig.get(i).getName());
            }
        }
        // One timestamp pair is taken once and shared by every inserted and updated row in this
        // call.
        Long currentTime = DateUtils.nowInMillis();
        Date nowTime = DateUtils.getDate();
        int idKey = 0;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Runs before any database write, so ConfigHandler already holds the new values even
            // if a later insert or update throws.
            this.updateSystemConfigData(key, value);
            SystemConfig systemConfigData = new SystemConfig();
            if (lstNames.contains(key)) {
                systemConfigData.setName(key);
                systemConfigData.setValue(value);
                systemConfigData.setUpdateBy(userName);
                systemConfigData.setUpdateTime(currentTime);
                systemConfigData.setUpdateTimestamp(nowTime);
                updateList.add(systemConfigData);
            } else {
                // idKey counts only the inserted rows, so the first new row passes 0, the next 1,
                // and so on within this call.
                systemConfigData.setId(DataHandler.generateIntKey(idKey++));
                systemConfigData.setName(key);
                systemConfigData.setValue(value);
                systemConfigData.setCreateBy(userName);
                systemConfigData.setCreateTime(currentTime);
                systemConfigData.setCreateTimestamp(nowTime);
                insertList.add(systemConfigData);
            }
        }
        if (insertList.size() > 0) {
            this.systemConfigMapper.batchInsertData(insertList);
        }
        if (updateList.size() > 0) {
            for (SystemConfig systemConfig : updateList) {
                // Although the mapper method has "batch" in its name, it receives one row per
                // call, so n updated names cause n calls.
                this.systemConfigMapper.batchUpdateData(systemConfig);
            }
        }
    }

    /**
     * Names it does not recognise are ignored, and the database is not touched here. Numeric
     * settings that fail to parse fall back to fixed defaults instead of throwing.
     */
    @Override
    public void updateSystemConfigData(String name, String value) {
        // This check is separate from the else-if chain below, but a name can match at most one
        // branch anyway.
        if ("Query the amount of data".equals(name)) {
            try {
                // Parsed, then capped at FinalData.MAX_RETURN_SIZE; only the upper bound is
                // checked, so zero or negative numbers are kept. A value such as "abc" sets 10000.
                ConfigHandler.SQL_MAX_RETURN_SIZE = Integer.parseInt(value);
                if (ConfigHandler.SQL_MAX_RETURN_SIZE > FinalData.MAX_RETURN_SIZE) {
                    ConfigHandler.SQL_MAX_RETURN_SIZE = FinalData.MAX_RETURN_SIZE;
                }
            } catch (NumberFormatException e) {
                ConfigHandler.SQL_MAX_RETURN_SIZE = 10000;
            }
        }

        if ("Query the default amount of data".equals(name)) {
            try {
                // Same cap as the setting above, but a value that fails to parse falls back to
                // 1000 instead of 10000.
                ConfigHandler.SQL_DEFAULT_LIMIT_SIZE = Integer.parseInt(value);
                if (ConfigHandler.SQL_DEFAULT_LIMIT_SIZE > FinalData.MAX_RETURN_SIZE) {
                    ConfigHandler.SQL_DEFAULT_LIMIT_SIZE = FinalData.MAX_RETURN_SIZE;
                }
            } catch (NumberFormatException e) {
                ConfigHandler.SQL_DEFAULT_LIMIT_SIZE = 1000;
            }
        } else if ("Number of historical query data".equals(name)) {
            try {
                // This setting and the two page sizes below have no cap; any parsable int is kept,
                // and text that fails to parse gives 1000.
                ConfigHandler.HISTORY_SELECT_PAGE_SIZE = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                ConfigHandler.HISTORY_SELECT_PAGE_SIZE = 1000;
            }
        } else if ("Save the number of query data".equals(name)) {
            try {
                ConfigHandler.SAVE_SELECT_PAGE_SIZE = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                ConfigHandler.SAVE_SELECT_PAGE_SIZE = 1000;
            }
        } else if ("Number of historical exported data".equals(name)) {
            try {
                ConfigHandler.HISTORY_EXPORT_PAGE_SIZE = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                ConfigHandler.HISTORY_EXPORT_PAGE_SIZE = 1000;
            }
        } else if ("ip_permission_type".equals(name)) {
            try {
                // A null value throws on trim and is caught, so the type becomes "close".
                ConfigHandler.IP_PERMISSION_TYPE = value.trim();
            } catch (Exception e) {
                ConfigHandler.IP_PERMISSION_TYPE = "close";
            }
        } else if ("black_list".equals(name)) {
            try {
                // The value is a JSON array parsed into an insertion-ordered set; text that fails
                // to parse leaves an empty set.
                ConfigHandler.BLACK_LIST = JSON.parseObject(value, LinkedHashSet.class);
            } catch (Exception e) {
                ConfigHandler.BLACK_LIST = new LinkedHashSet<>();
            }
        } else if ("white_list".equals(name)) {
            try {
                ConfigHandler.WHITE_LIST = JSON.parseObject(value, LinkedHashSet.class);
            } catch (Exception e) {
                ConfigHandler.WHITE_LIST = new LinkedHashSet<>();
            }
        }
    }

    @Override
    public boolean isNotPersonVersion() {
        boolean isEnterpriseVersion = false;
        String productVersion = YamlHandler.getProductVersion();
        if (productVersion.equals("enterprise") ||
                productVersion.equals("premium")) {
            isEnterpriseVersion = true;
        }
        return isEnterpriseVersion;
    }

    @Override
    public boolean isEnterpriseVersion() {
        boolean isEnterpriseVersion = false;
        String productVersion = YamlHandler.getProductVersion();
        if (productVersion.equals("enterprise")) {
            isEnterpriseVersion = true;
        }
        return isEnterpriseVersion;
    }

    @Override
    public boolean isPremiumVersion() {
        boolean isEnterpriseVersion = false;
        String productVersion = YamlHandler.getProductVersion();
        if (productVersion.equals("premium")) {
            isEnterpriseVersion = true;
        }
        return isEnterpriseVersion;
    }

    @Override
    public boolean isPersonVersion() {
        boolean isPersonalVersion = false;
        String productVersion = YamlHandler.getProductVersion();
        if (productVersion.equals("person")) {
            isPersonalVersion = true;
        }
        return isPersonalVersion;
    }

    /**
     * Validates and normalises the IP settings in map in place, white list first, then permission
     * type, then black list. It throws IllegalArgumentException on the first bad address or type,
     * before anything is written. With an empty or null map it does nothing.
     */
    private void checkIpListConfig(Map<String, String> map, HttpServletRequest request) {
        if (MapUtils.isEmpty(map)) {
            return;
        }

        // First check the white list :
        LinkedHashSet<String> whiteSet;
        if (map.containsKey("white_list")) {
            String whiteList = map.get("white_list");
            // A blank white list means keep the current one: the cached set is written back into
            // map in place of the blank value.
            if (StringUtils.isBlank(whiteList)) {
                // whiteSet now refers to the static ConfigHandler.WHITE_LIST set itself, so the
                // add calls further down change the cached set directly.
                whiteSet = ConfigHandler.WHITE_LIST;
                map.put("white_list", JSON.toJSONString(whiteSet));
            } else {
                whiteSet = JSON.parseObject(whiteList, LinkedHashSet.class);
                for (String ip : whiteSet) {
                    if (!IpUtils.isValidIPv4(ip)) {
                        throw new IllegalArgumentException(MsgUtils.get("error.ip.invalid") + ":" + ip);
                    }
                }
                map.put("white_list", JSON.toJSONString(whiteSet));
            }
        } else {
            whiteSet = ConfigHandler.WHITE_LIST;
        }
        // Then check permission type
        String type;
        if (map.containsKey("ip_permission_type")) {
            type = map.get("ip_permission_type");
            // Switching to "white" without sending a white list adds the caller's address from
            // DataHandler.getIPAddr to the current set and stores that set.
            if ("white".equals(type) && !map.containsKey("white_list")) {
                whiteSet.add(DataHandler.getIPAddr(request));
                map.put("white_list", JSON.toJSONString(whiteSet));
            }
        } else {
            type = ConfigHandler.IP_PERMISSION_TYPE;
        }
        // Only "close", "white" and "black" are accepted. The type comes from map if present,
        // otherwise from the cached setting, and null is rejected as well.
        if (type == null || (!type.equals("close") && !type.equals("white") && !type.equals("black"))) {
            throw new IllegalArgumentException(MsgUtils.get("error.ip.permission.type") + ":" + type);
        }
        if ("white".equals(type)) {
            // A white type with an empty list gets the caller's address added, so an empty white
            // list is never written for this type.
            if (CollectionUtils.isEmpty(whiteSet)) {
                whiteSet.add(DataHandler.getIPAddr(request));
                map.put("white_list", JSON.toJSONString(whiteSet));
            }
        }
        // Last check the black list
        String blackList = map.get("black_list");
        // Unlike the white list, a blank black list that is present in map clears it: the value
        // becomes the JSON of an empty set, "[]". If the key is absent, map is left unchanged.
        if (StringUtils.isNotBlank(blackList)) {
            LinkedHashSet<String> blackSet = JSON.parseObject(blackList, LinkedHashSet.class);
            for (String ip : blackSet) {
                if (!IpUtils.isValidIPv4(ip)) {
                    throw new IllegalArgumentException(MsgUtils.get("error.ip.invalid") + ":" + ip);
                }
            }
            map.put("black_list", JSON.toJSONString(blackSet));
        } else if (map.containsKey("black_list")) {
            map.put("black_list", JSON.toJSONString(new LinkedHashSet<String>()));
        }
    }

    @Override
    @Transactional
    public String createPermissionRule(PermissionRuleDto permissionRuleDto) throws Exception {
        // Any existing rule with the same name blocks creation, regardless of who created it.
        List<PermissionCustomRule> permissionCustomRuleList = permissionCustomRuleMapper.selectByName(permissionRuleDto.getRuleName());
        if (CollectionUtils.isNotEmpty(permissionCustomRuleList)) {
            throw new IllegalArgumentException(MsgUtils.get("error.permission.rule.name.exist"));
        }
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            // Thrown before any insert, so nothing has been written when the session user is
            // missing.
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
        }
        String userName = sessionUser.getUserName();
        long time = System.currentTimeMillis();
        PermissionCustomRule permissionCustomRule = buildPermissionCustomRule(permissionRuleDto, userName, time);
        String ruleId = permissionCustomRule.getRuleId();
        // The relations take their ruleId from the id generated in buildPermissionCustomRule, so
        // the rule and its relations are joined before either is inserted.
        List<DbTypeRuleRelation> dbTypeRuleRelations = buildDbTypeRuleRelationList(permissionRuleDto.getDbTypeList(), ruleId,
                userName, time);
        permissionCustomRuleMapper.insert(permissionCustomRule);
        dbTypeRuleRelationMapper.batchInsert(dbTypeRuleRelations);
        return ruleId;
    }

    @Override
    @Transactional
    public void updatePermissionRule(PermissionRuleDto permissionRuleDto) throws Exception {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
        }
        String userName = sessionUser.getUserName();
        long time = System.currentTimeMillis();

        // check whether the rule name is already used by another rule
        List<PermissionCustomRule> permissionCustomRuleList = permissionCustomRuleMapper.selectByName(permissionRuleDto.getRuleName());
        if (CollectionUtils.isNotEmpty(permissionCustomRuleList)) {
            String id = permissionCustomRuleList.get(0).getRuleId();

            if (!Objects.equals(id, permissionRuleDto.getRuleId())) {
                throw new IllegalArgumentException(MsgUtils.get("error.permission.rule.name.exist"));
            }
        }

        // The stored row is loaded and its editable fields are overwritten, so createTime and
        // createBy stay as they were.
        PermissionCustomRule permissionCustomRule = permissionCustomRuleMapper.selectByPrimaryKey(permissionRuleDto.getRuleId());
        if (permissionCustomRule == null) {
            throw new Exception("Rule doesn't exist");
        }
        permissionCustomRule.setRuleName(permissionRuleDto.getRuleName());
        permissionCustomRule.setRuleDetail(JSONObject.toJSONString(permissionRuleDto.getRuleDetail()));
        permissionCustomRule.setComment(permissionRuleDto.getComment());
        permissionCustomRule.setRiskLevel(permissionRuleDto.getRiskLevel());
        permissionCustomRule.setValidTimeStart(permissionRuleDto.getValidTimeStart());
        permissionCustomRule.setValidTimeEnd(permissionRuleDto.getValidTimeEnd());
        permissionCustomRule.setValidTimes(permissionRuleDto.getValidTimes());
        permissionCustomRule.setUpdateTime(time);
        permissionCustomRule.setUpdateBy(userName);

        // find relation table
        List<String> dbTypeList = permissionRuleDto.getDbTypeList();
        List<DbTypeRuleRelation> dbTypeRuleRelations = dbTypeRuleRelationMapper.selectByRuleIds(Collections.singletonList(permissionRuleDto.getRuleId()));
        List<String> deleteRelationIdList = new ArrayList<>();
        List<String> dbTypes = new ArrayList<>();
        for (DbTypeRuleRelation dbTypeRuleRelation : dbTypeRuleRelations) {
            dbTypes.add(dbTypeRuleRelation.getDbType());
            // Stored relations whose db type is no longer requested are marked for deletion; types
            // that stay keep their rows and relation ids.
            if (!dbTypeList.contains(dbTypeRuleRelation.getDbType())) {
                deleteRelationIdList.add(dbTypeRuleRelation.getRelationId());
            }
        }
        // Edits the DTO's own list in place, which must therefore be mutable. What is left is only
        // the new types. For example, stored [mysql, oracle] and requested [oracle, pg] leave [pg]
        // to insert and mark the mysql relation for deletion.
        dbTypeList.removeAll(dbTypes);
        List<DbTypeRuleRelation> insertList = buildDbTypeRuleRelationList(dbTypeList, permissionRuleDto.getRuleId(),
                userName, time);
        permissionCustomRuleMapper.updateByPrimaryKey(permissionCustomRule);
        if (CollectionUtils.isNotEmpty(insertList)) {
            dbTypeRuleRelationMapper.batchInsert(insertList);
        }
        if (CollectionUtils.isNotEmpty(deleteRelationIdList)) {
            dbTypeRuleRelationMapper.batchDeleteByIds(deleteRelationIdList);
        }
    }

    /**
     * Builds a new rule with a fresh id from DataHandler.generateStringKey("Rule"). The create and
     * update stamps use the same user and time, and ruleDetail is stored as a JSON string.
     */
    private PermissionCustomRule buildPermissionCustomRule(PermissionRuleDto permissionRuleDto, String userName,
                                                           long time) throws Exception {
        PermissionCustomRule permissionCustomRule = new PermissionCustomRule();
        permissionCustomRule.setRuleId(DataHandler.generateStringKey("Rule"));
        permissionCustomRule.setRuleName(permissionRuleDto.getRuleName());
        permissionCustomRule.setRuleDetail(JSONObject.toJSONString(permissionRuleDto.getRuleDetail()));
        permissionCustomRule.setComment(permissionRuleDto.getComment());
        permissionCustomRule.setRiskLevel(permissionRuleDto.getRiskLevel());
        permissionCustomRule.setValidTimeStart(permissionRuleDto.getValidTimeStart());
        permissionCustomRule.setValidTimeEnd(permissionRuleDto.getValidTimeEnd());
        permissionCustomRule.setValidTimes(permissionRuleDto.getValidTimes());
        permissionCustomRule.setCreateTime(time);
        permissionCustomRule.setCreateBy(userName);
        permissionCustomRule.setUpdateTime(time);
        permissionCustomRule.setUpdateBy(userName);
        return permissionCustomRule;
    }

    /**
     * Makes one relation per entry, with a relation id from generateStringKey(dbType). A null or
     * empty list gives an empty list, and a repeated type gives one relation for each occurrence.
     */
    private List<DbTypeRuleRelation> buildDbTypeRuleRelationList(List<String> dbTypeList, String ruleId, String userName,
                                                                 long time) throws Exception {
        List<DbTypeRuleRelation> list = new ArrayList<>();
        if (CollectionUtils.isEmpty(dbTypeList)) {
            return list;
        }
        for (String dbType : dbTypeList) {
            DbTypeRuleRelation dbTypeRuleRelation = new DbTypeRuleRelation();
            dbTypeRuleRelation.setRelationId(DataHandler.generateStringKey(dbType));
            dbTypeRuleRelation.setRuleId(ruleId);
            dbTypeRuleRelation.setDbType(dbType);
            dbTypeRuleRelation.setCreateTime(time);
            dbTypeRuleRelation.setCreateBy(userName);
            dbTypeRuleRelation.setUpdateTime(time);
            dbTypeRuleRelation.setUpdateBy(userName);
            list.add(dbTypeRuleRelation);
        }
        return list;
    }

    @Override
    @Transactional
    public void deletePermissionRule(List<String> ids) throws Exception {
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        // Relation ids are collected before the rules are deleted, since they are looked up by the
        // rule ids being removed.
        List<DbTypeRuleRelation> dbTypeRegulationRelations = dbTypeRuleRelationMapper.selectByRuleIds(ids);
        List<String> relationIds = dbTypeRegulationRelations.stream().map(DbTypeRuleRelation::getRelationId)
                .collect(Collectors.toList());
        permissionCustomRuleMapper.batchDeleteByIds(ids);
        if (CollectionUtils.isNotEmpty(relationIds)) {
            dbTypeRuleRelationMapper.batchDeleteByIds(relationIds);
        }
    }

    @Override
    public List<PermissionRuleDto> queryPermissionRule(QueryPermissionRuleParam param) {
        List<PermissionRuleDto> permissionRuleListDto = new ArrayList<>();
        // Any createBy already in param is replaced by the session user's name before the rule
        // query.
        param.setCreateBy(SessionContainer.getSessionUser().getUserName());
        List<PermissionCustomRule> ruleList = permissionCustomRuleMapper.selectByParam(param);
        if (CollectionUtils.isEmpty(ruleList)) {
            return permissionRuleListDto;
        }
        List<String> ruleIds = ruleList.stream().map(PermissionCustomRule::getRuleId).collect(Collectors.toList());
        // Relations are looked up for the matched rule ids together with the requested db types,
        // so a rule with none of those types matches no relation.
        List<DbTypeRuleRelation> relationList = dbTypeRuleRelationMapper.selectByParam(ruleIds, param.getDbTypeList());
        if (CollectionUtils.isEmpty(relationList)) {
            // If no relation matches, the result is empty even when rules were found.
            return permissionRuleListDto;
        }
        // Collects each rule's db types in relation-list order; for example, relations (r1,mysql),
        // (r2,pg), (r1,oracle) give r1 -> [mysql, oracle] and r2 -> [pg].
        Map<String, List<String>> regulationIdDbTypeMap = relationList.stream()
                .collect(Collectors.groupingBy(DbTypeRuleRelation::getRuleId,
                        Collectors.mapping(DbTypeRuleRelation::getDbType, Collectors.toList())));
        List<PermissionRuleDto> regulationDtoList = new ArrayList<>();
        for (PermissionCustomRule rule : ruleList) {
            String id = rule.getRuleId();
            // Rules with no matching relation are left out, so the result can be shorter than
            // ruleList, and it keeps ruleList's order.
            if (!regulationIdDbTypeMap.containsKey(id)) {
                continue;
            }
            PermissionRuleDto dto = new PermissionRuleDto();
            dto.setRuleId(id);
            dto.setRuleName(rule.getRuleName());
            dto.setDbTypeList(regulationIdDbTypeMap.get(id));
            dto.setRiskLevel(rule.getRiskLevel());
            // Reads back the JSON written by buildPermissionCustomRule or updatePermissionRule.
            // The stored text must be a JSON array to parse as a list of RuleDetailDto.
            dto.setRuleDetail(JSONObject.parseArray(rule.getRuleDetail(), RuleDetailDto.class));
            dto.setValidTimeStart(rule.getValidTimeStart());
            dto.setValidTimeEnd(rule.getValidTimeEnd());
            dto.setValidTimes(rule.getValidTimes());
            dto.setComment(rule.getComment());
            dto.setCreateTime(rule.getCreateTime());
            dto.setCreateBy(rule.getCreateBy());
            dto.setUpdateTime(rule.getUpdateTime());
            dto.setUpdateBy(rule.getUpdateBy());
            regulationDtoList.add(dto);
        }
        return regulationDtoList;
    }
}
