package com.mc.dao.master;

import com.mc.entity.ApplyRuleRelation;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

/**
 * (ApplyRuleRelation)表数据库访问层
 */
@Mapper
@Component
public interface ApplyRuleRelationMapper {


    /**
     * 根据ids批量删除
     * @param ids
     * @return
     */
    int batchDeleteByIds(List<String> ids);

    /**
     * 根据applyId删除
     * @param applyId
     * @return
     */
    int deleteByApplyId(String applyId);

    /**
     * 批量插入
     * @param applyRuleRelations
     * @return
     */
    int batchInsert(List<ApplyRuleRelation> applyRuleRelations);


    /**
     * 根据Id查询
     * @param id
     * @return
     */
    ApplyRuleRelation selectByPrimaryKey(String id);


    /**
     * 根据applyIds查询
     * @param applyId
     * @return
     */
    List<ApplyRuleRelation> selectByApplyIds(List<String> applyId);



    /**
     * 根据Id更新
     * @param applyRuleRelation
     * @return
     */
    int updateByPrimaryKey(ApplyRuleRelation applyRuleRelation);


    /**
     * 批量更新
     * @param applyRuleRelations
     * @return
     */
    int batchUpdate(List<ApplyRuleRelation> applyRuleRelations);

}
