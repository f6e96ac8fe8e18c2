/*
 * Exposes the /codeTemplate POST endpoints for listing, adding, deleting and updating code
 * templates, each passing its body to CodeTemplateService and wrapping the result in ResponseJson.
 * Any exception is logged with its input and stack trace and reported as a fail body with
 * PARA_ERROR rather than INTERNAL_ERROR, so service failures are presented to the caller as
 * parameter errors.
 */
package com.mc.controller;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ErrorCode;
import com.mc.dao.query.Query;
import com.mc.entity.dto.CodeTemplateDto;
import com.mc.service.CodeTemplateService;
import com.mc.utils.ResponseJson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * CodeTemplateController
 */
@RestController
@CrossOrigin
@RequestMapping("/codeTemplate")
public class PublicCodeTemplateController {

    private static final Logger log = LoggerFactory.getLogger(PublicCodeTemplateController.class);

    @Autowired
    private CodeTemplateService codeTemplateService;

    /**
     * getList
     */
    @PostMapping("/list")
    public JSONObject getList(@RequestBody Query<CodeTemplateDto> query) {
        try {
            // Paging and filtering inside Query are handled by the service; its result becomes the
            // data of the success body.
            return ResponseJson.buildSuccessBody(codeTemplateService.getListByQuery(query));
        } catch (Exception e) {
            log.error("CodeTemplate.getList: inParam -{}, errorMessage: ", query, e);
            return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, e.getMessage());
        }
    }

    /**
     * add
     */
    @PostMapping("/add")
    public JSONObject insertData(@RequestBody CodeTemplateDto codeTemplateDto) {
        try {
            // Whatever insertCodeTemplateData returns is sent back as the data of the success
            // body.
            return ResponseJson.buildSuccessBody(codeTemplateService.insertCodeTemplateData(codeTemplateDto));
        } catch (Exception e) {
            log.error("CodeTemplate.add: inParam -{}, errorMessage: ", codeTemplateDto, e);
            return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, e.getMessage());
        }
    }

    /**
     * delete
     */
    @PostMapping("/delete")
    public JSONObject delete(@RequestBody JSONObject jsonObject) {

        // Read before the try block, so an id that cannot be converted to an Integer throws out of
        // the method instead of becoming a fail body. A missing id yields null, which is passed on
        // to deleteById.
        Integer id = jsonObject.getInteger("id");
        try {
            codeTemplateService.deleteById(id);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            log.error("CodeTemplate.delete: inParam -{}, errorMessage: ", id, e);
            return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, e.getMessage());
        }
    }

    /**
     * update
     */
    @PostMapping("/update")
    public JSONObject update(@RequestBody CodeTemplateDto codeTemplateDto) {
        try {
            // update returns nothing here, so an empty success body signals success.
            codeTemplateService.update(codeTemplateDto);
            return ResponseJson.buildSuccessBody();
        } catch (Exception e) {
            log.error("CodeTemplate.update: inParam -{}, errorMessage: ", codeTemplateDto, e);
            return ResponseJson.buildFailBody(ErrorCode.PARA_ERROR, e.getMessage());
        }
    }
}
