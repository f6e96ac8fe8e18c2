/*
 * A Folder that also carries a list of FolderDsDto entries in the field named dsNames.
 */
package com.mc.entity.dto;

import com.mc.entity.Folder;
import lombok.Data;

import java.util.List;

@Data
public class FolderDsListDto extends Folder {

    private List<FolderDsDto> dsNames;
}
