/*
 * Serializable Lombok bean for a permission group: id, name, comment, and creation and update
 * stamps kept both as numbers and as Dates.
 */
package com.mc.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class PermissionGroup implements Serializable {
    private String groupId;
    private String groupName;
    private String comment;
    private Long createTime;
    private Date createTimestamp;
    private String createBy;
    private Long updateTime;
    private Date updateTimestamp;
    private String updateBy;
}
