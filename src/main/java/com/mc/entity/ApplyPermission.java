/*
 * Serializable record of one permission application: the target data source, database, schema and
 * table, the applied SQL or operation, the applicant, type and status codes, a validity window and
 * count, audit fields, and five spare integer and string columns.
 */
package com.mc.entity;

import lombok.Data;

import java.io.Serializable;

@Data
public class ApplyPermission implements Serializable {
    private String applyId;
    private String dsName;
    private String dbName;
    private String schemaName;
    private String tableName;
    private String sqlApplied;
    private String operationApplied;
    private Integer applyUserId;
    private String applyUserName;
    private Integer permissionType;
    private Integer status;
    private String comment;
    private Long validTimeStart;
    private Long validTimeEnd;
    private Integer validTimes;
    private Long createTime;
    private String createBy;
    private Long updateTime;
    private String updateBy;
    private Integer eInt1;
    private Integer eInt2;
    private Integer eInt3;
    private Integer eInt4;
    private Integer eInt5;
    private String eVarchar1;
    private String eVarchar2;
    private String eVarchar3;
    private String eVarchar4;
    private String eVarchar5;
}
