package com.mc.service;

import javax.servlet.http.HttpServletRequest;

/**
 * 审计日志的操作
 *
 */
public interface AuditLogService {

    /**
     * 向审计日志表插入数据
     *
     * @param request   HttpServletRequest
     * @param module    模块
     * @param operation 操作
     * @param detail    详情
     * @param result    结果
     */
    void insertAuditLogData(HttpServletRequest request, String module, String operation, String detail, String result);
}
