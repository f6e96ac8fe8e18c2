package com.mc.dao.master;

import com.mc.entity.PermissionCustomRule;
import com.mc.entity.QueryPermissionRuleParam;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 自定义权限规则表(PermissionCustomRule)表数据库访问层
 */
@Mapper
@Component
public interface PermissionCustomRuleMapper {


    /**
     * 批量删除
     *
     * @param ids
     * @return
     */
    int batchDeleteByIds(List<String> ids);

    /**
     * 插入
     *
     * @param permissionCustomRule
     * @return
     */
    int insert(PermissionCustomRule permissionCustomRule);


    /**
     * 查询ruleName精确查询
     *
     * @param ruleName
     * @return
     */
    List<PermissionCustomRule> selectByName(String ruleName);


    /**
     * id单点查询
     *
     * @param id
     * @return
     */
    PermissionCustomRule selectByPrimaryKey(String id);


    /**
     * 批量ids查询
     *
     * @param ids
     * @return
     */
    List<PermissionCustomRule> selectByIds(List<String> ids);


    /**
     * 更新
     *
     * @param permissionCustomRule
     * @return
     */
    int updateByPrimaryKey(PermissionCustomRule permissionCustomRule);


    /**
     * 根据param查询
     *
     * @param queryParam
     * @return
     */
    List<PermissionCustomRule> selectByParam(QueryPermissionRuleParam queryParam);


    /**
     * 根据数据库类型查询权限规则
     *
     * @param dbType
     * @return
     */
    List<PermissionCustomRule> selectByDbType(@Param("dbType") String dbType);
}
