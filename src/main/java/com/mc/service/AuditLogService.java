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
     * @param request          HttpServletRequest
     * @param eventType        事件类型
     * @param eventDescription 事件描述
     * @param failReason       失败原因
     * @param comment          备注
     */
    void insertAuditLogData(HttpServletRequest request, String eventType, String eventDescription, String failReason, String comment);
}
