package com.mc.entity.dto;

import java.util.List;

import lombok.Data;

@Data
public class ApprovalFlowNodeDto {
    private String nodeId;
    private String flowId;
    private String nodeName;
    private Integer nodeLevel;
    private List<Integer> approverIds;
}
