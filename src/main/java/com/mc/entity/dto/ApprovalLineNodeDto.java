/*
 * Adds to ApprovalFlowNodeDto apply and status ids, approver id and name, level, status and
 * comment.
 */
package com.mc.entity.dto;

import lombok.Data;

@Data
public class ApprovalLineNodeDto extends ApprovalFlowNodeDto {

    /**
     * This is primitive, so when unset it reads 0 rather than null.
     */
    private long operateTime;

    private String approvalStatusId;

    private String applyId;

    private Integer approveLevel;

    private Integer approveUserId;

    private String approveUserName;

    private Integer status;

    private String comment;

}
