/*
 * Serializable Lombok bean linking an apply id to a rule id, with a valid flag, a call count and
 * creation and update stamps.
 */
package com.mc.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class ApplyRuleRelation implements Serializable {
    private String relationId;
    private String applyId;
    private String ruleId;
    private Integer valid;
    private Integer callTimes;
    private Long createTime;
    private String createBy;
    private Long updateTime;
    private String updateBy;
}
