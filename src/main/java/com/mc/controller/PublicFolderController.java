/*
 * Exposes folder management under /folder: create, edit, list, delete, and binding data sources to
 * folders, delegating to FolderService or FolderRefManageService. Each write endpoint follows one
 * pattern: it validates the body, calls the service, and in a finally block records an audit entry
 * through AuditLogService. The failure reason in that entry stays null unless an exception was
 * caught. Because the audit call sits in finally, it also runs when validation returns early, and
 * that entry then carries no failure reason. The read endpoints log errors and return
 * FOLDER_ERROR's generic description instead of the exception message.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ErrorCode;
import com.mc.entity.Folder;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.entity.dto.FolderDsListDto;
import com.mc.service.AuditLogService;
import com.mc.service.FolderRefManageService;
import com.mc.service.FolderService;
import com.mc.utils.MsgUtils;
import com.mc.utils.ResponseJson;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/folder")
public class PublicFolderController {
    private static final Logger log = LoggerFactory.getLogger(PublicFolderController.class);

    @Autowired
    private AuditLogService auditLogService;

    @Autowired
    private FolderService folderService;
    @Autowired
    private FolderRefManageService folderRefManageService;

    @RequestMapping(value = "/addFolder", method = RequestMethod.POST)
    public JSONObject addFolder(HttpServletRequest request, @RequestBody Folder folder) {
        //create folder
        String folderId = null;
        String failReason = null;
        try {
            // A null body or blank folder name is rejected before any service call; the finally
            // block still writes an audit entry, with an empty description when folder is null.
            if (folder == null || StringUtils.isBlank(folder.getFolderName())) {
                return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, MsgUtils.get("error.parameter"));
            }
            // folderId stays null if saveFolder throws; on success the id is returned only after
            // the finally block has written the audit entry.
            folderId = folderService.saveFolder(folder);
        } catch (Exception ex) {
            failReason = ex.getMessage();
            log.error("PublicDatasourceController.addFolder interface error: inParam-{}, errorMessage: ", JSONObject.toJSON(folder), ex);
            return ResponseJson.buildFailBody(ErrorCode.FOLDER_ERROR.formatMessage(ex.getMessage()));
        } finally {
            String eventDescription = "";
            if (folder != null) {
                eventDescription = "Add folder: " + folder.getFolderName();
            }
            auditLogService.insertAuditLogData(request, "Folder", eventDescription, failReason, null);
        }
        return ResponseJson.buildSuccessBody(folderId);
    }

    @RequestMapping(value = "/editFolder", method = RequestMethod.POST)
    public JSONObject editFolder(HttpServletRequest request, @RequestBody Folder folder) {
        //edit folder
        String failReason = null;
        try {
            // Edits are keyed by folderId, so a blank id is rejected; a null folder name is
            // accepted and shows up as "null" in the audit text.
            if (folder == null || StringUtils.isBlank(folder.getFolderId())) {
                return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, MsgUtils.get("error.parameter"));
            }
            folderService.updateFolder(folder);
        } catch (Exception ex) {
            failReason = ex.getMessage();
            log.error("PublicFolderController.editFolder interface error: inParam-{}, errorMessage: ", JSONObject.toJSON(folder), ex);
            return ResponseJson.buildFailBody(ErrorCode.FOLDER_ERROR.formatMessage(ex.getMessage()));
        } finally {
            String eventDescription = "";
            if (folder != null) {
                eventDescription = "Edit folder information, name is: " + folder.getFolderName();
            }
            auditLogService.insertAuditLogData(request, "Folder", eventDescription, failReason, null);
        }
        // The success body echoes the folder exactly as it was sent, not a value read back from
        // the service.
        return ResponseJson.buildSuccessBody(folder);
    }

    @RequestMapping(value = "/getFolderList", method = RequestMethod.POST)
    public JSONObject getFolderList(@RequestBody JSONObject jsonObject) {
        try {
            jsonObject.getString("folderName");
            // getFolderList takes no argument, so the result is the same whatever fields the
            // request body holds.
            return ResponseJson.buildSuccessBody(folderService.getFolderList());
        } catch (Exception e) {
            log.error("PublicFolderController.getFolderList interface error: inParam-{}, errorMessage: ", JSONObject.toJSON(jsonObject), e);
            return ResponseJson.buildFailBody(ErrorCode.FOLDER_ERROR.getDescription());
        }
    }

    @RequestMapping(value = "/getFolderDsList", method = RequestMethod.POST)
    public JSONObject getFolderDsList(@RequestBody JSONObject jsonObject) {
        try {
            // A request with no session user is turned into an exception, so the caller sees only
            // the generic FOLDER_ERROR description.
            SessionUser sessionUser = SessionContainer.getSessionUser();
            if (sessionUser == null) {
                throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
            }
            return ResponseJson.buildSuccessBody(folderService.getFolderDsList());
        } catch (Exception e) {
            log.error("PublicFolderController.getFolderList interface error: inParam-{}, errorMessage: ", JSONObject.toJSON(jsonObject), e);
            return ResponseJson.buildFailBody(ErrorCode.FOLDER_ERROR.getDescription());
        }
    }

    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    public JSONObject deleteFolder(HttpServletRequest request, @RequestBody JSONObject jsonObject) {
        String failReason = null;
        String folderId = null;
        try {
            folderId = jsonObject.getString("folderId");
            // A blank or absent folderId returns a parameter error; the audit entry is still
            // written, and it reads "Delete folder id: null" when the key is absent.
            if (StringUtils.isBlank(folderId)) {
                return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, MsgUtils.get("error.parameter"));
            }
            folderService.delete(folderId);
        } catch (Exception ex) {
            failReason = ex.getMessage();
            log.error("PublicFolderController.deleteFolder: inParam-{}, errorMessage: ", folderId, ex);
            return ResponseJson.buildFailBody(ErrorCode.FOLDER_ERROR.formatMessage(ex.getMessage()));
        } finally {
            auditLogService.insertAuditLogData(request, "Folder", "Delete folder id: " + folderId, failReason, null);
        }
        return ResponseJson.buildSuccessBody();
    }

    @PostMapping("/bindFolderDataSource")
    public JSONObject bindFolderDataSource(HttpServletRequest request, @RequestBody FolderDsListDto folderDsListDto) {
        String failReason = null;
        try {
            // Only the data source names go to the service; the DTO's folder id is used here just
            // for the log and audit text.
            boolean saveFlag = folderRefManageService.bindFolderDataSourceUser(folderDsListDto.getDsNames());
            // A false result is a handled failure: failReason is set for the audit entry, and the
            // response carries the generic INTERNAL_ERROR description rather than an exception
            // message.
            if (!saveFlag) {
                failReason = "Can not find related folder information.";
                return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
            }
        } catch (Exception ex) {
            failReason = ex.getMessage();
            log.error("PublicFolderRefManageController.saveFolderDataSourceUser interface error；inParam-{}, errorMessage: ", folderDsListDto.getFolderId() + ":" + JSONObject.toJSONString(folderDsListDto), ex);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.formatMessage(ex.getMessage()));
        } finally {
            String eventDescription = "";
            if (folderDsListDto != null) {
                // The audit text includes the current session user's name, read from
                // SessionContainer at the moment the finally block runs.
                eventDescription = "bind folder datasource info, folder id is: " + folderDsListDto.getFolderId() + " and user is:" + SessionContainer.getSessionUser().getUserName();
            }
            auditLogService.insertAuditLogData(request, "Bind DataSource Folder", eventDescription, failReason, null);
        }
        return ResponseJson.buildSuccessBody();
    }

}
