/*
 * Describes one rule by a numeric level, a type and content text.
 */
package com.mc.entity.dto;

import lombok.Data;

@Data
public class RuleDetailDto {
    private Integer ruleLevel;
    
    //规则类型
    private String ruleType;
    //规则内容
    private String ruleContent;
}
