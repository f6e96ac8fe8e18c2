/*
 * Lombok request bean carrying an operation type and the apply id it targets.
 */
package com.mc.entity;

import lombok.Data;

@Data
public class OperateApplyRequest {
    private String operateType;
    private String applyId;
}
