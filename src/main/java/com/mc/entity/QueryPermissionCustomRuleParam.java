/*
 * Lombok bean of filters for custom rules: group, data source, database type, name, creator.
 */
package com.mc.entity;

import lombok.Data;

@Data
public class QueryPermissionCustomRuleParam {
    private String groupId;
    private String dsName;
    private String dbType;
    private String ruleName;
    private String createBy;
}
