/*
 * Serializable Lombok bean tying a folder id, a data source name and a user, with creation stamps.
 */
package com.mc.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class FolderDataSourceUserRef implements Serializable {
    private Long id;
    private String folderId;
    private String dsName;
    private String userName;
    private Integer userId;
    private Long createTime;
    private String createBy;
}
