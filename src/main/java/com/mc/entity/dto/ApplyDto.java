/*
 * Lombok transfer bean for a permission application: data source and type, applicant, permission
 * type, rule ids alongside full rule objects, status, comment, validity window and count, and
 * creation and update stamps.
 */
package com.mc.entity.dto;

import java.util.List;

import lombok.Data;

@Data
public class ApplyDto {
    private String applyId;
    private String dsName;
    private String dbType;
    private Integer applyUserId;
    private String applyUserName;
    private Integer permissionType;
    private List<String> ruleIds;
    private List<PermissionRuleDto> rules;
    private Integer status;
    private String comment;
    private Long validTimeStart;
    private Long validTimeEnd;
    private Integer validTimes;
    private Long createTime;
    private String createBy;
    private Long updateTime;
    private String updateBy;
    // the approver's comment
    private String responseComment;
}
