/*
 * MyBatis mapper for User rows: insert, lookup, updates, validity state, deletion and user or
 * group listings.
 */
package com.mc.dao.master;

import com.mc.dao.query.Query;
import com.mc.entity.User;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 用户信息表(User)表数据库访问层
 *
 */
@Component
@Mapper
public interface UserMapper {

    int insertSelective(User users);

    /**
     * Returns null when no row matches, as MyBatis does for a single-object select.
     */
    User selectByPrimaryKey(Integer usersId);

    int updateByPrimaryKeySelective(User user);

    int updateBasicInformation(User user);


    /**
     * Returns a column-keyed Map rather than a User entity.
     */
    Map<String, Object> findByName(String userName);

    int getUserCount();

    /**
     * 用户状态修改（逻辑删除）
     *
     * @param userId
     * @param valid
     */
    void updateDeleteFlag(@Param("id") Integer userId, @Param("validState") Integer valid);

    List<Map> queryAllUserListByName(Query<User> append);

    List<Map> queryAllGroupListByName(Query<User> append);



    /**
     * Primitive int return, so a null result makes MyBatis throw a BindingException instead of
     * returning zero.
     */
    int getMaxUserId();

    /**
     * 删除用户
     *
     * @param userId
     * @return
     */
    int deleteUser(Integer userId);
    /**
     * 查询用户状态
     *
     * @param userId
     * @return
     */
    Integer getValidState(int userId);


    /**
     * 查询某用户对应的权限规则
     *
     * @param userId
     * @return
     */
    List<Map> selectPermissionFromGroupByUserId(Integer userId);
}
