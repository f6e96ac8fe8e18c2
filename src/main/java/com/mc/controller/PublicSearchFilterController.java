/*
 * Returns the names of data sources the current session user can connect to. Super admins get the
 * full list from SearchFilterService, and everyone else gets a list filtered by their numeric user
 * id. The session user is read from SessionContainer. A missing session user is turned into an
 * exception, so it follows the same logging and INTERNAL_ERROR path as a service failure.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ErrorCode;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.service.SearchFilterService;
import com.mc.service.UserService;
import com.mc.utils.ResponseJson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Search filter controller
 */
@RestController
@CrossOrigin
@RequestMapping("/searchfilter")
public class PublicSearchFilterController {
    private static final Logger log = LoggerFactory.getLogger(PublicSearchFilterController.class);

    @Autowired
    private SearchFilterService searchFilterService;

    @Autowired
    private UserService userService;

    /**
     * Connectable data source name list
     * @return
     */
    @PostMapping("/connectDsNameQuery")
    public JSONObject connectDsNameQuery() {
        try {
            SessionUser sessionUser = SessionContainer.getSessionUser();
            if(sessionUser == null) {
                // Throwing here instead of returning lets the single catch handle this case. As a
                // result the client sees INTERNAL_ERROR's description, and the USER_ERROR text
                // reaches only the log.
                throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
            }

            // The role check comes after the null guard, so super-admin status is consulted only
            // when a session user exists.
            if(userService.isSuperAdmin()){
                return ResponseJson.buildSuccessBody(searchFilterService.connectDsNameQueryAll());
            }else{
                // The id comes from the session object, not from the request, so a caller cannot
                // ask for another user's list.
                int userId = sessionUser.getUserId();
                return ResponseJson.buildSuccessBody(searchFilterService.connectDsNameQueryByUserId(userId));
            }
        } catch (Exception e) {
            log.error("PublicSearchFilterController.connectDsNameQuery exception: errorMessage: ",e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

}
