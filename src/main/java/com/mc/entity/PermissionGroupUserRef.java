/*
 * Serializable Lombok bean linking a permission group id to a user id, with creation and update
 * stamps in two forms.
 */
package com.mc.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class PermissionGroupUserRef implements Serializable {
    private String groupId;
    private Integer userId;
    private Long createTime;
    private Date createTimestamp;
    private String createBy;
    private Long updateTime;
    private Date updateTimestamp;
    private String updateBy;
}
