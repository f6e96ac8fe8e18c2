package com.mc.entity;

import lombok.Data;

@Data
public class SqlCallListParam {
    // time range type, as in the other statistics requests
    private Integer type;
    private Long startTime;
    private Long endTime;
    private String createBy;
    private String dsName;
    private String dbName;
    private Integer executeState;
    private String operateType;
    private UserIdentity userIdentity;
}
