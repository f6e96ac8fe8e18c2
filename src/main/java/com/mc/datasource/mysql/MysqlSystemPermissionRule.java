/*
 * Holds, for each permission id from SystemPermissionRuleEnum, a list of case-insensitive regular
 * expressions for MySQL statements, and publishes them in a static map. The arrays are initialised
 * when the class loads, and the static block then fills the map, so the map is complete before
 * other code can read it.
 */
package com.mc.datasource.mysql;

import com.mc.enums.SystemPermissionRuleEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Each array may hold several alternative patterns; every pattern begins with (?i), so keywords
 * match in any case.
 */
public class MysqlSystemPermissionRule {
	// 导出
	static String[] EXPORT = new String[] {};

	// 导入
	static String[] IMPORT = new String[] {};

	// 数据更新
	static String[] UPDATE = new String[] { "(?i)UPDATE.*?SET" };

	// 删除数据库用户
	static String[] DELETE_USER = new String[] { "(?i)DROP\\s+USER\\s+" };
	// 创建数据库用户
	static String[] CREATE_USER = new String[] { "(?i)(CREATE\\s+USER|CREATE\\s+ROLE)" };
	// 修改数据库用户
	static String[] MODIFY_USER = new String[] { "(?i)ALTER\\s+USER\\s+" };
	// 数据库用户授权
	static String[] AUTHORIZE_USER = new String[] { "(?i)GRANT\\s+" };

	// 删除数据库
	static String[] DROP_DATABASE = new String[] { "(?i)DROP\\s+DATABASE\\s+" };
	// 创建数据库
	static String[] CREATE_DATABASE = new String[] { "(?i)CREATE\\s+DATABASE\\s+" };
	// 修改数据库
	static String[] MODIFY_DATABASE = new String[] { "(?i)ALTER\\s+DATABASE\\s+" };

	// 删除表，删除表数据
	static String[] DROP_TABLE = new String[] { "(?i)(DELETE\\s+FROM|TRUNCATE\\s+TABLE|DROP\\s+TABLE)\\s+" };
	// 创建表
	static String[] CREATE_TABLE = new String[] { "(?i)(CREATE\\s+TABLE|REPLACE\\s+TABLE)\\s+" };
	// 修改表
	static String[] MODIFY_TABLE = new String[] { "(?i)ALTER\\s+TABLE\\s+", "(?i)RENAME\\s+TABLE\\s+",
			"(?i)EXEC\\s+\\.\\w+\\.sp_*\\btable\\b" };

	// 删除视图
	static String[] DROP_VIEW = new String[] { "(?i)DROP\\s+VIEW\\s+" };
	// 创建视图
	static String[] CREATE_VIEW = new String[] { "(?i)CREATE\\s+(OR\\s+REPLACE\\s+)?.*?VIEW\\s+" };
	// 修改视图
	static String[] MODIFY_VIEW = new String[] { "(?i)ALTER\\s+VIEW\\s+" };
	
	// 修改数据库配置
	static String[] MODIFY_SYSTEM_CONFIG = new String[] {"(?i)ALTER\\s+SYSTEM\\s+SET\\s+","(?i)SET\\s+GLOBAL\\s+","(?i)EXEC\\s+sp_configure\\s+"};

	/**
	 * Public and mutable, so other code can add or replace entries; a repeated id in the block
	 * below would keep only the later array.
	 */
	public static Map<String, String[]> map = new HashMap<String, String[]>();
	static {
		// EXPORT and IMPORT map to empty arrays, so they carry no pattern at all.
		map.put(SystemPermissionRuleEnum.EXPORT.getId(), EXPORT);
		map.put(SystemPermissionRuleEnum.IMPORT.getId(), IMPORT);
		// The UPDATE pattern lets any text sit between UPDATE and the first SET, for example
		// UPDATE t1 JOIN t2 ON t1.id = t2.id SET.
		map.put(SystemPermissionRuleEnum.UPDATE.getId(), UPDATE);
		map.put(SystemPermissionRuleEnum.DELETE_USER.getId(), DELETE_USER);
		map.put(SystemPermissionRuleEnum.CREATE_USER.getId(), CREATE_USER);
		map.put(SystemPermissionRuleEnum.MODIFY_USER.getId(), MODIFY_USER);
		map.put(SystemPermissionRuleEnum.AUTHORIZE_USER.getId(), AUTHORIZE_USER);
		map.put(SystemPermissionRuleEnum.DROP_DATABASE.getId(), DROP_DATABASE);
		map.put(SystemPermissionRuleEnum.CREATE_DATABASE.getId(), CREATE_DATABASE);
		map.put(SystemPermissionRuleEnum.MODIFY_DATABASE.getId(), MODIFY_DATABASE);
		// The DROP_TABLE entry also covers DELETE FROM and TRUNCATE TABLE, so removing rows counts
		// under the same id as dropping a table.
		map.put(SystemPermissionRuleEnum.DROP_TABLE.getId(), DROP_TABLE);
		map.put(SystemPermissionRuleEnum.CREATE_TABLE.getId(), CREATE_TABLE);
		map.put(SystemPermissionRuleEnum.MODIFY_TABLE.getId(), MODIFY_TABLE);
		map.put(SystemPermissionRuleEnum.DROP_VIEW.getId(), DROP_VIEW);
		// The view pattern allows an optional OR REPLACE and then any text before VIEW, so clauses
		// such as ALGORITHM or DEFINER still match.
		map.put(SystemPermissionRuleEnum.CREATE_VIEW.getId(), CREATE_VIEW);
		map.put(SystemPermissionRuleEnum.MODIFY_VIEW.getId(), MODIFY_VIEW);
		map.put(SystemPermissionRuleEnum.MODIFY_SYSTEM_CONFIG.getId(), MODIFY_SYSTEM_CONFIG);
	}
}
