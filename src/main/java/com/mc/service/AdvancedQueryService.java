package com.mc.service;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletResponse;

/**
 * 实现数据的高级查询
 *
 */
public interface AdvancedQueryService {
    
    /**
     * 高级查询
     *
     * @param param 参数
     * @return JSONObject 高级查询结果
     * @throws Exception 查询异常
     */
    JSONObject advancedQuery(JSONObject param, String uuid) throws Exception;

    /**
     * 高级查询批量处理
     */
    void batchExecuteBySSE(JSONObject param, String uuid, HttpServletResponse response) throws Exception;

    /**
     * 高级查询进度停止
     *
     */
    void advancedQueryDiscard(String uuid);

    /**
     * 高级查询进度停止
     *
     */
    void advancedQueryDiscardByKeepUuid(String keepUUid);

    /**
     * 自定义查询
     */
    JSONObject customQuery(JSONObject param) throws Exception;
}
