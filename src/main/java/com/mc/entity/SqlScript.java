/*
 * Serializable Lombok bean for a saved SQL script: owner id, data source, database, schema, file
 * name, SQL text and creation time.
 */
package com.mc.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class SqlScript implements Serializable {
    private Long id;
    private Integer userid;
    private String dsName;
    private String dbName;
    private String schemaName;
    private String filename;
    private String queryString;
    private Long createTime;
}
