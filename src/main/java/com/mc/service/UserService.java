package com.mc.service;

import com.mc.entity.UserIdentity;

import java.util.Map;

/**
 * isSuperAdmin, isAdmin and getUserIdentity take no user argument; findByName and getValidState
 * do. getValidState returns an Integer, not a boolean.
 */
public interface UserService {

    /**
     * 根据用户名获取当前用户基本信息
     */
    Map<String, Object> findByName(String name);

    /**
     * 判断当前用户是否是超级管理员
     *
     * @return 是否为超级管理员
     */
    boolean isSuperAdmin();

    /**
     * 判断当前用户是否是管理员
     *
     * @return 是否为管理员
     */
    boolean isAdmin();

    /**
     * 判断_1: 当前状态是否是默认状态; 判断_2: 当前登录状态是否是超级管理员
     *
     * @return true: 对于管理员而言, 只允许进行更改有效状态(激活/冻结); 对于 超级管理员而言, 允许进行任何编辑操作
     */
    Integer getValidState(int userId);

    /**
     * 获取用户身份
     *
     * @return 用户身份
     */
    UserIdentity getUserIdentity();

    /**
     * 获取用户总数
     * @return 用户总数
     */
    int getUserCount();
}
