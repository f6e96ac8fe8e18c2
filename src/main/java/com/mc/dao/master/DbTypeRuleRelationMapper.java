package com.mc.dao.master;

import com.mc.entity.DbTypeRuleRelation;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 数据库类型与规则映射表(DbTypeRuleRelation)表数据库访问层
 */
@Mapper
@Component
public interface DbTypeRuleRelationMapper {


    /**
     * 根据ids批量删除
     *
     * @param ids
     * @return
     */
    int batchDeleteByIds(List<String> ids);


    /**
     * 增加数据
     *
     * @param dbTypeRuleRelations
     * @return
     */
    int batchInsert(List<DbTypeRuleRelation> dbTypeRuleRelations);

    /**
     * 根据id查询
     *
     * @param id
     * @return
     */
    DbTypeRuleRelation selectByPrimaryKey(Integer id);


    /**
     * 更新数据
     *
     * @param dbTypeRuleRelation
     * @return
     */
    int updateByPrimaryKey(DbTypeRuleRelation dbTypeRuleRelation);

    /**
     * 根据ruleIds批量查询
     * @param dbRuleIds
     * @return
     */
    List<DbTypeRuleRelation> selectByRuleIds(List<String> dbRuleIds);

    /**
     * 根据param查询(同时满足)
     *
     * @param ruleIds
     * @param dbTypes
     * @return
     */
    List<DbTypeRuleRelation> selectByParam(@Param("ruleIds") List<String> ruleIds, @Param("dbTypes") List<String> dbTypes);
}
