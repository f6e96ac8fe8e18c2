package com.mc.service;

import com.mc.dao.query.Query;
import com.mc.entity.PermissionGroup;
import com.mc.entity.User;
import com.mc.entity.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * 用户信息服务
 *
 */
public interface UserInfoService {

    /**
     * 新增一个普通用户
     *
     * @param userInfo 新增用户信息
     * @return 是否新增成功
     * @throws Exception 异常
     */
    int saveUser(UserInfo userInfo) throws Exception;

    /**
     * 新增一个管理员用户
     *
     * @throws Exception 异常
     */
    int createAdminUser(String username, String password) throws Exception;

    /**
     * 修改当前用户信息
     *
     * @param userInfo 修改的用户信息
     */
    void updateUser(UserInfo userInfo) throws Exception;

    /**
     * Takes the same UserInfo type as updateUser above. It returns nothing and may throw any
     * checked Exception, so callers must catch or rethrow it.
     */
    void editBasicInfo(UserInfo userInfo) throws Exception;

    /**
     * 展示所有用户列表
     *
     * @param query 列表查询条件
     * @return 全部用户列表
     */
    List<UserInfo> getAllUserList(Query<User> query);

    /**
     * 查询全部用户的基本信息
     *
     * @param query 查询条件
     * @return 全部用户基本列表
     */
    List<UserInfo> getAllUserBasicInfoList(Query<User> query);

    /**
     * 查看用户基本信息
     *
     * @param userId 用户id
     * @return 用户详情
     */
    UserInfo getUserInfoById(Integer userId) throws Exception;

    /**
     * 删除用户
     *
     * @param userId 用户id
     * @throws Exception 删除用户异常
     */
    void deleteUserByUserId(Integer userId) throws Exception;

    /**
     * 修改用户的是否有效的状态
     *
     * @param userId   用户id
     * @param isActive 是否置为有效
     * @throws Exception 修改用户状态异常
     */
    void editUserState(Integer userId, Integer isActive) throws Exception;

    /**
     * 展示所有权限组列表(当前分配有对应权限的权限组列表)
     *
     * @return 用户可管理的权限组列表
     */
    List<PermissionGroup> getAllGroupListByCompanyUsingManager();

    /**
     * 根据登录用户的 id 查询其所拥有的数据源及其权限信息
     *
     * @param userId 当前登录用户的 id
     * @return 当前用户所拥有的数据源相关信息
     */
    List<Map> getDatasourcePermissionByUserId(Integer userId);
}
