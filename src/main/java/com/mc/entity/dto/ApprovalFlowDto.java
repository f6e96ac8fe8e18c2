package com.mc.entity.dto;

import java.util.List;

import lombok.Data;

@Data
public class ApprovalFlowDto {
    private String flowId;
    private String flowName;
    private String dsName;
    private List<ApprovalFlowNodeDto> nodes;
}
