/*
 * Lombok bean of a code template: id, name, content, description, database type.
 */
package com.mc.entity.dto;

import lombok.Data;

@Data
public class CodeTemplateDto {
    private Integer id;
    private String name;
    private String content;
    private String description;
    private String dbType;
}
