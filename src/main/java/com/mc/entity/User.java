package com.mc.entity;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class User implements Serializable {
    private Integer id;
    private String name;
    private String password;
    private String email;
    private String role;
    private Integer validState;
    private String comment;
    private String realName;
    private String employeeNo;
    private Long createTime;
    private Date createTimestamp;
    private String createBy;
    private Long updateTime;
    private Date updateTimestamp;
    private String updateBy;
}
