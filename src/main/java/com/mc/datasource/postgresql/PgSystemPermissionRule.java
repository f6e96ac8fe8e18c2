/*
 * Groups case-insensitive SQL regex patterns by privileged operation category and registers each
 * group in a shared static map keyed by the id of the matching SystemPermissionRuleEnum constant.
 * The static initializer fills the map once, when the class loads, so lookups see every category
 * without any setup call. Each category maps to an array of zero, one or three patterns.
 */
package com.mc.datasource.postgresql;

import com.mc.enums.SystemPermissionRuleEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限太大，进行限制
 */
public class PgSystemPermissionRule {
    /**
     * 导出、备份
     */
    static String[] EXPORT = new String[]{};

    /**
     * 导入、恢复
     */
    static String[] IMPORT = new String[]{};

    /**
     * The lazy .*? runs without DOTALL, so UPDATE and SET must appear in that order on one line.
     * There are no word boundaries, so the letters UPDATE inside a longer word, followed later by
     * SET, also match.
     */
    static String[] UPDATE = new String[]{
            "(?i)UPDATE.*?SET"
    };

    //删除用户/角色:    DROP USER
    static String[] DELETE_USER = new String[]{
            "(?i)DROP\\s+(USER|ROLE)\\s+"
    };

    //创建用户         CREATE USER  CREATE ROLE
    static String[] CREATE_USER = new String[]{
            "(?i)(CREATE\\s+USER|CREATE\\s+ROLE)"
    };


    //修改用户/角色:  ALTER USER
    static String[] MODIFY_USER = new String[]{
            "(?i)ALTER\\s+USER\\s+"
    };

    //角色授权        GRANT
    static String[] AUTHORIZE_USER = new String[]{
            "(?i)GRANT\\s+"
    };

    //删除数据库       DROP DATABASE
    static String[] DROP_DATABASE = new String[]{
            "(?i)DROP\\s+DATABASE\\s+"
    };

    //触发器、函数、存储过程 定义语句暂未处理

    //创建数据库       CREATE DATABASE
    static String[] CREATE_DATABASE = new String[]{
            "(?i)CREATE\\s+DATABASE\\s+"
    };

    //修改数据库       ALTER  DATABASE
    static String[] MODIFY_DATABASE = new String[]{
            "(?i)ALTER\\s+DATABASE\\s+"
    };

    //删除scheme       DROP  SCHEMA
    static String[] DROP_SCHEMA = new String[]{
            "(?i)DROP\\s+SCHEMA\\s+"
    };

    //创建scheme     CREATE  SCHEMA
    static String[] CREATE_SCHEMA = new String[]{
            "(?i)CREATE\\s+SCHEMA\\s+"
    };

    //修改scheme   ALTER  SCHEMA
    static String[] MODIFY_SCHEMA = new String[]{
            "(?i)ALTER\\s+SCHEMA\\s+"
    };

    //删除表/数据:    DELETE FROM  TRUNCATE TABLE  DROP TABLE
    static String[] DROP_TABLE = new String[]{
            "(?i)(DELETE\\s+FROM|TRUNCATE\\s+TABLE|DROP\\s+TABLE)\\s+"
    };

    //创建表          CREATE TABLE
    static String[] CREATE_TABLE = new String[]{
            "(?i)(CREATE\\s+TABLE|REPLACE\\s+TABLE)\\s+"
    };

    //修改表、索引、列/表重命名,     ALTER TABLE    RENAME TABLE  EXEC sp_rename
    static String[] MODIFY_TABLE = new String[]{
            "(?i)ALTER\\s+TABLE\\s+",
            "(?i)RENAME\\s+TABLE\\s+",
            "(?i)EXEC\\s+\\.\\w+\\.sp_*\\btable\\b"
    };


    //删除视图:       DROP VIEW
    static String[] DROP_VIEW = new String[]{
            "(?i)DROP\\s+VIEW\\s+"
    };

    //创建视图:        CREATE VIEW
    static String[] CREATE_VIEW = new String[]{
            "(?i)CREATE\\s+(OR\\s+REPLACE\\s+)?.*?VIEW\\s+"
    };

    //修改视图         ALTER  VIEW
    static String[] MODIFY_VIEW = new String[]{
            "(?i)ALTER\\s+VIEW\\s+"
    };


    //修改系统配置参数  ALTER SYSTEM SET    SET GLOBAL hash_join_function_min_num_mapjoin=7;    EXEC  sp_configure 'show advanced options',1;
    static String[] MODIFY_SYSTEM_CONFIG = new String[]{
            "(?i)ALTER\\s+SYSTEM\\s+SET\\s+",
            "(?i)SET\\s+GLOBAL\\s+",
            "(?i)EXEC\\s+sp_configure\\s+"
    };

    /**
     * This map is public and mutable, and its values are the same array objects as the fields
     * above. A change made through it is therefore seen by every later lookup. If two enum
     * constants returned the same id, the later put would replace the earlier category.
     */
    public static Map<String, String[]> map = new HashMap<>();

    static {
        // EXPORT and IMPORT are registered with empty arrays. A lookup for their ids therefore
        // returns a zero-length array rather than null, and that array holds no pattern.
        map.put(SystemPermissionRuleEnum.EXPORT.getId(), EXPORT);
        map.put(SystemPermissionRuleEnum.IMPORT.getId(), IMPORT);

        map.put(SystemPermissionRuleEnum.UPDATE.getId(), UPDATE);
        map.put(SystemPermissionRuleEnum.DELETE_USER.getId(), DELETE_USER);
        map.put(SystemPermissionRuleEnum.CREATE_USER.getId(), CREATE_USER);
        map.put(SystemPermissionRuleEnum.MODIFY_USER.getId(), MODIFY_USER);
        map.put(SystemPermissionRuleEnum.AUTHORIZE_USER.getId(), AUTHORIZE_USER);

        map.put(SystemPermissionRuleEnum.DROP_DATABASE.getId(), DROP_DATABASE);
        map.put(SystemPermissionRuleEnum.CREATE_DATABASE.getId(), CREATE_DATABASE);
        map.put(SystemPermissionRuleEnum.MODIFY_DATABASE.getId(), MODIFY_DATABASE);

        map.put(SystemPermissionRuleEnum.DROP_SCHEMA.getId(), DROP_SCHEMA);
        map.put(SystemPermissionRuleEnum.CREATE_SCHEMA.getId(), CREATE_SCHEMA);
        map.put(SystemPermissionRuleEnum.MODIFY_SCHEMA.getId(), MODIFY_SCHEMA);

        // The DROP_TABLE category also covers DELETE FROM and TRUNCATE TABLE. Each keyword pair
        // needs trailing whitespace, so "delete from t" matches through "delete from ".
        map.put(SystemPermissionRuleEnum.DROP_TABLE.getId(), DROP_TABLE);
        map.put(SystemPermissionRuleEnum.CREATE_TABLE.getId(), CREATE_TABLE);
        // MODIFY_TABLE and MODIFY_SYSTEM_CONFIG are the only categories that hold three patterns
        // each. Every other category holds one or none.
        map.put(SystemPermissionRuleEnum.MODIFY_TABLE.getId(), MODIFY_TABLE);

        map.put(SystemPermissionRuleEnum.DROP_VIEW.getId(), DROP_VIEW);
        // The .*? before VIEW lets other words sit between CREATE and VIEW on the same line. For
        // example, "CREATE TEMP VIEW v" matches.
        map.put(SystemPermissionRuleEnum.CREATE_VIEW.getId(), CREATE_VIEW);
        map.put(SystemPermissionRuleEnum.MODIFY_VIEW.getId(), MODIFY_VIEW);

        // Configuration changes include SET GLOBAL and EXEC sp_configure forms next to ALTER
        // SYSTEM SET.
        map.put(SystemPermissionRuleEnum.MODIFY_SYSTEM_CONFIG.getId(), MODIFY_SYSTEM_CONFIG);
	}


}
