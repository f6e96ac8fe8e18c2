/*
 * Lombok bean of rule filters: database types, rule name, risk level and creator.
 */
package com.mc.entity;

import java.util.List;

import lombok.Data;

@Data
public class QueryPermissionRuleParam {
    private List<String> dbTypeList;
    private String ruleName;
    private String riskLevel;
    private String createBy;
}
