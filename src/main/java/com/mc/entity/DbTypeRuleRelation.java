/*
 * Serializable Lombok bean pairing a rule id with a database type, plus creation and update
 * stamps.
 */
package com.mc.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class DbTypeRuleRelation implements Serializable {
    private String relationId;
    private String ruleId;
    private String dbType;
    private Long createTime;
    private String createBy;
    private Long updateTime;
    private String updateBy;
}
