package com.mc.service;

import com.mc.entity.Folder;

import java.util.List;
import java.util.Map;

/**
 * 文件夹管理
 *
 */
public interface FolderService {
    /**
     * 创建文件夹服务
     *
     * @param folder 视图文件夹
     * @return 返回当前文件夹ID
     */
    String saveFolder(Folder folder) throws Exception;

    /**
     * 修改文件夹
     *
     * @param folder 修改的文件夹
     */
    void updateFolder(Folder folder) throws Exception;

    /**
     * 获取文件夹列表
     *
     * @return 文件夹列表
     */
    List<Map> getFolderList();

    /**
     * 获取所有的文件夹及其关联的数据源
     *
     * @return 包含所有文件夹及其关联的数据源的 Map
     */
    Map getFolderDsList();

    /**
     * 删除文件夹
     *
     * @param folderId 文件夹id
     */
    void delete(String folderId) throws Exception;

}
