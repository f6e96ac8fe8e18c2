/*
 * Lombok transfer bean for a permission rule: its details, risk level, database types, validity
 * window and count, call count, a tag flag, operation label, and stamps. check() validates the
 * fields that must be present.
 */
package com.mc.entity.dto;

import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class PermissionRuleDto {

    private String ruleId;

    private String ruleName;

    private List<RuleDetailDto> ruleDetail;

    private String comment;

    private String riskLevel;

    private List<String> dbTypeList;

    private Long validTimeStart;

    private Long validTimeEnd;

    private Integer validTimes;

    private Integer callTimes;

    private Integer valid;

    private boolean tag;

    // allow / forbid label
    private String operation;

    private Long createTime;

    private String createBy;

    private Long updateTime;

    private String updateBy;

    /**
     * Throws IllegalArgumentException at the first gap, in this order: a blank name, then null or
     * empty details, then a null or empty type list. A rule named "  " fails on its name even if
     * both lists are also empty.
     */
    public void check() {
        if(StringUtils.isBlank(ruleName)) {
            throw new IllegalArgumentException("RuleName is blank");
        }
        if(ruleDetail == null || ruleDetail.isEmpty()) {
            throw new IllegalArgumentException("RuleDetail is empty");
        }
        if(dbTypeList == null || dbTypeList.isEmpty()) {
            throw new IllegalArgumentException("DbTypeList is empty");
        }
    }
}
