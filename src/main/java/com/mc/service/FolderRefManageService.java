package com.mc.service;

import com.mc.entity.dto.FolderDsDto;

import java.util.List;

/**
 * 文件夹关联管理
 *
 */
public interface FolderRefManageService {

    /**
     * 绑定文件夹与数据源的关系、授权信息
     *
     * @param folderDsDtoList 文件夹与数据源信息
     * @return true 成功
     */
    boolean bindFolderDataSourceUser(List<FolderDsDto> folderDsDtoList);

    /**
     * 删除文件夹的关联相关信息
     *
     * @param userName 用户名
     * @param folderId 文件夹id
     */
    void deleteFolderRefByFolderId(String userName, String folderId);
}
