/*
 * Exposes HTTP endpoints under /user for managing user accounts, logging in, saving and editing
 * personal SQL scripts, and reading data-source permissions. Each endpoint passes its request body
 * or path value to a service and wraps the outcome in a success or failure JSON body from
 * ResponseJson. Calls that change users, and login attempts, are written to the audit log from a
 * finally block, so they are recorded on both the success and failure paths. Login also creates
 * the first admin account when the user table is empty, and issues a signed token that is returned
 * both in the body and as a cookie.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.dao.query.Query;
import com.mc.entity.PermissionGroup;
import com.mc.entity.SqlScript;
import com.mc.entity.User;
import com.mc.entity.UserInfo;
import com.mc.service.AuditLogService;
import com.mc.service.SearchService;
import com.mc.service.SystemConfigService;
import com.mc.service.UserInfoService;
import com.mc.service.UserService;
import com.mc.utils.DateUtils;
import com.mc.utils.EmptyUtils;
import com.mc.utils.EncryptUtil;
import com.mc.utils.MsgUtils;
import com.mc.utils.ResponseJson;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户信息类controller
 */
@RestController
@CrossOrigin
@RequestMapping("/user")
public class PublicUserController {

	private static final Logger log = LoggerFactory.getLogger(PublicUserController.class);

	@Autowired
	private UserService userService;
	@Autowired
	private UserInfoService userInfoService;
	@Autowired
	private SearchService searchService;
	@Autowired
	private AuditLogService auditLogService;
	@Autowired
	private SystemConfigService systemConfigService;

	/**
	 * Creates a user from the posted UserInfo and returns the new id produced by the service; any
	 * exception becomes a USER_ERROR body that carries the exception message.
	 */
	@RequestMapping(value = "/addUser", method = RequestMethod.POST)
	public JSONObject addUser(HttpServletRequest request, @RequestBody UserInfo userInfo) {
		Integer userId = 0;
		String failReason = null;
		try {
			userId = userInfoService.saveUser(userInfo);
		} catch (Exception ex) {
			failReason = ex.getMessage();
			log.error("PublicUserController.addUser interface error:inParam-{}, errorMessage: ", JSONObject.toJSON(userInfo), ex);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(ex.getMessage()));
		} finally {
			// Runs after either return, so every add attempt is audited; a null failReason marks
			// success, and a null body leaves the description empty.
			String eventDescription = "";
			if (userInfo != null) {
				eventDescription = "Add user: " + userInfo.getName();
			}
			auditLogService.insertAuditLogData(request, "User", eventDescription, failReason, null);
		}
		return ResponseJson.buildSuccessBody(userId);
	}

	// 更改用户基本信息
	@RequestMapping(value = "/editUserBaseInformation", method = RequestMethod.POST)
	public JSONObject editUserBaseInformation(HttpServletRequest request, @RequestBody UserInfo userInfo) {
		// Updates a user through updateUser, with the same audit-in-finally pattern as addUser.
		String failReason = null;
		try {
			userInfoService.updateUser(userInfo);
		} catch (Exception ex) {
			failReason = ex.getMessage();
			log.error("PublicUserController.editUserBaseInformation interface error:inParam-{}, errorMessage: ", JSONObject.toJSON(userInfo), ex);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(ex.getMessage()));
		} finally {
			String eventDescription = "";
			if (userInfo != null) {
				eventDescription = "Edit user basic personal information, name is: " + userInfo.getName();
			}
			auditLogService.insertAuditLogData(request, "User", eventDescription, failReason, null);
		}
		// Returns the posted object as received, not a record read back from storage.
		return ResponseJson.buildSuccessBody(userInfo);
	}

	// 编辑保存用户基本信息
	@RequestMapping(value = "/editBasicInfo", method = RequestMethod.POST)
	public JSONObject editBasicInfo(HttpServletRequest request, @RequestBody UserInfo userInfo) {
		// Same flow as editUserBaseInformation, but it calls the service's editBasicInfo and logs
		// a different audit description.
		String failReason = null;
		try {
			userInfoService.editBasicInfo(userInfo);
		} catch (Exception ex) {
			failReason = ex.getMessage();
			log.error("PublicUserController.editBasicInfo interface error:inParam-{}, errorMessage: ", JSONObject.toJSON(userInfo), ex);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(ex.getMessage()));
		} finally {
			String eventDescription = "";
			if (userInfo != null) {
				eventDescription = "Edit user basic information, name is: " + userInfo.getName();
			}
			auditLogService.insertAuditLogData(request, "User", eventDescription, failReason, null);
		}
		return ResponseJson.buildSuccessBody(userInfo);
	}


	/**
	 * 用户登录
	 * 
	 * @param response
	 * @param data
	 * @return
	 */
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	public JSONObject userLogin(HttpServletResponse response, @RequestBody JSONObject data, HttpServletRequest request) {
		// Both values are read by the finally block; they stay null on the paths that return
		// before setting them, so those attempts are audited with a null description or reason.
		String failReason = null;
		String eventDescription = null;
		try {
			// Client IP is logged only; it plays no part in the login decision.
			String ipAddress = DataHandler.getIPAddr(request);
			log.info("User IP address is:" + ipAddress);
			if (data != null) {
				String username = data.getString("username");
				String password = data.getString("password");
				JSONObject result = new JSONObject();
				if (StringUtils.isNotBlank(username)) {
					// A missing password is rejected before any lookup; at this point no
					// failReason has been set.
					if (StringUtils.isBlank(password)) {
						return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(MsgUtils.get("error.user.passwordnull")));
					}
					// Trimmed before lookup, so " admin " and "admin" find the same record, and
					// the trimmed form is also used in the token.
					username = username.trim();
					eventDescription = "User " + username + " login";
					// 通过username获取用户信息
					Map mapUserInfo = userService.findByName(username);
					// 如果数据库中查询不到用户名
					if (mapUserInfo == null) {
						// Bootstrap logic: with zero users, only the fixed default name may log
						// in, and that attempt creates the admin account.
						int totalUserNumber = userService.getUserCount();
						// 用户为空，且用户名不是默认sqlynx
						if (totalUserNumber == 0 && !username.equals("sqlynx")) {
							failReason = "First login username is: sqlynx, you can set password by yourself.";
							return ResponseJson.buildUserErrorBody("First login username is: sqlynx, you can set password by yourself.");
						}
						// Reached only if the earlier check passed, so this rejects every case
						// except zero users together with the default name; for example, count 3
						// with the default name still fails here.
						if (totalUserNumber != 0 || !username.equals("sqlynx")) {
							failReason = "User does not exist, please create user again.";
							return ResponseJson.buildUserErrorBody("User does not exist, please create user again.");
						}
						// Creates the admin with the supplied password, then re-reads it, so the
						// password comparison below succeeds on this first login.
						userInfoService.createAdminUser(username,password);
						mapUserInfo = userService.findByName(username);
					}
					// 加密密码
					String passwords = EncryptUtil.xOREncode(password);
					// 对比数据库中保存的密码，如果对比密码一致
					if (passwords.equals((String) mapUserInfo.get("password"))) {
						// 默认7天超时
						String expirationTime = data.getString("expirationTime");
						// Without a client value, expiry is now plus 7 days in yyyyMMddHHmmss
						// form.
						if (StringUtils.isBlank(expirationTime)) {
							expirationTime = DateUtils.format(DateUtils.dateIncByDay(new Date(), 7), "yyyyMMddHHmmss");
						}
						// 加密token
						StringBuffer sb = new StringBuffer(mapUserInfo.get("id").toString()).append("|").append(username).append(expirationTime).append("mc");
						// The plain token text is id, "|", username, expiry, "mc"; for id 5, user
						// bob and expiry E it is "5|bobEmc". It is XOR-encoded, then signed.
						String token = EncryptUtil.sign(EncryptUtil.xOREncode(sb.toString()));
						result.put("token", token);
						result.put("id", mapUserInfo.get("id"));
						result.put("username", mapUserInfo.get("name"));
						// Role is added only when the stored row has one, so the key can be absent
						// from the response.
						if(null != mapUserInfo.get("role")){
							result.put("role", mapUserInfo.get("role"));
						}
						result.put("email", mapUserInfo.get("email"));
						// The cookie lives 24*60*60 = 86400 seconds whatever expirationTime was
						// used, and is sent only for paths under /server.
						Cookie cookie = new Cookie("sl_token", token);
						cookie.setMaxAge(24 * 60 * 60);
						cookie.setPath("/server");
						response.addCookie(cookie);
						return ResponseJson.buildSuccessBody(result);
					} else {
						// A wrong password uses the same message as an unknown-user lookup failure
						// at the service level.
						failReason = MsgUtils.get("error.user.userorpass");
						result.put("token", null);
						result.put("role", null);
						return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(MsgUtils.get("error.user.userorpass")));
					}
				} else {
					// Blank username: rejected with no audit description, because eventDescription
					// is still null.
					log.warn("login fail\uff0cusername is null!");
					return ResponseJson
							.buildFailBody(ErrorCode.USER_ERROR.formatMessage(MsgUtils.get("error.user.usernamenull")));
				}
			} else {
				log.warn("login fail\uff0cinput param is null!");
				return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(MsgUtils.get("error.parameter")));
			}
		} catch (Exception ex) {
			// Any exception from lookup, bootstrap or encoding ends here with its message
			// returned; data is dereferenced again for the log.
			failReason = ex.getMessage();
			log.error("PublicUserController.userLogin interface error: inParam {}, errorMessage: ", data.getString("username"), ex);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(ex.getMessage()));
		} finally {
			auditLogService.insertAuditLogData(request, "Login", eventDescription, failReason, null);
		}
	}

	/**
	 * Passes the paging and filter Query to the service; on error only the generic USER_ERROR
	 * description is returned, not the exception message.
	 */
	@RequestMapping(value = "/getAllUserList", method = RequestMethod.POST)
	public JSONObject getAllUserList(@RequestBody Query<User> query) {
		List<UserInfo> pageResult = null;
		try {
			pageResult = userInfoService.getAllUserList(query);
		} catch (Exception e) {
			log.error("PublicUserController.getAllUserList interface error: inParam-{}, errorMessage: ",
					JSONObject.toJSON(query), e);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.getDescription());
		}
		return ResponseJson.buildSuccessBody(pageResult);
	}

	/**
	 * Same as getAllUserList, but it uses the service's basic-info variant of the list.
	 */
	@RequestMapping(value = "/getAllUserBasicInfoList", method = RequestMethod.POST)
	public JSONObject getAllUserBasicInfoList(@RequestBody Query<User> query) {
		List<UserInfo> pageResult;
		try {
			pageResult = userInfoService.getAllUserBasicInfoList(query);
		} catch (Exception e) {
			log.error("PublicUserController.getAllUserBasicInfoList interface error: inParam-{}, errorMessage: ",
					JSONObject.toJSON(query), e);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.getDescription());
		}
		return ResponseJson.buildSuccessBody(pageResult);
	}

	/**
	 * Returns the UserInfo the service builds for this id, which may be null if the service finds
	 * none.
	 */
	@RequestMapping(value = "/getUserInformationWithGroupById/{id}", method = RequestMethod.GET)
	public JSONObject getUserInformationWithGroupById(@PathVariable("id") Integer id) {
		UserInfo userInfo = null;
		try {
			userInfo = userInfoService.getUserInfoById(id);
		} catch (Exception ex) {
			log.error("PublicUserController.getUserInfoById: inParam-{}, errorMessage: ", id, ex);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(ex.getMessage()));
		}
		return ResponseJson.buildSuccessBody(userInfo);
	}

	/**
	 * Takes no input; the service decides which groups are returned.
	 */
	@RequestMapping(value = "/getAllGroupListByCompanyUsingManager", method = RequestMethod.GET)
	public JSONObject getAllGroupListByCompanyUsingManager() {
		try {
			List<PermissionGroup> permissionGroupList = userInfoService.getAllGroupListByCompanyUsingManager();
			return ResponseJson.buildSuccessBody(permissionGroupList);
		} catch (Exception ex) {
			log.error("PublicUserController.getUserInfoById: inParam-{}, errorMessage: ", ex);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(ex.getMessage()));
		}
	}

	/**
	 * Deletes through the service by user id; the audit entry records the id even when deletion
	 * fails.
	 */
	@RequestMapping(value = "/delete/{id}", method = RequestMethod.DELETE)
	public JSONObject deleteUser(HttpServletRequest request, @PathVariable Integer id) {
		String failReason = null;
		try {
			userInfoService.deleteUserByUserId(id);
		} catch (Exception ex) {
			failReason = ex.getMessage();
			log.error("PublicUserController.deleteUser: inParam-{}, errorMessage: ", id, ex);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(ex.getMessage()));
		} finally {
			auditLogService.insertAuditLogData(request, "User", "Delete user id: " + id, failReason, null);
		}
		return ResponseJson.buildSuccessBody();
	}

	//启动禁用用户
	@RequestMapping(value = "/editUserState", method = RequestMethod.POST)
	public JSONObject editUserState(HttpServletRequest request, @RequestBody JSONObject jsonObject) {
		// Declared outside the try so the log and audit can show them; they remain null if reading
		// the body throws first.
		Integer id = null;
		Integer validState = null;
		String failReason = null;
		try {
			id = jsonObject.getInteger("id");
			validState = jsonObject.getInteger("validState");
			userInfoService.editUserState(id,validState);
		} catch (Exception ex) {
			failReason = ex.getMessage();
			log.error("PublicUserController.editUserState: inParam-{} {}, errorMessage: ", id, validState, ex);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(ex.getMessage()));
		} finally {
			// Records the requested state change as text, for example "Edit user state id: 7 to
			// 0".
			auditLogService.insertAuditLogData(request, "User", "Edit user state id: " + id + " to " + validState, failReason, null);
		}
		return ResponseJson.buildSuccessBody();
	}

	/** 
	 * 保存SQLQuery
	 */
	@RequestMapping(value = "/usersavesqlquery", method = RequestMethod.POST)
	public JSONObject userSaveSqlQuery(@RequestBody JSONObject queryInfo) {
		// userId of null or 0 is rejected with PARA_ERROR; term is passed on without any check.
		Integer userId = queryInfo.getInteger("userId");
		String term = queryInfo.getString("term");
		if (userId != null && userId != 0) {
			try {
				return ResponseJson.buildSuccessBody(searchService.userSaveSqlQuery(userId, term));
			} catch (Exception e) {
				log.error("PublicUserController.userSaveSqlQuery interface error\uff1ainParam-{}, errorMessage: ", userId, e);
				return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR.formatMessage(e.getMessage()));
			}
		} else {
			return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR.getDescription());
		}

	}

	//保存sql文件
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/saveQuery", method = RequestMethod.POST)
	public JSONObject saveQuery(@RequestBody JSONObject queryInfo) {
		// Collects script metadata into a map for addSqlScript; a null body returns PARA_ERROR.
		if (queryInfo != null) {
			String dsName = queryInfo.getString("dsName");
			String dbName = queryInfo.getString("dbName");
			String schemaName = queryInfo.getString("schemaName");
			String filename = queryInfo.getString("filename");
			Integer userid = queryInfo.getInteger("userid");
			String query = queryInfo.getString("query");
			// dsName, userid and query are required; dbName, schemaName and filename may be null
			// and are stored as given.
			if (EmptyUtils.isEmpty(dsName) || EmptyUtils.isEmpty(userid) || EmptyUtils.isEmpty(query)) {
				return ResponseJson.buildFailBody("database\uff0cuserid\uff0cquery Statements cannot be null!");
			} else {
				Map map = new HashMap<>();
				map.put("dsName", dsName);
				map.put("dbName", dbName);
				map.put("schemaName", schemaName);
				map.put("userid", userid);
				map.put("filename", filename);
				map.put("queryString", query);
				// The creation time is set on the server in milliseconds, not taken from the
				// client.
				map.put("createTime", DateUtils.nowInMillis());

				try {
					searchService.addSqlScript(map);
					return ResponseJson.buildSuccessBody();
				} catch (Exception e) {
					log.error("PublicUserController.saveQuery interface error\uff1ainParam-{}, errorMessage: ", queryInfo.toJSONString(), e);
					return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.getDescription());
				}
			}
		} else {
			return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR.getDescription());
		}
	}

	//删除保存的查询
	@RequestMapping(value = "/delSql/{id}", method = RequestMethod.DELETE)
	public JSONObject deleteSQL(@PathVariable("id") Long id) {
		// Long is unboxed here, so id 0 is rejected as a parameter error before any delete.
		if (id != 0) {
			try {
				searchService.delete(id);
				return ResponseJson.buildSuccessBody();

			} catch (Exception e) {
				log.error("PublicUserController.deleteSQL interface error\uff1ainParam-{}, errorMessage: ", id, e);
				return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.getDescription());
			}
		} else {
			return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR.getDescription());
		}
	}

	//sql更改保存
	@RequestMapping(value = "/updateSQLString", method = RequestMethod.POST)
	public JSONObject updateSQLString(@RequestBody SqlScript record) {
		// The whole posted SqlScript goes to the service; which fields are changed is decided
		// there.
		try {
			searchService.updateSQLScript(record);
			return ResponseJson.buildSuccessBody();
		} catch (Exception ex) {
			log.error("PublicUserController.updateSQLString interface error\uff1ainParam-{}, errorMessage: ", record.toString(), ex);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.formatMessage(ex.getMessage()));
		}
	}

	/**
	 * 获取用户的数据源权限
	 * @param jsonObject
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/getAllPermissionListLikeDatasourceView", method = RequestMethod.POST)
	public JSONObject getAllPermissionListLikeDatasourceView(@RequestBody JSONObject jsonObject) {
		// Looks up the data-source permissions of the userId in the body; any failure, including a
		// missing body, returns the generic USER_ERROR description.
		try {
			Integer selectUserId = jsonObject.getInteger("userId");
			List<Map> lstDatasourceListForPermission = userInfoService.getDatasourcePermissionByUserId(selectUserId);
			return ResponseJson.buildSuccessBody(lstDatasourceListForPermission);

		} catch (Exception e) {
			log.error("PublicUserController.getAllPermissionListLikeDatasourceView interface error: errorMessage: ", e);
			return ResponseJson.buildFailBody(ErrorCode.USER_ERROR.getDescription());
		}
	}
}
