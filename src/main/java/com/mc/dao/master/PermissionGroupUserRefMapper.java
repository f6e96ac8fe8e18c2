package com.mc.dao.master;

import com.mc.entity.PermissionGroupUserRef;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * (PermissionGroupUserRef)表数据库访问层
 */
@Component
@Mapper
public interface PermissionGroupUserRefMapper {
    /**
     * 根据权限组Id删除
     *
     * @param permissionGroupId
     * @return
     */
    int deleteByPermissionGroupId(String permissionGroupId);

    /**
     * 根据用户Id删除
     *
     * @param userId
     * @return
     */
    int deleteByPermissionUserId(Integer userId);

    /**
     * 根据userId删除权限组
     *
     * @param userId
     * @return
     */
    int deletePermissionByUserId(Integer userId);

    /**
     * 插入数据
     *
     * @param permissionGroupUserRef
     * @return
     */
    int insertSelective(PermissionGroupUserRef permissionGroupUserRef);

    /**
     * 批量插入数据
     *
     * @param permissionGroupUserRefS
     * @return
     */
    int batchInsert(@Param("records") List<PermissionGroupUserRef> permissionGroupUserRefS);

    /**
     * 根据用户id查询权限组
     *
     * @param userId
     * @return
     */
    List<String> selectGroupIdsByUserId(Integer userId);

    /**
     * 查询组内用户信息且排除当前用户信息
     *
     * @param permissionGroupIds
     * @param userName
     * @return
     */
    List<Map> selectByGroupIdsExcludeUserName(@Param("groupIds") List<String> permissionGroupIds, @Param("userName") String userName);

    /**
     * 查询非管理员用户
     *
     * @param groupId
     * @param role
     * @return
     */
    List<Map> findAllNoAdmin(@Param("groupId") String groupId, @Param("role") String role);

    /**
     * 根据userId和dsName查询数据源下规则
     *
     * @param userId
     * @param dsName
     * @return
     */
    List<Map> selectUserDsRule(@Param("userId") int userId,
                               @Param("dsName") String dsName);
}
