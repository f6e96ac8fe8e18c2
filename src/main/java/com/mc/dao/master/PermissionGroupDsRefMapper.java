package com.mc.dao.master;

import com.mc.entity.PermissionGroupDsRef;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * (PermissionGroupDsRef)表数据库访问层
 *
 */
@Component
@Mapper
public interface PermissionGroupDsRefMapper {
    /**
     * 根据权限组Id删除
     *
     * @param permissionGroupId
     * @return
     */
    int deleteByPermissionGroupId(String permissionGroupId);

    /**
     * 根据权限组用户ID删除
     * @param permissionUserId
     * @return
     */
    int deleteByPermissionUserId(Integer permissionUserId);

    /**
     * 根据数据源名称删除
     *
     * @param dsName
     * @return
     */
    int deleteByPermissionDatasourceName(String dsName);

    /**
     * 插入
     *
     * @param permissionGroupDsRefs
     * @return
     */
    int batchInsert(@Param("records") List<PermissionGroupDsRef> permissionGroupDsRefs);

    /**
     * 根据权限组ID，数据源名称查询规则id
     *
     * @param groupId
     * @param dsName
     * @return
     */
    String selectGroupDsRuleIds(String groupId, String dsName);
}
