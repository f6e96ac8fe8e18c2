/*
 * Manages user accounts: creating regular and admin users, updating profiles and enabled state,
 * listing users with their group names, loading one user for editing, deleting a user along with
 * the rows that reference them, and merging a user's datasource permissions from several groups.
 * Every write path passes the password through EncryptUtil.xOREncode, and getUserInfoById reverses
 * it with xORDecode. Audit fields come from the session user held by SessionContainer, so the
 * methods that read it need a logged-in caller. Group membership is delegated to
 * PermissionManageService, both when saving a user and when reading one back.
 */
package com.mc.service.impl;

import com.mc.common.DataHandler;
import com.mc.dao.master.ApplyPermissionMapper;
import com.mc.dao.master.FolderDataSourceUserRefMapper;
import com.mc.dao.master.UserMapper;
import com.mc.dao.query.Paged;
import com.mc.dao.query.Query;
import com.mc.entity.PermissionGroup;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.entity.User;
import com.mc.entity.UserInfo;
import com.mc.service.PermissionManageService;
import com.mc.service.UserInfoService;
import com.mc.utils.DateUtils;
import com.mc.utils.EncryptUtil;
import com.mc.utils.MsgUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserInfoServiceImpl implements UserInfoService {


	@Autowired
	private UserMapper userMapper;

	@Autowired
	private PermissionManageService permissionManageService;

	@Autowired
	private ApplyPermissionMapper applyPermissionMapper;

	@Autowired
	private FolderDataSourceUserRefMapper folderDataSourceUserRefMapper;



	/**
	 * Rejects a name that already exists, fills in the audit fields and a generated id, inserts
	 * the user, and then links the chosen permission groups, all in one transaction. The group
	 * step must come after the insert because it uses the id just set on userInfo. The session
	 * user is read without a null check, so a call outside a logged-in session fails before
	 * anything is written.
	 */
	@Override
	@Transactional
	public int saveUser(UserInfo userInfo) throws Exception{
		Map<String, Object> user = userMapper.findByName(userInfo.getName());
		if(user!=null){
			throw new Exception(MsgUtils.get("warning.user.duplicate"));
		}

		SessionUser sessionUser = SessionContainer.getSessionUser();
		// 密码进行加密
		String password = userInfo.getPassword();
		userInfo.setPassword(EncryptUtil.xOREncode(password));
		userInfo.setName( DataHandler.trim(userInfo.getName()));
		// 邮箱去除空格
		userInfo.setEmail(DataHandler.trim(userInfo.getEmail()));
		userInfo.setCreateTime(DateUtils.nowInMillis());
		userInfo.setCreateTimestamp(DateUtils.getDate());
		userInfo.setCreateBy(sessionUser.getUserName());
		userInfo.setId(DataHandler.generateIntKey(0));
		// 添加用户
		userMapper.insertSelective(userInfo);
		permissionManageService.savePermissionGroups(userInfo.getGroupIds(), userInfo.getId());
		return userInfo.getId();
	}

	/**
	 * Builds an account with the admin_user role without checking for an existing name and without
	 * reading the session, so createBy is a fixed literal and no permission groups are linked.
	 */
	@Override
	@Transactional
	public int createAdminUser(String username, String password) throws Exception {
		UserInfo userInfo=new UserInfo();
		userInfo.setPassword(EncryptUtil.xOREncode(password));
		userInfo.setName( DataHandler.trim(username));
		userInfo.setRole("admin_user");
		// A fixed placeholder email is used; the caller cannot supply one.
		userInfo.setEmail("admin@mail.example");
		userInfo.setCreateTime(DateUtils.nowInMillis());
		userInfo.setCreateTimestamp(DateUtils.getDate());
		userInfo.setCreateBy("sqlynx");
		userInfo.setId(DataHandler.generateIntKey(0));
		// 添加用户
		userMapper.insertSelective(userInfo);
		return userInfo.getId();
	}

	/**
	 * Checks that the user exists first, so an unknown id raises warning.user.notexist before
	 * anything is encoded or written. It then updates the row by id and replaces the permission
	 * group links. The incoming password is always re-encoded, so callers must pass plain text and
	 * not the value already stored.
	 */
	@Override
	public void updateUser(UserInfo userInfo) throws  Exception{
		String userName= userInfo.getName();

		User user =  userMapper.selectByPrimaryKey(userInfo.getId());
		if(user==null){
			// 系统没有对应用户
			throw new Exception(MsgUtils.get("warning.user.notexist"));
		}
		SessionUser sessionUser = SessionContainer.getSessionUser();
		// 密码进行加密
		String password = userInfo.getPassword();
		userInfo.setPassword(EncryptUtil.xOREncode(password));
		// 邮箱去除空格
		userInfo.setEmail(DataHandler.trim(userInfo.getEmail()));
		userInfo.setUpdateTime(DateUtils.nowInMillis());
		userInfo.setUpdateBy(sessionUser.getUserName());
		userInfo.setUpdateTimestamp(DateUtils.getDate());
		try {
			userMapper.updateByPrimaryKeySelective(userInfo);
			permissionManageService.savePermissionGroups(userInfo.getGroupIds(), userInfo.getId());
		} catch (Exception e) {
			throw e;
		}

	}



	@Override
	public void editBasicInfo(UserInfo userInfo) throws Exception{
		User user =  userMapper.selectByPrimaryKey(userInfo.getId());
		if(user==null){
			// 系统没有对应用户
			throw new Exception(MsgUtils.get("warning.user.notexist"));
		}
		SessionUser sessionUser = SessionContainer.getSessionUser();
		// 密码进行加密
		String password = userInfo.getPassword();
		userInfo.setPassword(EncryptUtil.xOREncode(password));
		// 邮箱去除空格
		userInfo.setEmail(DataHandler.trim(userInfo.getEmail()));
		userInfo.setUpdateTime(DateUtils.nowInMillis());
		userInfo.setUpdateBy(sessionUser.getUserName());
		userInfo.setUpdateTimestamp(DateUtils.getDate());
		// The id and name come from the stored row, so the request can neither retarget another
		// user nor rename this one.
		userInfo.setId(user.getId());
		userInfo.setName(user.getName());  // 用户名不可编辑
		try {
			userMapper.updateBasicInformation(userInfo);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns only the id and name of each row from queryAllUserListByName. An empty or null
	 * result gives an empty list rather than null.
	 */
	@Override
	public List<UserInfo> getAllUserBasicInfoList(Query<User> query) {
		Paged<UserInfo> paged = new Paged<>();
		paged.setCurPage(query.getCurPage());
		paged.setPageSize(query.getPageSize());
		List<UserInfo> userInfoList = new ArrayList<>();
		List<Map> userList = null;
		userList = userMapper.queryAllUserListByName(query);

		if (CollectionUtils.isNotEmpty(userList)) {
			for (Map user : userList) {
				UserInfo userInfo = new UserInfo();
				userInfo.setId((Integer) user.get("id"));
				userInfo.setName((String) user.get("name"));
				userInfoList.add(userInfo);
			}
		}
		return userInfoList;
	}

	
	@Override
	public List<UserInfo> getAllUserList(Query<User> query) {

		Paged<UserInfo> paged = new Paged<>();
		paged.setCurPage(query.getCurPage());
		paged.setPageSize(query.getPageSize());
		
		List<UserInfo> userInfoList = new ArrayList<>();
		List<Map> userList = null;
	    List<Map> groupList = null;
	    
	    userList = userMapper.queryAllUserListByName(query);
	    groupList = userMapper.queryAllGroupListByName(query);
		
	  
	    // Groups the flat userId/groupName rows by user. For example, rows (7,"dev"), (7,"ops")
	    // and (9,"dev") give 7->[dev, ops] and 9->[dev].
	    Map<Integer,List<String>> groupListByUserIdKey =new HashMap<>(); //用来存放通过userId直接获取group的对应关系
		
		if (CollectionUtils.isNotEmpty(groupList)) {
			
			for (int i = 0; i < groupList.size(); i++) {
				Integer keyUserId = (Integer)groupList.get(i).get("userId");
				String groupName= (String)groupList.get(i).get("groupName");
				List<String> groupDatas = groupListByUserIdKey.get(keyUserId);
				if(groupDatas == null){
					groupDatas=new ArrayList<>();
					groupDatas.add(groupName);
					groupListByUserIdKey.put(keyUserId, groupDatas);
				}else{
					groupDatas.add(groupName);
				}
			}
			
		}
	    
	    
		if (CollectionUtils.isNotEmpty(userList)) {
			// A user in no group gets null group names, not an empty list, because the map has no
			// entry for that id.
			userList.forEach(user -> {
				UserInfo userInfo = new UserInfo();
				userInfo.setId((Integer) user.get("id"));
				userInfo.setName((String) user.get("name"));
				userInfo.setEmail((String) user.get("email"));
				userInfo.setValidState((Integer) user.get("validState"));
				userInfo.setCreateTime((Long) user.get("createTime"));
				userInfo.setCreateBy((String) user.get("createBy"));
				// The optional columns are copied only when present and are turned to text with
				// String.valueOf, so a non-String value still fits.
				if (null != user.get("comment")) {
					userInfo.setComment(String.valueOf(user.get("comment")));
				}
				if (null != user.get("realName")) {
					userInfo.setRealName(String.valueOf(user.get("realName")));
				}
				if (null != user.get("employeeNo")) {
					userInfo.setEmployeeNo(String.valueOf(user.get("employeeNo")));
				}

				// 通过userId对应关系取出该用户所属的分组名
				userInfo.setGroupNames(groupListByUserIdKey.get(user.get("id")));
				userInfoList.add(userInfo);
			});
		}
		return userInfoList;
	}
	
	
	


	/**
	 * Copies the stored user into a UserInfo, decodes the password, then attaches the user's group
	 * ids and the groups available to the manager. Each list is set only when it is non-empty;
	 * otherwise the field keeps its UserInfo default.
	 */
	@Override
	public UserInfo getUserInfoById(Integer id) throws Exception {
		UserInfo userInfo = new UserInfo();

		User user = userMapper.selectByPrimaryKey(id);

		if (user == null) {
			throw new Exception(MsgUtils.get("warning.user.notexist"));
		}
		BeanUtils.copyProperties(user, userInfo);
		
		// 返回密码的时候转换为明文格式
		String password = userInfo.getPassword();
		if (StringUtils.isNotBlank(password)) {
			userInfo.setPassword(EncryptUtil.xORDecode(password));
		}	
		
		//获取该用户拥有的权限组
		List<String> lstGroupId = permissionManageService.queryPermissionGroupIdsByUserId(userInfo.getId());
		
		if(CollectionUtils.isNotEmpty(lstGroupId)){
			userInfo.setGroupIds(lstGroupId);
		}
		
		List<PermissionGroup> permissionGroupList = permissionManageService.queryPermissionListByManager();
		
		if(CollectionUtils.isNotEmpty(permissionGroupList)){
			userInfo.setPermissionGroupList(permissionGroupList);
		}
		return userInfo;
	}


	/**
	 * 根据用户id，删除对应的用户
	 */
	@Override
	@Transactional
	public void deleteUserByUserId(Integer id) throws Exception {
		
		// Referencing rows are removed before the user row, in the order shown and inside one
		// transaction, so no deleted user id is left behind in the link tables.
		User user =  userMapper.selectByPrimaryKey(id);
		if(user==null){ // 删除用户不存在
			throw new Exception(MsgUtils.get("warning.user.notexist"));
		}
		String userName= user.getName();
		Integer userId = user.getId();
		//禁止超级管理员的删除操作
		if("sqlynx".equalsIgnoreCase(userName)){
			// The built-in super-admin name is matched ignoring case, so any capitalisation of it
			// is refused.
			throw  new Exception("sqlynx can not delete！");
		}

		//删除文件夹和数据源和用户关系表数据
		folderDataSourceUserRefMapper.deleteByUserId(userId);

		// 删除用户对应的权限
		permissionManageService.deletePermissionRefByUserId(userId);
		// 删除配置增删改查权限引用关系表
		applyPermissionMapper.deleteApplyRelationInfoByUserId(userId);
		// 删除配置增删改查权限
		applyPermissionMapper.deleteApplyInfoByUserId(userId);
		// 删除user
		userMapper.deleteUser(userId);
	}

	/**
	 * Confirms the user exists and then writes validState unchecked through updateDeleteFlag. The
	 * built-in super-admin account, matched ignoring case, can be neither disabled nor re-enabled.
	 */
	@Override
	public void editUserState(Integer id, Integer validState) throws Exception {
		User user =  userMapper.selectByPrimaryKey(id);
		if(user==null){ // 用户不存在
			throw new Exception(MsgUtils.get("warning.user.notexist"));
		}
		//禁止超级管理员的禁用或解禁操作
		if("sqlynx".equalsIgnoreCase(user.getName())){
			throw  new Exception("sqlynx can not edit！");
		}
		userMapper.updateDeleteFlag(id ,validState);
	}


	/**
	 * Returns the same manager group list that getUserInfoById attaches to a user.
	 */
	@Override
	public List<PermissionGroup>  getAllGroupListByCompanyUsingManager() {
		return permissionManageService.queryPermissionListByManager();
	}



	/**
	 * Merges the user's per-group rows into one entry per datasource name. The first row for a
	 * name supplies dsName, dbType, createTime and the starting permissionType. Later rows only
	 * raise it: 2 replaces any value and stops the scan, 3 replaces anything except 2, and 1
	 * changes nothing. For datasource A with rows typed 1, 3, 2, the value goes 1, then 3, then 2.
	 * Output order follows HashSet iteration, not query order.
	 */
	@Override
	public List<Map> getDatasourcePermissionByUserId(Integer selectUserId) {
		List<Map>  lstDatasourcePermission = userMapper.selectPermissionFromGroupByUserId(selectUserId);
		
		Set<String>  datasourceSet = new HashSet<>();
		for(int i=0;i<lstDatasourcePermission.size();i++){
			Map  permissionItem = lstDatasourcePermission.get(i);
			String dsName = (String)permissionItem.get("dsName");
			datasourceSet.add(dsName);
		}
		
		List<Map>  combinedDatasourcePermissionList = new ArrayList<Map>();
		for(String strKeyDatasource : datasourceSet ){
			 Map newDatasourcePermission = null;
			
			 for(int i=0;i<lstDatasourcePermission.size();i++){
						
				   Map permissionItem = lstDatasourcePermission.get(i);
				   Integer permissionType = (Integer)permissionItem.get("permissionType");
				   String dsName = (String)permissionItem.get("dsName");
				   if(strKeyDatasource.equals(dsName)){
					   if(newDatasourcePermission == null){
						   newDatasourcePermission = new HashMap<>();
						   newDatasourcePermission.put("dsName", permissionItem.get("dsName"));
						   newDatasourcePermission.put("dbType", permissionItem.get("dbType"));
						   newDatasourcePermission.put("permissionType", permissionItem.get("permissionType"));
						   newDatasourcePermission.put("createTime", permissionItem.get("createTime"));
					   }else{
						   if(!permissionType.equals(1)){
							   if(permissionType.equals(2)){
								   newDatasourcePermission.put("permissionType", 2); //数据源权限组中最高的权限
								   break; //构造完成，且为组员最高
							   }else if(permissionType.equals(3) && !Integer.valueOf(2).equals(newDatasourcePermission.get("permissionType"))){
								   newDatasourcePermission.put("permissionType", 3);
							   }
						   }else{
							  // 权限类型为1时保持已有权限不变
						   }
					   }
				   }
				 
			}
			 combinedDatasourcePermissionList.add(newDatasourcePermission);
			
		}
		
		
		return combinedDatasourcePermissionList;
	}
	
	




	
	
}
