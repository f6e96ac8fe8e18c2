/*
 * Lombok bean holding a data source name and its database type.
 */
package com.mc.entity;

import lombok.Data;

@Data
public class Ds {
    private String dsName;
    private String dbType;
}
