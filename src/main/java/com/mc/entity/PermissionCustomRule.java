/*
 * Serializable rule record whose accessors, equals, hashCode and toString come from Lombok @Data:
 * name, detail, risk level, validity window and count, creation and update stamps, and ten
 * extension slots.
 */
package com.mc.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 自定义规则实体类
 */
@Data
public class PermissionCustomRule implements Serializable {

    private String ruleId;

    private String ruleName;

    private String ruleDetail;

    private String comment;

    private String riskLevel;

    private Long validTimeStart;

    private Long validTimeEnd;

    private Integer validTimes;

    private Long createTime;

    private String createBy;

    private Long updateTime;

    private String updateBy;

    /**
     * Declared as Object, so any value type fits here, and callers must cast on read.
     */
    private Object eInt1;

    private Object eInt2;

    private Object eInt3;

    private Object eInt4;

    private Object eInt5;

    private String eVarchar1;

    private String eVarchar2;

    private String eVarchar3;

    private String eVarchar4;

    private String eVarchar5;

}
