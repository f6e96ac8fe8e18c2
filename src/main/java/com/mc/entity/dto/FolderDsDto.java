/*
 * Holds a data source name with a source and a target folder id.
 */
package com.mc.entity.dto;

import lombok.Data;

@Data
public class FolderDsDto {

    private String sourceFolderId;

    private String targetFolderId;

    private String dsName;
}
