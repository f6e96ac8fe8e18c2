/*
 * Lombok request bean with an operation type, an apply id and a comment.
 */
package com.mc.entity;

import lombok.Data;

@Data
public class OperateApprovalRequest {
    private String operateType;
    private String applyId;
    private String comment;
}
