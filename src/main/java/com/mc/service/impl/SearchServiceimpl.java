/*
 * Passes saving, deleting, searching and updating of stored SQL scripts through to
 * SqlScriptMapper; only the update adds its own step, stamping the time first.
 */
package com.mc.service.impl;

import com.mc.common.ConfigHandler;
import com.mc.dao.master.SqlScriptMapper;
import com.mc.entity.SqlScript;
import com.mc.service.SearchService;
import com.mc.utils.DateUtils;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SearchServiceimpl implements SearchService {

    /**
     * required=false lets the application start without a SqlScriptMapper bean.
     */
    @Autowired(required=false)
    private SqlScriptMapper sqlScriptMapper;

    @Override
    public int addSqlScript(Map map) {
        return sqlScriptMapper.add(map);
    }

    @Override
    public int delete(Long id) {
        return sqlScriptMapper.delete(id);
    }

    @Override
    public List userSaveSqlQuery(Integer userId, String term){
        // The page size is fixed by ConfigHandler, not chosen by the caller.
        return sqlScriptMapper.userSaveSqlQuery(userId, term, ConfigHandler.SAVE_SELECT_PAGE_SIZE);
    }

    @Override
    public int updateSQLScript(SqlScript record) {
        // The caller's record is mutated, and its createTime is overwritten before the write.
        record.setCreateTime(DateUtils.nowInMillis());
        sqlScriptMapper.updateByPrimaryKeySelective(record);
        // The mapper's result is dropped, so callers always get 0.
        return 0;
    }
}
