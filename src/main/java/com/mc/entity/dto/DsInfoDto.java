/*
 * Lombok bean with a data source name and its database type.
 */
package com.mc.entity.dto;

import lombok.Data;

@Data
public class DsInfoDto {
    private String dsName;
    private String dbType;
}
