package com.mc.service;

import com.alibaba.fastjson.JSONObject;
import com.mc.dao.query.Query;
import com.mc.entity.PermissionDataListDto;
import com.mc.entity.PermissionDsListDto;
import com.mc.entity.PermissionGroup;

import java.util.List;
import java.util.Map;

/**
 * 用户权限管理
 *
 */
public interface PermissionManageService {
    /**
     * 展示所有权限组列表
     *
     * @param query 查询列表
     * @return 所有权限组列表
     */
    List<PermissionDataListDto> getAllGroupList(Query<PermissionGroup> query) throws Exception;

    /**
     * 查看权限组基本信息
     *
     * @param groupId 权限组id
     * @return 权限组基本信息
     */
    PermissionGroup getGroupInformation(String groupId) throws Exception;

    /**
     * 删除权限组
     *
     * @param groupId 权限组id
     * @return true 成功
     */
    boolean delete(String groupId) throws Exception;

    /**
     * 创建/编辑权限组的基础信息
     *
     * @param permissionGroup 权限组
     */
    JSONObject saveBaseInfo(PermissionGroup permissionGroup) throws Exception;

    /**
     * 查询指定权限组下已授权用户
     *
     * @param groupId 权限组id
     * @return 已授权用户列表
     */
    List<Map> queryPermissionUsers(String groupId);

    /**
     * 根据用户id查询所属权限组列表
     * @param userId 用户id
     * @return 权限组id列表
     */
    List<String> queryPermissionGroupIdsByUserId(Integer userId);

    /**
     * 保存用户与权限组的关联关系
     *
     * @param userIds 用户id集合
     * @param groupId 权限组id
     * @return 上述是否成功
     */
    boolean savePermissionUsers(List<Integer> userIds, String groupId);

    /**
     * 为用户添加/移除多个权限组
     *
     * @param groupId 权限组集合
     * @param userId  用户
     * @return 上述是否成功
     */
    boolean savePermissionGroups(List<String> groupId, Integer userId);

    /**
     * 查询当前用户作为授权管理员能看到的授权组列表
     *
     * @return 授权组列表
     */
    List<PermissionGroup> queryPermissionListByManager();

    /**
     * 删除指定用户与权限组的关联
     *
     * @param userId 用户id
     */
    void deletePermissionRefByUserId(Integer userId);

    /**
     * 查看当前权限组已经关联的数据源
     *
     * @param groupId 权限组id
     */
    List<Map> getPermissionDatasouceList(String groupId);

    /**
     * 修改权限组的数据源信息
     *
     * @param dsList  数据源列表
     * @param groupId 权限组id
     * @return true 成功
     */
    boolean savePermissionDataSource(List<PermissionDsListDto.PermissionDsDto> dsList, String groupId);
}
