/*
 * Moves data sources between one user's folders by adding, deleting or repointing folder, data
 * source and user link rows, after checking that the user owns every named folder.
 * bindFolderDataSourceUser validates all items before it writes anything. It then applies deletes
 * and updates as it walks the list and inserts the new links in one batch at the end, all inside
 * one transaction. deleteFolderRefByFolderId removes one folder's links for a given user.
 */
package com.mc.service.impl;

import com.mc.dao.master.FolderDataSourceUserRefMapper;
import com.mc.dao.master.FolderMapper;
import com.mc.entity.Folder;
import com.mc.entity.FolderDataSourceUserRef;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.entity.dto.FolderDsDto;
import com.mc.service.FolderRefManageService;
import com.mc.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 文件夹关联管理
 */
@Service
public class FolderRefManageServiceImpl implements FolderRefManageService {

    @Autowired
    private FolderMapper folderMapper;

    @Autowired
    private FolderDataSourceUserRefMapper folderDataSourceUserRefMapper;

    /**
     * Each item moves a data source from sourceFolderId to targetFolderId; a blank id means "not in a folder".
     * Returns false when a named folder is not one of the user's folders.
     */
    @Override
    @Transactional
    public boolean bindFolderDataSourceUser(List<FolderDsDto> folderDsDtoList) {
        // A null list returns false, while an empty list passes both loops and returns true
        // without writing.
        if (folderDsDtoList == null) {
            return false;
        }
        SessionUser sessionUser = SessionContainer.getSessionUser();
        String userName = sessionUser.getUserName();
        // Every item is checked before any write, so one foreign or missing folder rejects the
        // whole list and nothing changes.
        for (FolderDsDto folderDsDto : folderDsDtoList) {
            if (!isUserFolder(folderDsDto.getSourceFolderId(), userName) || !isUserFolder(folderDsDto.getTargetFolderId(), userName)) {
                return false;
            }
        }

        List<FolderDataSourceUserRef> records = new ArrayList<>();
        for (FolderDsDto folderDsDto : folderDsDtoList) {
            String source = folderDsDto.getSourceFolderId();
            String target = folderDsDto.getTargetFolderId();
            // The four cases are: blank to set adds a new link, set to blank deletes the link,
            // both set repoints it, and both blank does nothing.
            if (StringUtils.isBlank(source) && StringUtils.isNotBlank(target)) {
                FolderDataSourceUserRef ref = new FolderDataSourceUserRef();
                ref.setFolderId(target);
                ref.setDsName(folderDsDto.getDsName());
                ref.setUserName(userName);
                ref.setUserId(sessionUser.getUserId());
                ref.setCreateTime(DateUtils.nowInMillis());
                ref.setCreateBy(userName);
                records.add(ref);
            } else if (StringUtils.isNotBlank(source) && StringUtils.isBlank(target)) {
                folderDataSourceUserRefMapper.deleteByFolderIdAndDsName(userName, source, folderDsDto.getDsName());
            } else if (StringUtils.isNotBlank(source)) {
                folderDataSourceUserRefMapper.updateByFolderId(userName, source, target, folderDsDto.getDsName());
            }
        }
        // New links are inserted together after the loop, so they follow this call's deletes and
        // updates.
        if (!records.isEmpty()) {
            folderDataSourceUserRefMapper.batchInsert(records);
        }
        return true;
    }

    /**
     * A blank id passes because it stands for no folder. Otherwise the folder must exist and its
     * creator must equal this user name, so a null user name rejects every non-blank folder.
     */
    private boolean isUserFolder(String folderId, String userName) {
        if (StringUtils.isBlank(folderId)) {
            return true;
        }
        Folder folder = folderMapper.selectByPrimaryKey(folderId);
        return folder != null && userName != null && userName.equals(folder.getCreateBy());
    }

    @Override
    public void deleteFolderRefByFolderId(String userName, String folderId) {
        folderDataSourceUserRefMapper.deleteByFolderId(userName, folderId);
    }
}
