package com.mc.service;

import java.util.List;
import java.util.Map;

/**
 * sql 查询的过滤条件
 */
public interface SearchFilterService {

    /**
     * 获取当前系统下所有的数据源的库与表信息
     */
    List<Map> connectDsNameQueryAll();

    /**
     * 根据用户的角色展示不同的视图模式
     *
     * @param userId 用户id
     */
    List<Map> connectDsNameQueryByUserId(Integer userId);
}
