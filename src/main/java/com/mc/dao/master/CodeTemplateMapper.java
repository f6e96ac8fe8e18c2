/*
 * MyBatis mapper for CodeTemplate rows: query, count, insert, update and delete.
 */
package com.mc.dao.master;

import com.mc.dao.query.Query;
import com.mc.entity.dto.CodeTemplateDto;
import com.mc.entity.pojo.CodeTemplate;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface CodeTemplateMapper {

    List<CodeTemplate> selectByQuery(Query<CodeTemplateDto> query);


    int insert(CodeTemplate codeTemplate);


    void deleteById(Integer id);


    int updateById(CodeTemplate codeTemplate);


    /**
     * Takes the same Query type as selectByQuery, so one query object can yield both a page and
     * its total.
     */
    int getTotal(Query<CodeTemplateDto> nameQuery);


    int getIdCount(Integer id);
}
