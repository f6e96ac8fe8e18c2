/*
 * Maps each permission rule id to an array of regular expressions that recognise SQL Server
 * statements of that kind. The static block keys each array in the public map by the matching
 * SystemPermissionRuleEnum id when the class is initialised. The (?i) prefix makes every pattern
 * ignore letter case.
 */
package com.mc.datasource.mssql;

import com.mc.enums.SystemPermissionRuleEnum;

import java.util.HashMap;
import java.util.Map;

public class SqlServerSystemPermissionRule {
    /**
     * EXPORT and IMPORT hold no patterns, so their map entries are empty arrays rather than absent
     * keys.
     */
    static String[] EXPORT = new String[]{
    };
    static String[] IMPORT = new String[]{};

    /**
     * Without the DOTALL flag, .*? does not cross a line break, so UPDATE and SET must be on one
     * line. For example "update t set a=1" matches, with the lazy quantifier stopping at the first
     * SET.
     */
    static String[] UPDATE = new String[]{
            "(?i)UPDATE.*?SET"
    };

    static String[] DELETE_USER = new String[]{
            "(?i)DROP\\s+USER\\s+"
    };

    static String[] CREATE_USER = new String[]{
            "(?i)(CREATE\\s+USER|CREATE\\s+ROLE)"
    };

    static String[] MODIFY_USER = new String[]{
            "(?i)ALTER\\s+USER\\s+"
    };

    static String[] AUTHORIZE_USER = new String[]{
            "(?i)GRANT\\s+"
    };

    static String[] DROP_DATABASE = new String[]{
            "(?i)DROP\\s+DATABASE\\s+"
    };

    static String[] CREATE_DATABASE = new String[]{
            "(?i)CREATE\\s+DATABASE\\s+"
    };

    static String[] MODIFY_DATABASE = new String[]{
            "(?i)ALTER\\s+DATABASE\\s+"
    };

    static String[] DROP_SCHEMA = new String[]{
            "(?i)DROP\\s+SCHEMA\\s+"
    };

    static String[] CREATE_SCHEMA = new String[]{
            "(?i)CREATE\\s+SCHEMA\\s+"
    };

    static String[] MODIFY_SCHEMA = new String[]{
            "(?i)ALTER\\s+SCHEMA\\s+"
    };

    /**
     * Row deletion and truncation share this rule id with DROP TABLE.
     */
    static String[] DROP_TABLE = new String[]{
            "(?i)(DELETE\\s+FROM|TRUNCATE\\s+TABLE|DROP\\s+TABLE)\\s+"
    };

    /**
     * The second pattern counts SELECT ... INTO, which creates a table from a query, as table
     * creation.
     */
    static String[] CREATE_TABLE = new String[]{
            "(?i)(CREATE\\s+TABLE|REPLACE\\s+TABLE)\\s+",
            "(?i)SELECT\\s+.*?INTO"
    };

    /**
     * (\\w*\\.)* allows qualifiers such as "master.dbo." before sp_tableoption. In the last
     * pattern the dot before sp_rename is unescaped and matches any one character, such as the dot
     * in "EXEC dbo.sp_rename".
     */
    static String[] MODIFY_TABLE = new String[]{
            "(?i)ALTER\\s+TABLE\\s+",
            "(?i)RENAME\\s+TABLE\\s+",
            "(?i)EXEC\\s+(\\w*\\.)*sp_tableoption\\b",
            "(?i)EXEC\\s+.*?.sp_rename"
    };

    static String[] DROP_VIEW = new String[]{
            "(?i)DROP\\s+VIEW\\s+"
    };

    /**
     * The lazy gap before VIEW lets other words sit between CREATE and VIEW, so "CREATE OR ALTER
     * VIEW v" matches as well as "CREATE VIEW v".
     */
    static String[] CREATE_VIEW = new String[]{
            "(?i)CREATE\\s+(OR\\s+REPLACE\\s+)?.*?VIEW\\s+"
    };

    static String[] MODIFY_VIEW = new String[]{
            "(?i)ALTER\\s+VIEW\\s+"
    };

    static String[] MODIFY_SYSTEM_CONFIG = new String[]{
            "(?i)ALTER\\s+SYSTEM\\s+SET\\s+",
            "(?i)SET\\s+GLOBAL\\s+",
            "(?i)EXEC\\s+sp_configure\\s+"
    };

    /**
     * Public, mutable HashMap filled once in the static block below; if two ids were equal, put
     * would keep only the last array.
     */
    public static Map<String, String[]> map = new HashMap<>();


    static {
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
        map.put(SystemPermissionRuleEnum.DROP_TABLE.getId(), DROP_TABLE);
        map.put(SystemPermissionRuleEnum.CREATE_TABLE.getId(), CREATE_TABLE);
        map.put(SystemPermissionRuleEnum.MODIFY_TABLE.getId(), MODIFY_TABLE);
        map.put(SystemPermissionRuleEnum.DROP_VIEW.getId(), DROP_VIEW);
        map.put(SystemPermissionRuleEnum.CREATE_VIEW.getId(), CREATE_VIEW);
        map.put(SystemPermissionRuleEnum.MODIFY_VIEW.getId(), MODIFY_VIEW);
        map.put(SystemPermissionRuleEnum.MODIFY_SYSTEM_CONFIG.getId(), MODIFY_SYSTEM_CONFIG);
    }

}
