/*
 * Serves code templates: a paged listing copied into view objects, creation that requires a name
 * and content, and update or delete of an existing record by id. Update and delete first call
 * checkExists, so a null or unknown id fails before any write. Creation and update stamp time
 * fields and the session user's name, so both need a logged-in session.
 */
package com.mc.service.impl;

import com.mc.dao.master.CodeTemplateMapper;
import com.mc.dao.query.Paged;
import com.mc.dao.query.Query;
import com.mc.entity.SessionContainer;
import com.mc.entity.dto.CodeTemplateDto;
import com.mc.entity.pojo.CodeTemplate;
import com.mc.entity.vo.CodeTemplateVo;
import com.mc.service.CodeTemplateService;
import com.mc.utils.DateUtils;
import com.mc.utils.MsgUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 代码模板管理
 */
@Service
public class CodeTemplateServiceImpl implements CodeTemplateService {

    @Autowired
    private CodeTemplateMapper codeTemplateMapper;

    @Override
    public Paged<CodeTemplateVo> getListByQuery(Query<CodeTemplateDto> query) {
        // Page number and size echo the query even when nothing matches, so with a total of 0 the
        // caller gets a page descriptor whose list is left unset.
        Paged<CodeTemplateVo> pageResult = new Paged<>();
        pageResult.setCurPage(query.getCurPage());
        pageResult.setPageSize(query.getPageSize());
        int total = codeTemplateMapper.getTotal(query);
        pageResult.setTotal(total);
        if (total == 0) {
            return pageResult;
        }
        List<CodeTemplateVo> list = new ArrayList<>();
        // Each entity is copied into a view object by matching property names; properties the view
        // lacks are dropped.
        for (CodeTemplate codeTemplate : codeTemplateMapper.selectByQuery(query)) {
            CodeTemplateVo vo = new CodeTemplateVo();
            BeanUtils.copyProperties(codeTemplate, vo);
            list.add(vo);
        }
        pageResult.setList(list);
        return pageResult;
    }

    @Override
    public int insertCodeTemplateData(CodeTemplateDto codeTemplateDto) {
        if (StringUtils.isBlank(codeTemplateDto.getName()) || StringUtils.isBlank(codeTemplateDto.getContent())) {
            throw new IllegalArgumentException(MsgUtils.get("error.parameter"));
        }
        CodeTemplate codeTemplate = new CodeTemplate();
        BeanUtils.copyProperties(codeTemplateDto, codeTemplate);
        // The id copied from the DTO is cleared before the insert, and the method returns whatever
        // id the mapper's insert leaves in the entity.
        codeTemplate.setId(null);
        codeTemplate.setCreateTime(DateUtils.nowInMillis());
        codeTemplate.setCreateTimestamp(DateUtils.getDate());
        codeTemplate.setCreateBy(SessionContainer.getSessionUser().getUserName());
        codeTemplateMapper.insert(codeTemplate);
        return codeTemplate.getId();
    }

    @Override
    public void deleteById(Integer id) throws Exception {
        checkExists(id);
        codeTemplateMapper.deleteById(id);
    }

    @Override
    public void update(CodeTemplateDto codeTemplateDto) throws Exception {
        checkExists(codeTemplateDto.getId());
        CodeTemplate codeTemplate = new CodeTemplate();
        // Every DTO property is copied, including nulls, so what updateById receives mirrors the
        // DTO exactly apart from the three update stamps set next.
        BeanUtils.copyProperties(codeTemplateDto, codeTemplate);
        codeTemplate.setUpdateTime(DateUtils.nowInMillis());
        codeTemplate.setUpdateTimestamp(DateUtils.getDate());
        codeTemplate.setUpdateBy(SessionContainer.getSessionUser().getUserName());
        codeTemplateMapper.updateById(codeTemplate);
    }

    /**
     * There are two distinct failures: a null id gives the generic parameter message, and an id
     * whose count is 0 gives the not-exists message. Both are checked exceptions thrown before the
     * caller writes anything.
     */
    private void checkExists(Integer id) throws Exception {
        if (id == null) {
            throw new Exception(MsgUtils.get("error.parameter"));
        }
        if (codeTemplateMapper.getIdCount(id) == 0) {
            throw new Exception("Code template does not exist");
        }
    }
}
