/*
 * MyBatis mapper for a user's folders and their data source listings, mostly scoped by userName.
 */
package com.mc.dao.master;

import com.mc.entity.Folder;
import com.mc.entity.FolderDs;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface FolderMapper {

    Map<String,Object> findByName(@Param("userName") String userName,@Param("folderName") String folderName);

    void insertSelective(Folder folder);

    Folder selectByPrimaryKey(String folderId);

    void updateByPrimaryKeySelective(Folder folder);

    List<Map> queryFolderListByUserName(@Param("userName") String userName);

    /**
     * Returns typed FolderDs rows, while queryFolderListByUserName returns untyped Maps.
     */
    List<FolderDs> queryFolderDsListByUserName(@Param("userName") String userName);

    void deleteFolder(@Param("userName") String userName,@Param("folderId") String folderId);

    //查找指定用户下的集合编码
    List<String> selectByUserName(String userName);
}
