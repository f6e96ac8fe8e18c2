package com.mc.dao.master;

import com.mc.entity.SqlScript;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * (SqlScript)表数据库访问层
 *
 */
@Component
@Mapper
public interface SqlScriptMapper {

    /**
     * Returns the affected row count, so zero means nothing was updated. This takes the whole
     * entity, while add takes a map and delete a Long id.
     */
    int updateByPrimaryKeySelective(SqlScript sqlScript);

    /**
     * 增加Sql脚本
     *
     * @return 是否成功
     */
    int add(Map script);

    /**
     * 删除sql脚本
     *
     * @param id
     * @return 是否成功
     */
    int delete(Long id);

    /**
     * 获取用户保存的sql脚本列表
     *
     * @param userId
     * @param term
     * @param returnSize
     * @return
     */
    List<Map> userSaveSqlQuery(@Param("userId") Integer userId, @Param("term") String term, @Param("returnSize") Integer returnSize);
}
