/*
 * Maps permission rule ids from SystemPermissionRuleEnum to arrays of regular expressions that
 * recognise the matching kinds of DM SQL statement. Each pattern starts with (?i), so matching
 * ignores case, and most require whitespace after their keywords, as in DROP\s+USER\s+. A rule
 * whose array is empty, such as EXPORT or IMPORT, has no pattern here. The map is filled once in
 * the static initializer and read through the public static field.
 */
package com.mc.datasource.dm;

import com.mc.enums.SystemPermissionRuleEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * DM拦截规则
 * 
 */

@SuppressWarnings({"rawtypes", "unchecked"})
public class DMSystemPermissionRule {
    /**
     * 导出数据
     */
    static String[] EXPORT = {};
    /**
     * 导入数据
     */
    static String[] IMPORT = {};
    /**
     * 更新表数据
     */
    static String[] UPDATE = {"(?i)UPDATE.*?SET"};
    /**
     * 删除用户
     */
    static String[] DELETE_USER = { "(?i)DROP\\s+USER\\s+" };
    /**
     * 创建用户/角色
     */
    static String[] CREATE_USER = { "(?i)(CREATE\\s+USER|CREATE\\s+ROLE)" };
    /**
     * 修改用户
     */
    static String[] MODIFY_USER = { "(?i)ALTER\\s+USER\\s+" };
    /**
     * 用户授权
     */
    static String[] AUTHORIZE_USER = { "(?i)GRANT\\s+" };
    /**
     * 删除架构
     */
    static String[] DROP_SCHEMA = { "(?i)DROP\\s+SCHEMA\\s+" };
    /**
     * 创建架构
     */
    static String[] CREATE_SCHEMA = { "(?i)CREATE\\s+SCHEMA\\s+" };
    /**
     * 修改架构
     */
    static String[] MODIFY_SCHEMA = { "(?i)ALTER\\s+SCHEMA\\s+" };
    /**
     * 删除表
     */
    static String[] DROP_TABLE = { "(?i)(DELETE\\s+FROM|TRUNCATE\\s+TABLE|DROP\\s+TABLE)\\s+" };
    /**
     * 创建表
     */
    static String[] CREATE_TABLE = { "(?i)(CREATE\\s+TABLE|REPLACE\\s+TABLE)\\s+" };
    /**
     * 修改表
     */
    static String[] MODIFY_TABLE = { "(?i)ALTER\\s+TABLE\\s+", "(?i)RENAME\\s+TABLE\\s+", "(?i)EXEC\\s+\\.\\w+\\.sp_*\\btable\\b" };
    /**
     * 删除视图
     */
    static String[] DROP_VIEW = { "(?i)DROP\\s+VIEW\\s+" };
    /**
     * 创建视图
     */
    static String[] CREATE_VIEW = { "(?i)CREATE\\s+(OR\\s+REPLACE\\s+)?.*?VIEW\\s+" };
    /**
     * 修改视图
     */
    static String[] MODIFY_VIEW = { "(?i)ALTER\\s+VIEW\\s+" };
    /**
     * 修改系统配置
     */
    static String[] MODIFY_SYSTEM_CONFIG = { "(?i)ALTER\\s+SYSTEM\\s+SET\\s+", "(?i)SET\\s+GLOBAL\\s+", "(?i)EXEC\\s+sp_configure\\s+" };
    /**
     * 权限规则Id与拦截正则的映射
     */
    public static Map<String, String[]> map = new HashMap();

    // Static fields initialise in textual order, so every pattern array declared above already
    // exists when this block runs; moving the block above them would store nulls. Keys are the
    // enum ids, so if two enum entries shared an id, the later put would replace the earlier
    // array.
    static
    {
        map.put(SystemPermissionRuleEnum.EXPORT.getId(), EXPORT);
        map.put(SystemPermissionRuleEnum.IMPORT.getId(), IMPORT);
        map.put(SystemPermissionRuleEnum.UPDATE.getId(), UPDATE);
        map.put(SystemPermissionRuleEnum.DELETE_USER.getId(), DELETE_USER);
        map.put(SystemPermissionRuleEnum.CREATE_USER.getId(), CREATE_USER);
        map.put(SystemPermissionRuleEnum.MODIFY_USER.getId(), MODIFY_USER);
        map.put(SystemPermissionRuleEnum.AUTHORIZE_USER.getId(), AUTHORIZE_USER);
        map.put(SystemPermissionRuleEnum.DROP_SCHEMA.getId(), DROP_SCHEMA);
        map.put(SystemPermissionRuleEnum.CREATE_SCHEMA.getId(), CREATE_SCHEMA);
        map.put(SystemPermissionRuleEnum.MODIFY_SCHEMA.getId(), MODIFY_SCHEMA);
        // The DROP_TABLE entry also covers DELETE FROM and TRUNCATE TABLE, so row deletion falls
        // under the same rule id as dropping a table.
        map.put(SystemPermissionRuleEnum.DROP_TABLE.getId(), DROP_TABLE);
        map.put(SystemPermissionRuleEnum.CREATE_TABLE.getId(), CREATE_TABLE);
        map.put(SystemPermissionRuleEnum.MODIFY_TABLE.getId(), MODIFY_TABLE);
        map.put(SystemPermissionRuleEnum.DROP_VIEW.getId(), DROP_VIEW);
        map.put(SystemPermissionRuleEnum.CREATE_VIEW.getId(), CREATE_VIEW);
        map.put(SystemPermissionRuleEnum.MODIFY_VIEW.getId(), MODIFY_VIEW);
        map.put(SystemPermissionRuleEnum.MODIFY_SYSTEM_CONFIG.getId(), MODIFY_SYSTEM_CONFIG);
    }
}
