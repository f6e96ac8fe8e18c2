/*
 * Serializable Lombok bean for one named configuration value, with creation and update stamps as
 * numbers and as Dates.
 */
package com.mc.entity.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class SystemConfig implements Serializable {
    private Integer id;
    private String name;
    private String value;
    private Long createTime;
    private Date createTimestamp;
    private String createBy;
    private Long updateTime;
    private Date updateTimestamp;
    private String updateBy;
}
