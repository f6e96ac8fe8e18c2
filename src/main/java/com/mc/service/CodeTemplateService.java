package com.mc.service;

import com.mc.dao.query.Paged;
import com.mc.dao.query.Query;
import com.mc.entity.dto.CodeTemplateDto;
import com.mc.entity.vo.CodeTemplateVo;

/**
 * 代码模板管理
 *
 */
public interface CodeTemplateService {

    /**
     * 查询代码模板列表
     *
     * @param query 模板参数
     * @return 模板列表
     */
    Paged<CodeTemplateVo> getListByQuery(Query<CodeTemplateDto> query);

    /**
     * 新增代码模板
     *
     * @param codeTemplateDto 新增代码模板参数
     * @return 新增模板的 id
     */
    int insertCodeTemplateData(CodeTemplateDto codeTemplateDto);

    /**
     * 删除代码模板
     *
     * @param id 代码模板 id
     * @throws Exception 删除异常
     */
    void deleteById(Integer id) throws Exception;

    /**
     * 修改代码模板
     *
     * @param codeTemplateDto 修改代码模板参数
     * @throws Exception 修改异常
     */
    void update(CodeTemplateDto codeTemplateDto) throws Exception;
}
