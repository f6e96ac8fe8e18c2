package com.mc.dao.master;

import com.mc.entity.ExecuteSql;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * (ExecuteSql)表数据库访问层
 *
 */
@Mapper
@Component
public interface ExecuteSqlMapper {

    /**
     * 通过主键删除数据
     *
     * @param id 主键
     * @return 影响行数
     */
    int deleteByPrimaryKey(String id);

    /**
     * 插入数据
     *
     * @param executeSql 实例对象
     * @return 影响行数
     */
    int insert(ExecuteSql executeSql);

    /**
     * Returns the affected row count, so zero means no row was updated.
     */
    int updateByPrimaryKeySelective(ExecuteSql executeSql);

    List<Map<String, Object>> queryByUser(@Param("userId") Integer userId, @Param("term") String term, @Param("returnSize") Integer returnSize);

    /**
     * 查询表的元数据
     *
     * @param userId
     * @param dsName
     * @param dbName
     * @param schemaName
     * @param startTime
     * @return
     */
    List<Map> selectTablesInfo(@Param("userId") Integer userId, @Param("dsName") String dsName, @Param("dbName") String dbName, @Param("schemaName") String schemaName, @Param("startTime") Long startTime);


    /**
     * 根据用户id删除sql执行历史
     *
     * @param userId
     * @return
     */

    int deleteByUser(@Param("userId") Integer userId);

    /**
     * 备份表
     *
     * @param tableName
     * @param startTime
     * @param endTime
     */
    void backup(@Param("tableName") String tableName, @Param("startTime") long startTime, @Param("endTime") long endTime);

    /**
     * 查询表是否存在
     *
     * @param tableName
     * @return
     */
    String findTable(@Param("tableName") String tableName);

    /**
     * 删除表数据
     *
     * @param startTime
     * @param endTime
     */
    void deleteDataByTime(@Param("startTime") long startTime, @Param("endTime") long endTime);

}
