/*
 * Lombok data holder grouping Ds entries under a folder id and name.
 */
package com.mc.entity;

import java.util.List;

import lombok.Data;

@Data
public class FolderDs {

    private String folderId;

    private String folderName;

    private List<Ds> ds;
}
