/*
 * Answers identity questions about the current session user and exposes a few UserMapper lookups.
 * Super-admin status is an exact match of the session user name against the built-in account name.
 * Admin status also accepts a stored role of admin_user, read through findByName. With no session
 * user, these checks return false, and getUserIdentity returns null.
 */
package com.mc.service.impl;

import com.mc.dao.master.UserMapper;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.entity.User;
import com.mc.entity.UserIdentity;
import com.mc.service.UserService;

import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public  class UserServiceimpl  implements UserService {

    @Autowired(required = false)
    private UserMapper userMapper;

    @Override
    public Map<String, Object> findByName(String name) {
        return userMapper.findByName(name);
    }

    @Override
    public boolean isSuperAdmin() {
        SessionUser sessionUser = com.mc.entity.SessionContainer.getSessionUser();
        if (sessionUser == null) {
            return false;
        }

        String userName = sessionUser.getUserName();
        if(userName == null){
            return false;
        }
        // This is a case-sensitive match, unlike the case-insensitive guards in
        // UserInfoServiceImpl.
        return "sqlynx".equals(userName);
    }

    @Override
    public boolean isAdmin(){
        SessionUser sessionUser = com.mc.entity.SessionContainer.getSessionUser();
        if(sessionUser == null){
            return false;
        }

        String userName = sessionUser.getUserName();
        if(userName == null){
            return false;
        }
        Map<String, Object> mapUserInfo = findByName(userName);
        if(mapUserInfo == null){
            return false;
        }
        String roleName = (String) mapUserInfo.get("role");
        // The stored role is checked first, and the super-admin name counts as admin even when its
        // stored role differs.
        return isAdminRole(roleName) || isSuperAdmin();
    }

    @Override
    public Integer getValidState(int userId) {

        return userMapper.getValidState(userId);
    }

    @Override
    public UserIdentity getUserIdentity() {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if(sessionUser == null){
            return null;
        }
        int userId = sessionUser.getUserId();
        User user = userMapper.selectByPrimaryKey(userId);
        com.mc.entity.UserIdentity userIdentity=new UserIdentity();
        BeanUtils.copyProperties(user,userIdentity);
        // 1: 超级管理员, 3: 普通用户
        if("sqlynx".equals(user.getName())){
            userIdentity.setRoleTag(1);
        }else {
            userIdentity.setRoleTag(3);
        }
        return userIdentity;
    }

    @Override
    public int getUserCount(){
        return userMapper.getUserCount();
    }

    public boolean isAdminRole(String role){
        return "admin_user".equals(role);
    }

}
