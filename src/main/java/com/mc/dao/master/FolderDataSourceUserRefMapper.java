package com.mc.dao.master;

import com.mc.entity.FolderDataSourceUserRef;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * Every delete and update here returns void, so callers get no affected-row count; only
 * batchInsert reports how many rows it wrote, and its list is bound as "records".
 */
@Component
@Mapper
public interface FolderDataSourceUserRefMapper {
    /**
     * 批量插入数据
     * @param folderDataSourceUserRefs
     */
    int batchInsert(@Param("records") List<FolderDataSourceUserRef> folderDataSourceUserRefs);

    /**
     * 根据文件夹id删除数据
     * @param userName
     * @param folderId
     */
    void deleteByFolderId(@Param("userName") String userName, @Param("folderId") String folderId);

    /**
     * 根据文件夹id和数据源名字删除数据
     * @param userName
     * @param folderId
     * @param dsName
     */
    void deleteByFolderIdAndDsName(@Param("userName") String userName, @Param("folderId") String folderId, @Param("dsName") String dsName);

    /**
     * 批量删除文件夹
     * @param userName
     * @param folderIds
     */
    void deleteByFolderIds(@Param("userName") String userName, @Param("folderIds") List<String> folderIds);

    /**
     * 根据文件夹id修改关联内容
     * @param userName
     * @param sourceFolderId
     * @param targetFolderId
     * @param dsName
     */
    void updateByFolderId(@Param("userName") String userName, @Param("sourceFolderId") String sourceFolderId, @Param("targetFolderId") String targetFolderId, @Param("dsName") String dsName);

    /**
     * 根据数据源名称删除文件夹
     * @param dsName
     */
    void deleteByDsName(@Param("dsName") String dsName);

    /**
     * Unlike the other deletes here, this one is keyed by user id rather than by user name or
     * folder.
     */
    void deleteByUserId(@Param("userId") Integer userId);
}
