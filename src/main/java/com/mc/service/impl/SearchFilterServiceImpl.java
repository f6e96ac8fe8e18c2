/*
 * Looks up data source name lists through DataSourceMapper, either across all data sources or for
 * one user id, returning each row as a raw Map.
 */
package com.mc.service.impl;

import com.mc.dao.master.DataSourceMapper;
import com.mc.service.SearchFilterService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 筛选列表服务
 */
@Service
public class SearchFilterServiceImpl implements SearchFilterService {

    @Autowired
    private DataSourceMapper dataSourceMapper;

    @Override
    public List<Map> connectDsNameQueryAll() {
        return dataSourceMapper.connectDsNameQueryAll();
    }

    @Override
    public List<Map> connectDsNameQueryByUserId(Integer userId) {
        // The user id reaches the mapper unchecked, null included.
        return dataSourceMapper.connectDsNameQuery(userId);
    }
}
