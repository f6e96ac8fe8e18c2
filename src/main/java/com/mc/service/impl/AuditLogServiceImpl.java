/*
 * Writes one audit record per call, built from the request's browser and IP, the current session
 * user and the event fields, and inserts it through AuditLogMapper. Any failure is logged as a
 * warning and swallowed, so auditing never interrupts the caller.
 */
package com.mc.service.impl;

import com.mc.common.DataHandler;
import com.mc.dao.master.AuditLogMapper;
import com.mc.entity.AuditLog;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.service.AuditLogService;
import com.mc.utils.DateUtils;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 审计日志Service实现类
 */
@Service
public class AuditLogServiceImpl implements AuditLogService {
    private static final Logger log = LoggerFactory.getLogger(AuditLogServiceImpl.class);
    @Autowired
    private AuditLogMapper auditLogMapper;


    /**
     * 向业务库中插入审计信息
     *
     * @param request          request对象
     * @param eventType        事件类型
     * @param eventDescription 事件描述
     * @param failReason       失败原因
     */
    @Override
    public void insertAuditLogData(HttpServletRequest request, String eventType, String eventDescription,String failReason,String comment) {


        // Created before the try so the catch block can log whatever fields were already set.
        AuditLog auditLog = new AuditLog();
        try {
            //浏览器
            String strBrowser = DataHandler.getBrowserType(request);
            //ip
            String strIP = DataHandler.getIPAddr(request);
            SessionUser sessionUser = SessionContainer.getSessionUser();
            // Without a session user the record is stored as user 0, "Anonymous".
            Integer userId =0;
            String userName = "Anonymous";
            if(sessionUser != null){
                userId = sessionUser.getUserId();
                userName = sessionUser.getUserName();
            }

            // Status 1 marks success; a non-empty failReason turns it to 0.
            Integer operateStatus = 1;
            if(DataHandler.isNotEmpty(failReason)){//判断是否写入失败信息
                operateStatus = 0;
            }

            auditLog.setUserid(userId);
            auditLog.setUsername(userName);
            auditLog.setOperatorIP(strIP);
            auditLog.setBrowserName(strBrowser);
            auditLog.setEventType(eventType);
            auditLog.setEventDesc(eventDescription);
            auditLog.setOperatorStatus(operateStatus);
            auditLog.setFailReason(failReason);
            auditLog.setComment(comment);
            // Stores the time both as milliseconds and as a date value.
            auditLog.setCreateTime(DateUtils.nowInMillis());
            auditLog.setCreateTimestamp(DateUtils.getDate());
            auditLogMapper.addAuditLog(auditLog);//写入数据库
        } catch (Exception e) {
            // The exception is the last argument, so SLF4J logs its stack trace rather than
            // filling the placeholder.
            log.warn("insert audit log failed, eventLog is: {}, errorMessage: ", auditLog.toString(), e);
        }
    }


}
