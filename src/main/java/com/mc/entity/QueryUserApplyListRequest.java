/*
 * Lombok bean of apply list filters: data source, status, permission type, applicant and time
 * range.
 */
package com.mc.entity;

import lombok.Data;

@Data
public class QueryUserApplyListRequest {
    private String dsName;
    private Integer status;
    private Integer permissionType;
    private String applyUserName;
    private Long startTime;
    private Long endTime;
}
