/*
 * Serves /execute endpoints over ExecuteSqlService records: a query driven by the request body,
 * deletion of one record by id, and deletion of all records of a user. Each failure is logged with
 * its input and answered with the generic INTERNAL_ERROR description only, so exception messages
 * never reach the caller.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ErrorCode;
import com.mc.service.ExecuteSqlService;
import com.mc.utils.ResponseJson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/execute")
public class PublicExecuteSqlController {

    private static final Logger log = LoggerFactory.getLogger(PublicExecuteSqlController.class);

    @Autowired
    private ExecuteSqlService executeSqlService;

    @PostMapping("/queryByUser")
    public JSONObject queryByUser(@RequestBody JSONObject data) {
        try {
            // The request body is handed to the service unchanged, and its result becomes the
            // success body.
            return ResponseJson.buildSuccessBody(executeSqlService.queryByUser(data));
        } catch (Exception e) {
            log.error("PublicExecuteSqlController.queryByUser interface exception：inParam-{}, errorMessage: ",
                    data.toString(),
                    e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }

    }

    @GetMapping("/deleteOne/{id}")
    public JSONObject deleteOne(@PathVariable String id) {
        try {
            executeSqlService.deleteOne(id);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            log.error("PublicExecuteSqlController.deleteOne interface exception：inParam-{},errorMessage: ",
                    id,
                    e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }

    @GetMapping("/deleteAll/{userId}")
    public JSONObject deleteAll(@PathVariable Integer userId) {
        try {
            executeSqlService.deleteAll(userId);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            log.error("PublicExecuteSqlController.deleteOne interface exception：inParam-{}, errorMessage: ",
                    userId,
                    e);
            return ResponseJson.buildFailBody(ErrorCode.INTERNAL_ERROR.getDescription());
        }
    }
}
