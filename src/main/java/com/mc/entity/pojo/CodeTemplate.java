/*
 * Entity extending CodeTemplateDto with audit data: creation and update times, each stored both as
 * a Long and as a Date, who created or updated it, and four extension columns. Lombok generates
 * the accessors.
 */
package com.mc.entity.pojo;

import com.mc.entity.dto.CodeTemplateDto;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = true makes equals and hashCode also compare the fields inherited from
 * CodeTemplateDto, not just the ones declared here.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@SuppressWarnings("AlibabaPojoMustOverrideToString")
public class CodeTemplate extends CodeTemplateDto {
    /**
     * 创建时间
     */
    private Long createTime;
    /**
     * 创建时间戳
     */
    private Date createTimestamp;
    /**
     * 创建人
     */
    private String createBy;
    /**
     * 更新时间
     */
    private Long updateTime;
    /**
     * 更新时间戳
     */
    private Date updateTimestamp;
    /**
     * 修改人
     */
    private String updateBy;

    private Integer eInt1;

    private Integer eInt2;

    private String eVarchar1;

    private String eVarchar2;
}
