/*
 * Catalog of 21 high-risk system permission rules, with ids SystemRule0 to SystemRule20. Each rule
 * stores an id, message keys for its name and description, and a risk level. Names and
 * descriptions are resolved through MsgUtils when read. getRegexes chooses the regex patterns for
 * a rule from the per-database rule class that matches the database type; each such class has a
 * static map keyed by rule id. The static helpers turn constants into PermissionRuleDto lists or
 * find a constant by id.
 */
package com.mc.enums;

import com.mc.common.SQLParse;
import com.mc.datasource.dm.DMSystemPermissionRule;
import com.mc.datasource.impala.ImpalaSystemPermissionRule;
import com.mc.datasource.kingbase.KingBaseSystemPermissionRule;
import com.mc.datasource.mssql.SqlServerSystemPermissionRule;
import com.mc.datasource.mysql.MysqlSystemPermissionRule;
import com.mc.datasource.oracle.OracleSystemPermissionRule;
import com.mc.datasource.postgresql.PgSystemPermissionRule;
import com.mc.datasource.sqlite.SqliteSystemPermissionRule;
import com.mc.entity.dto.PermissionRuleDto;
import com.mc.utils.MsgUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public enum SystemPermissionRuleEnum {


    /**
     * In every constant the name key and the description key are the same string, so a rule's name
     * and its comment resolve to the same text. The risk level is "high" for all of them.
     */
    GENERATE_TEST_DATA("SystemRule0","system.permission.rule.generateTestData","system.permission.rule.generateTestData","high"),

    EXPORT("SystemRule1","system.permission.rule.export","system.permission.rule.export","high"),

    IMPORT("SystemRule2","system.permission.rule.import","system.permission.rule.import","high"),

    UPDATE("SystemRule3","system.permission.rule.update","system.permission.rule.update","high"),

    DELETE_USER("SystemRule4","system.permission.rule.user.delete","system.permission.rule.user.delete","high"),

    CREATE_USER("SystemRule5","system.permission.rule.user.create","system.permission.rule.user.create","high"),

    MODIFY_USER("SystemRule6","system.permission.rule.user.modify","system.permission.rule.user.modify","high"),

    AUTHORIZE_USER("SystemRule7","system.permission.rule.user.authorize","system.permission.rule.user.authorize","high"),

    DROP_DATABASE("SystemRule8","system.permission.rule.database.drop","system.permission.rule.database.drop","high"),

    CREATE_DATABASE("SystemRule9","system.permission.rule.database.create","system.permission.rule.database.create","high"),

    MODIFY_DATABASE("SystemRule10","system.permission.rule.database.modify","system.permission.rule.database.modify","high"),

    DROP_SCHEMA("SystemRule11","system.permission.rule.schema.drop","system.permission.rule.schema.drop","high"),

    CREATE_SCHEMA("SystemRule12","system.permission.rule.schema.create","system.permission.rule.schema.create","high"),

    MODIFY_SCHEMA("SystemRule13","system.permission.rule.schema.modify","system.permission.rule.schema.modify","high"),

    DROP_TABLE("SystemRule14","system.permission.rule.table.drop","system.permission.rule.table.drop","high"),

    CREATE_TABLE("SystemRule15","system.permission.rule.table.create","system.permission.rule.table.create","high"),

    MODIFY_TABLE("SystemRule16","system.permission.rule.table.modify","system.permission.rule.table.modify","high"),

    DROP_VIEW("SystemRule17","system.permission.rule.view.drop","system.permission.rule.view.drop","high"),

    CREATE_VIEW("SystemRule18","system.permission.rule.view.create","system.permission.rule.view.create","high"),

    MODIFY_VIEW("SystemRule19","system.permission.rule.view.modify","system.permission.rule.view.modify","high"),

    MODIFY_SYSTEM_CONFIG("SystemRule20","system.permission.rule.system.config.modify","system.permission.rule.system.config.modify","high");


    /**
     * The arguments are, in order: rule id, name message key, description message key, risk level.
     */
    SystemPermissionRuleEnum(String id, String name, String desc,String riskLevel) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.riskLevel = riskLevel;
    }

    private String id;
    private String name;
    private String desc;
    /**
     * riskLevel has no getter; the static helpers below read it directly.
     */
    private String riskLevel;

    public String getId() {
        return id;
    }

    public String getName() {
        // Resolves the stored key through MsgUtils on each call instead of returning the raw key.
        return MsgUtils.get(name);
    }

    public String getDesc() {
        return MsgUtils.get(desc);
    }


    /**
     * 正则表达式根据生效数据库类型选择
     */
    public String[] getRegexes(String dbType) {

        // The database type checks run in this order and the first match wins. For a MySQL type,
        // DROP_TABLE returns MysqlSystemPermissionRule.map.get("SystemRule14"). The result is null
        // when no check matches or when that map has no entry for the id.
        if (SQLParse.isMySQL(dbType)) {
            return MysqlSystemPermissionRule.map.get(id);
        }

        if (SQLParse.isOracle(dbType)) {
            return OracleSystemPermissionRule.map.get(id);
        }

        if (SQLParse.isPostgreSQL(dbType)) {
            return PgSystemPermissionRule.map.get(id);
        }

        if (SQLParse.isSqlServer(dbType)) {
            return SqlServerSystemPermissionRule.map.get(id);
        }

        if (SQLParse.isKingBase(dbType)) {
            return KingBaseSystemPermissionRule.map.get(id);
        }

        if (SQLParse.isDM(dbType)) {
            return DMSystemPermissionRule.map.get(id);
        }

        if (SQLParse.isSQLite(dbType)) {
            return SqliteSystemPermissionRule.map.get(id);
        }

        // Any Hadoop connection type uses the Impala rule patterns.
        if (SQLParse.isHadoopConnection(dbType)) {
            return ImpalaSystemPermissionRule.map.get(id);
        }

        return null;

    }

    /**
     * Builds one DTO per constant in declaration order, which gives 21 entries with resolved name
     * and comment texts.
     */
    public static List<PermissionRuleDto> getAllRuleDtoList() {
        List<PermissionRuleDto> list = new ArrayList<>();
        PermissionRuleDto permissionRuleDto;

        for (SystemPermissionRuleEnum value : SystemPermissionRuleEnum.values()) {
            permissionRuleDto = new PermissionRuleDto();
            permissionRuleDto.setRuleId(value.getId());
            String name = value.getName();

            permissionRuleDto.setRuleName(name);

            permissionRuleDto.setComment(value.getDesc());
            permissionRuleDto.setRiskLevel(value.riskLevel);
            list.add(permissionRuleDto);
        }
        return list;
    }

    /**
     * 通过规则id获取规则列表
     */
    public static List<PermissionRuleDto> getRuleDtoListByIds(List<String> ids){
        List<PermissionRuleDto> list = new ArrayList<>();
        // Null or empty ids returns an empty list right away.
        if (CollectionUtils.isEmpty(ids)) {
            return list;
        }
        PermissionRuleDto permissionRuleDto;
        // The loop runs over the constants, not over ids. The output therefore follows declaration
        // order, ids with no matching rule are skipped, and a repeated id still yields one entry.
        // For ["SystemRule3","x","SystemRule1"] the result is EXPORT, then UPDATE.
        for (SystemPermissionRuleEnum value : SystemPermissionRuleEnum.values()) {
            if (ids.contains(value.getId())) {
                permissionRuleDto = new PermissionRuleDto();
                permissionRuleDto.setRuleId(value.getId());
                String name = value.getName();
                permissionRuleDto.setRuleName(name);
                permissionRuleDto.setComment(value.getDesc());
                permissionRuleDto.setRiskLevel(value.riskLevel);
                list.add(permissionRuleDto);
            }

        }
        return list;
    }

    /**
     * Linear search by id that returns null when nothing matches. Because the call is id.equals, a
     * null id throws NullPointerException.
     */
    public static SystemPermissionRuleEnum getSystemPermissionRuleEnumById(String id) {
        for (SystemPermissionRuleEnum value : SystemPermissionRuleEnum.values()) {
            if (id.equals(value.getId())) {
                return value;
            }
        }
        return null;
    }
}
