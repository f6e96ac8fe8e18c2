package com.mc.dao.master;

import com.mc.dao.query.Query;
import com.mc.entity.ApplyPermission;
import com.mc.entity.QueryUserApplyListRequest;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * (ApplyPermission)表数据库访问层
 */
@Mapper
@Component
public interface ApplyPermissionMapper {

    /**
     * 通过主键删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteByPrimaryKey(String id);

    /**
     * 新增数据
     *
     * @param applyPermission 实例对象
     * @return 影响行数
     */
    int insert(ApplyPermission applyPermission);

    /**
     * 通过主键查询单条数据
     *
     * @param id 主键
     * @return 实例对象
     */
    ApplyPermission selectByPrimaryKey(String id);

    /**
     * 查询全部申请列表
     *
     * @return list
     */
    List<ApplyPermission> selectAllApplyList(Query<QueryUserApplyListRequest> queryUserApplyListVo);

    /**
     * 更新申请数据
     *
     * @param applyPermission 实例对象
     * @return 影响行数
     */
    int updateByPrimaryKey(ApplyPermission applyPermission, @Param("oldStatus") int oldStatus);

    /**
     * 更新申请状态
     *
     * @param applyPermission
     * @param oldStatus
     * @return
     */
    int updateApplyStatus(ApplyPermission applyPermission, @Param("oldStatus") int oldStatus);

    /**
     * 分页查询申请列表
     *
     * @param queryUserApplyListVo
     * @return
     */
    List<ApplyPermission> selectApplyListPage(Query<QueryUserApplyListRequest> queryUserApplyListVo,
                                              @Param("userId") Integer userId);

    /**
     * 获取申请列表总共条数
     *
     * @param queryUserApplyListVo
     * @return
     */
    int selectApplyListCount(Query<QueryUserApplyListRequest> queryUserApplyListVo,
                             @Param("userId") Integer userId);

    /**
     * 数据源申请中状态判断
     *
     * @param dataSourceNames
     * @return
     */
    int selectApplyingCountByDsNames(List<String> dataSourceNames);

    /**
     * 根据userId查该用户对应的数据源对应的whereSql
     *
     * @param userId
     * @param dsName
     * @return
     */
    List<ApplyPermission> selectPermission(@Param("userId") int userId,
                                           @Param("dsName") String dsName);

    /**
     * 根据userId查该用户对应的数据源对应的whereSql(联合查询)
     *
     * @param userId
     * @param dsName
     * @return
     */
    List<Map> selectPermissionFromGroupByDsName(@Param("userId") int userId,
                                                @Param("dsName") String dsName);

    /**
     * 根据userId查该用户对应的数据源对应的whereSql
     *
     * @param userId
     * @param dsName
     * @return
     */
    List<Map> selectPermissionWithRulesInfo(@Param("userId") int userId,
                                            @Param("dsName") String dsName);

    /**
     * 删除关联该用户id的应用&规则关系配置
     *
     * @param userId
     * @return
     */
    int deleteApplyRelationInfoByUserId(@Param("userId") int userId);

    /**
     * 删除关联该用户id的应用申请
     *
     * @param userId
     * @return
     */
    int deleteApplyInfoByUserId(@Param("userId") int userId);

    /**
     * 删除关联该数据源的应用&规则关系配置
     *
     * @param dsName
     * @return
     */
    int deleteApplyRelationInfoByDsName(@Param("dsName") String dsName);

    /**
     * 删除关联该数据源的应用申请
     *
     * @param dsName
     * @return
     */
    int deleteApplyInfoByDsName(@Param("dsName") String dsName);

    /**
     * 删除指定应用&规则关系
     * @param dsName
     * @param ids
     * @return
     */
    int updateApplyRelationValidStatusToNot(String dsName, List<Integer> ids);

}
