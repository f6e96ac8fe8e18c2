/*
 * MyBatis mapper whose single statement, addAuditLog, persists an AuditLog entity.
 */
package com.mc.dao.master;

import com.mc.entity.AuditLog;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Component
@Mapper
public interface AuditLogMapper {

    int addAuditLog(AuditLog auditLog);
}
