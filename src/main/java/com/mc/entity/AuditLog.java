/*
 * Serializable Lombok bean for one audit entry: user id and name, client IP and browser, event
 * type and description, status, failure reason, comment, and creation time as a number and as a
 * Date.
 */
package com.mc.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class AuditLog implements Serializable {
    private Long id;
    private Integer userid;
    private String username;
    private String operatorIP;
    private String browserName;
    private String eventType;
    private String eventDesc;
    private Integer operatorStatus;
    private String failReason;
    private String comment;
    private Long createTime;
    private Date createTimestamp;
}
