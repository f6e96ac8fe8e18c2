/*
 * Serializable Lombok bean linking a permission group to a data source and database, with a
 * permission type, a string of rule ids, and creation and update stamps in two forms.
 */
package com.mc.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class PermissionGroupDsRef implements Serializable {
    private String groupId;
    private String dsName;
    private String dbName;
    private Integer permissionType;
    private String permissionRuleIds;
    private Long createTime;
    private Date createTimestamp;
    private String createBy;
    private Long updateTime;
    private Date updateTimestamp;
    private String updateBy;
}
