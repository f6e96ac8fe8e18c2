package com.mc.dao.master;

import com.mc.dao.query.Query;
import com.mc.entity.PermissionGroup;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * (PermissionGroup)表数据库访问层
 *
 */
@Mapper
@Component
public interface PermissionGroupMapper {
    /**
     * 根据权限组ID删除
     *
     * @param permissionGroupId
     * @return
     */
    int deletePermissionGroupByGroupId(String permissionGroupId);

    /**
     * 增加权限组
     *
     * @param permissionGroup
     * @return
     */
    int insertSelective(PermissionGroup permissionGroup);

    /**
     * 根据权限组ID查询
     *
     * @param groupId
     * @return
     */
    PermissionGroup selectPermissionGroupInfoByGroupId(String groupId);

    /**
     * 根据权限组Id更新
     *
     * @param permissionGroup
     * @return
     */
    int updateByPrimaryKeySelective(PermissionGroup permissionGroup);


    /**
     * 查询权限组列表
     *
     * @param query
     * @return
     */
    List<PermissionGroup> findPermissions(Query<PermissionGroup> query);

    /**
     * user下拉
     *
     * @param groupIds
     * @return
     */
    List<PermissionGroup> selectWithoutDataByIds(@Param("groupIds") List<String> groupIds);

    /**
     * 查询权限组列表
     *
     * @return
     */
    List<PermissionGroup> queryListByManage();

    /**
     * 根据权限组名称查询权限组信息
     *
     * @param name
     * @return
     */
    PermissionGroup selectByName(String name);
}
