package com.mc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.dao.master.DataSourceMapper;
import com.mc.dao.master.PermissionGroupDsRefMapper;
import com.mc.dao.master.PermissionGroupMapper;
import com.mc.dao.master.PermissionGroupUserRefMapper;
import com.mc.dao.query.Paged;
import com.mc.dao.query.Query;
import com.mc.entity.PermissionDataListDto;
import com.mc.entity.PermissionDsListDto;
import com.mc.entity.PermissionGroup;
import com.mc.entity.PermissionGroupDsRef;
import com.mc.entity.PermissionGroupUserRef;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.service.PermissionManageService;
import com.mc.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PermissonManageServiceImpl implements PermissionManageService {

    @Autowired
    private PermissionGroupMapper permissionGroupMapper;

    @Autowired
    private PermissionGroupUserRefMapper permissionGroupUserRefMapper;

    @Autowired
    private DataSourceMapper dataSourceMapper;

    @Autowired
    private PermissionGroupDsRefMapper permissionGroupDsRefMapper;

    @Override
    public List<PermissionDataListDto> getAllGroupList(Query<PermissionGroup> query) {

        Paged<PermissionDataListDto> paged =new  Paged();
        paged.setCurPage( query.getCurPage());
        paged.setPageSize(query.getPageSize());

        List<PermissionGroup> permissionGroups = this.permissionGroupMapper.findPermissions(query);
        List<PermissionDataListDto> permissionDataListDtos = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(permissionGroups)){
            List<String> groupIds = new ArrayList<>();
            permissionGroups.forEach( permissionGroup -> {
                PermissionDataListDto permissionDataListDto = new PermissionDataListDto();
                BeanUtils.copyProperties(permissionGroup,permissionDataListDto);
                groupIds.add(permissionGroup.getGroupId());
                permissionDataListDtos.add(permissionDataListDto);
            });
            Map<String, List<String>> userMaps = this.buildUserMapByGroupId(groupIds);
            permissionDataListDtos.forEach( permissionDataListDto -> {
                permissionDataListDto.setUserNames(userMaps.get(permissionDataListDto.getGroupId()));
            });
        }
        return permissionDataListDtos;

    }


    private Map<String, List<String>> buildUserMapByGroupId(List<String> groupIds) {
        Map<String, List<String>> groupUserMap = new HashMap<>();
        List<Map> groupUserList = this.permissionGroupUserRefMapper.selectByGroupIdsExcludeUserName(groupIds,"sqlynx");
        if(CollectionUtils.isNotEmpty(groupUserList)){
            groupUserList.forEach( groupUser -> {
                String groupId = (String)groupUser.get("groupid");
                List<String> userList = groupUserMap.get(groupId);
                if(CollectionUtils.isEmpty(userList)){
                    userList = new ArrayList<>();
                }
                if (groupUser.get("uname") != null) {
                    userList.add((String)groupUser.get("uname"));
                }
                groupUserMap.put(groupId,userList);
            });
        }
        return groupUserMap;
    }

    @Override
    public PermissionGroup getGroupInformation(String groupId) throws Exception{
        return  this.permissionGroupMapper.selectPermissionGroupInfoByGroupId(groupId);
    }

    @Override
    @Transactional
    public boolean delete(String groupId) throws Exception {
        this.permissionGroupMapper.deletePermissionGroupByGroupId(groupId);
        this.permissionGroupUserRefMapper.deleteByPermissionGroupId(groupId);
        this.permissionGroupDsRefMapper.deleteByPermissionGroupId(groupId);
        return true;
    }

    @Override
    @Transactional
    public JSONObject saveBaseInfo(PermissionGroup permissionGroup) throws Exception {
        String groupId = permissionGroup.getGroupId();
        SessionUser sessionUser = SessionContainer.getSessionUser();
        String currentUserName = sessionUser.getUserName();
        Integer currentUserId = sessionUser.getUserId();
        Long nowMilSeconds = DateUtils.nowInMillis();
        Date nowDate = DateUtils.getDate();
        String groupName = DataHandler.trim(permissionGroup.getGroupName());
        PermissionGroup permissionGroupTemp;
        if(DataHandler.isNotEmpty(groupId)){
            // 修改
            if(DataHandler.isEmpty(groupName)){
                throw new Exception("Group name can not be empty");
            }
            permissionGroupTemp = this.permissionGroupMapper.selectPermissionGroupInfoByGroupId(groupId);
            if(permissionGroupTemp == null) {
                throw new Exception("group not exist");
            }
            permissionGroup.setUpdateBy(currentUserName);
            permissionGroup.setUpdateTime(nowMilSeconds);
            permissionGroup.setUpdateTimestamp(nowDate);
            permissionGroup.setGroupName(groupName);
            this.permissionGroupMapper.updateByPrimaryKeySelective(permissionGroup);
            permissionGroup = new PermissionGroup();
        }else{
            // 新增
            if(DataHandler.isEmpty(groupName)){
                throw new Exception("Group name can not be empty");
            }
            groupName = groupName.trim();
            permissionGroupTemp = this.permissionGroupMapper.selectByName(groupName);
            if(permissionGroupTemp != null){
                throw new Exception("Duplicated group name");
            }
            permissionGroup.setGroupId(DataHandler.generateStringKey(groupName));
            permissionGroup.setGroupName(groupName);
            permissionGroup.setCreateBy(currentUserName);
            permissionGroup.setCreateTime(nowMilSeconds);
            permissionGroup.setCreateTimestamp(nowDate);
            this.permissionGroupMapper.insertSelective(permissionGroup);
        }
    return JSONObject.parseObject(JSON.toJSONString(permissionGroup));
    }






    @Override
    public List<Map> queryPermissionUsers(String groupId) {
        return permissionGroupUserRefMapper.findAllNoAdmin(groupId,"normal_user");
    }

    @Override
    @Transactional
    public boolean savePermissionUsers(List<Integer> userIds, String groupId) {
        PermissionGroup permissionGroup = permissionGroupMapper.selectPermissionGroupInfoByGroupId(groupId);
        if(permissionGroup == null){
            return  false;
        }
        permissionGroupUserRefMapper.deleteByPermissionGroupId(groupId);
        if(CollectionUtils.isEmpty(userIds)){
            return true;
        }
        List<PermissionGroupUserRef> permissionGroupUserRefs = new ArrayList<>();
        String userName = SessionContainer.getSessionUser().getUserName();
        Long nowTime = DateUtils.nowInMillis();
        Date nowDate = DateUtils.getDate();
        userIds.forEach( userId -> {
            PermissionGroupUserRef permissionGroupUserRef = new PermissionGroupUserRef();
            permissionGroupUserRef.setGroupId(groupId);
            permissionGroupUserRef.setUserId(userId);
            permissionGroupUserRef.setCreateBy(userName);
            permissionGroupUserRef.setCreateTime(nowTime);
            permissionGroupUserRef.setCreateTimestamp(nowDate);
            permissionGroupUserRef.setUpdateBy(userName);
            permissionGroupUserRef.setUpdateTime(nowTime);
            permissionGroupUserRef.setUpdateTimestamp(nowDate);
            permissionGroupUserRefs.add(permissionGroupUserRef);
        });
        this.permissionGroupUserRefMapper.batchInsert(permissionGroupUserRefs);
        return true;
    }

    @Override
    @Transactional
    public boolean savePermissionGroups(List<String> groupIds, Integer userId) {
        permissionGroupUserRefMapper.deletePermissionByUserId(userId);
        if (CollectionUtils.isEmpty(groupIds) || userId == null) {
            return true;
        }

        List<PermissionGroup> permissionGroups = this.permissionGroupMapper.selectWithoutDataByIds(groupIds);
        List<String> groupIdAddList = new ArrayList<>();
        permissionGroups.forEach(permissionGroup -> {
            groupIdAddList.add(permissionGroup.getGroupId());
        });

        if (CollectionUtils.isEmpty(groupIdAddList)) {
            return true;
        }
        List<PermissionGroupUserRef> permissionGroupUserRefs = new ArrayList<>();
        String userName = SessionContainer.getSessionUser().getUserName();
        Long nowTime = DateUtils.nowInMillis();
        Date nowDate = DateUtils.getDate();
        groupIdAddList.forEach( groupId -> {
            PermissionGroupUserRef permissionGroupUserRef = new PermissionGroupUserRef();
            permissionGroupUserRef.setGroupId(groupId);
            permissionGroupUserRef.setUserId(userId);
            permissionGroupUserRef.setCreateBy(userName);
            permissionGroupUserRef.setCreateTime(nowTime);
            permissionGroupUserRef.setCreateTimestamp(nowDate);
            permissionGroupUserRef.setUpdateBy(userName);
            permissionGroupUserRef.setUpdateTime(nowTime);
            permissionGroupUserRef.setUpdateTimestamp(nowDate);
            permissionGroupUserRefs.add(permissionGroupUserRef);
        });
        this.permissionGroupUserRefMapper.batchInsert(permissionGroupUserRefs);
        return true;
    }

    @Override
    public List<PermissionGroup> queryPermissionListByManager() {
        return this.permissionGroupMapper.queryListByManage();
    }

    @Override
    public List<String> queryPermissionGroupIdsByUserId(Integer userId) {
        return this.permissionGroupUserRefMapper.selectGroupIdsByUserId(userId);
    }

    @Override
    public void deletePermissionRefByUserId(Integer userId) {
        if(userId == null || userId.intValue() == 0){
            return;
        }
        permissionGroupUserRefMapper.deleteByPermissionUserId(userId);
    }





    @Override
    public List<Map> getPermissionDatasouceList(String groupId) {
        return this.dataSourceMapper.dsNameQuery(groupId);
    }

    @Override
    public boolean savePermissionDataSource(List<PermissionDsListDto.PermissionDsDto> dsNames, String groupId) {
        PermissionGroup permissionGroup = permissionGroupMapper.selectPermissionGroupInfoByGroupId(groupId);
        if(permissionGroup == null){
            return  false;
        }
        permissionGroupDsRefMapper.deleteByPermissionGroupId(groupId);
        if(CollectionUtils.isEmpty(dsNames)){
            return true;
        }
        List<PermissionGroupDsRef> permissionGroupDsRefs = new ArrayList<>();
        String userName = SessionContainer.getSessionUser().getUserName();
        Long nowTime = DateUtils.nowInMillis();
        Date nowDate = DateUtils.getDate();
        // 权限类型为 1 或 2 时不保存规则
        dsNames.forEach(ds -> {
            PermissionGroupDsRef permissionGroupDsRef = new PermissionGroupDsRef();
            permissionGroupDsRef.setGroupId(groupId);
            permissionGroupDsRef.setDsName(ds.getDsName());
            permissionGroupDsRef.setPermissionType(ds.getPermissionType());
            if (1 == ds.getPermissionType().intValue() || 2 == ds.getPermissionType().intValue()) {
                permissionGroupDsRef.setPermissionRuleIds(null);
            } else {
                permissionGroupDsRef.setPermissionRuleIds(ds.getPermissionRuleIds());
            }
            permissionGroupDsRef.setDbName("");
            permissionGroupDsRef.setCreateBy(userName);
            permissionGroupDsRef.setCreateTime(nowTime);
            permissionGroupDsRef.setCreateTimestamp(nowDate);
            permissionGroupDsRef.setUpdateBy(userName);
            permissionGroupDsRef.setUpdateTime(nowTime);
            permissionGroupDsRef.setUpdateTimestamp(nowDate);

            permissionGroupDsRefs.add(permissionGroupDsRef);
        });
        this.permissionGroupDsRefMapper.batchInsert(permissionGroupDsRefs);
        return true;
    }
}
