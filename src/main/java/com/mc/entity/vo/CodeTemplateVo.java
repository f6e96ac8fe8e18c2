/*
 * Lombok view bean of a code template that adds the creator, the updater and their times to the
 * template fields.
 */
package com.mc.entity.vo;

import lombok.Data;

@Data
public class CodeTemplateVo {
    private Integer id;
    private String name;
    private String content;
    private String description;
    private String dbType;
    private Long createTime;
    private String createBy;
    private Long updateTime;
    private String updateBy;
}
