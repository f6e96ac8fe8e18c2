package com.mc.service.impl;

import com.mc.common.DataHandler;
import com.mc.dao.master.FolderMapper;
import com.mc.entity.Ds;
import com.mc.entity.Folder;
import com.mc.entity.FolderDs;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.service.FolderRefManageService;
import com.mc.service.FolderService;
import com.mc.service.SearchFilterService;
import com.mc.service.SystemConfigService;
import com.mc.service.UserService;
import com.mc.utils.DateUtils;
import com.mc.utils.MsgUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FolderServiceimpl implements FolderService {

    @Autowired
    private FolderMapper folderMapper;
    @Autowired
    private FolderRefManageService folderRefManageService;
    @Autowired
    private SystemConfigService systemConfigService;
    @Autowired
    private UserService userService;
    @Autowired
    private SearchFilterService searchFilterService;

    @Override
    public String saveFolder(Folder folder) throws Exception {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        String userName = sessionUser.getUserName();
        Map<String,Object> folderinfo = folderMapper.findByName(userName,folder.getFolderName());
        if(folderinfo!=null){
            throw new Exception(MsgUtils.get("warning.folder.duplicate"));
        }
        folder.setFolderId(DataHandler.generateStringKey("0"));
        folder.setFolderName(DataHandler.trim(folder.getFolderName()));
        folder.setCreateBy(userName);
        folder.setCreateTime(DateUtils.nowInMillis());
        folder.setCreateTimestamp(DateUtils.getDate());
        folderMapper.insertSelective(folder);
        return folder.getFolderId();
    }

    @Override
    public void updateFolder(Folder folder) throws Exception {
        Folder folderinfo = folderMapper.selectByPrimaryKey(folder.getFolderId());
        if(folderinfo==null){
            throw new Exception(MsgUtils.get("warning.folder.notexist"));
        }
        SessionUser sessionUser = SessionContainer.getSessionUser();
        String userName = sessionUser.getUserName();
        if(userName==null || !userName.equals(folderinfo.getCreateBy())){
            throw new Exception(MsgUtils.get("warning.folder.notexist"));
        }
        Map<String,Object> existFolderinfo = folderMapper.findByName(userName,folder.getFolderName());
        if(existFolderinfo!=null && !Objects.equals(folderinfo.getFolderName(), folder.getFolderName())){
            throw new Exception(MsgUtils.get("warning.folder.duplicate"));
        }
        folder.setUpdateTime(DateUtils.nowInMillis());
        folder.setUpdateBy(sessionUser.getUserName());
        folder.setUpdateTimestamp(DateUtils.getDate());
        try {
            folderMapper.updateByPrimaryKeySelective(folder);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public List<Map> getFolderList() {
        return folderMapper.queryFolderListByUserName(SessionContainer.getSessionUser().getUserName());
    }

    @Override
    public Map getFolderDsList() {
        Map<String,Object> map = new HashMap<>();

        SessionUser sessionUser = SessionContainer.getSessionUser();
        String userName = sessionUser.getUserName();
        int userId = sessionUser.getUserId();
        List<Map> manageDs;

        if(userService.isSuperAdmin()){
            manageDs = searchFilterService.connectDsNameQueryAll();
        }else{
            manageDs = searchFilterService.connectDsNameQueryByUserId(userId);
        }

        List<FolderDs> folderDss = folderMapper.queryFolderDsListByUserName(userName);
        List<String> dsNames = new ArrayList<>();
        if(folderDss!=null && !folderDss.isEmpty()){
            for (FolderDs folderDs : folderDss){
                List<Ds> dss = folderDs.getDs();
                if(dss==null || dss.isEmpty()){
                    continue;
                }
                for(Ds ds : dss){
                    dsNames.add(ds.getDsName());
                }
            }
        }
        if(!manageDs.isEmpty()){
            Iterator<Map> iterator = manageDs.iterator();
            while (iterator.hasNext()){
                String dsName = (String) iterator.next().get("dsName");
                if(dsNames.contains(dsName)){
                    iterator.remove();
                }
            }
        }
        map.put("folders",folderDss);
        map.put("unfolders",manageDs);
        return map;
    }

    @Override
    @Transactional
    public void delete(String folderId) throws Exception {
        Folder folder = folderMapper.selectByPrimaryKey(folderId);
        if(folder==null){
            throw new Exception(MsgUtils.get("warning.folder.notexist"));
        }
        SessionUser sessionUser = SessionContainer.getSessionUser();
        String userName = sessionUser.getUserName();
        folderMapper.deleteFolder(userName,folderId);
        folderRefManageService.deleteFolderRefByFolderId(userName,folder.getFolderId());
    }
}
