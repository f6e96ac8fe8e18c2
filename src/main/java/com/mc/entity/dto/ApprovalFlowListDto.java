/*
 * Wraps one list of ApprovalFlowDto so it can be passed as one object.
 */
package com.mc.entity.dto;

import lombok.Data;

import java.util.List;

@Data
public class ApprovalFlowListDto {

    private List<ApprovalFlowDto> approvalFlowList;
}
