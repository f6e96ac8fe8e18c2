/*
 * Lombok data holder describing a backup by data source, database, schema, file name and encoding,
 * description and BackupTargetInfo targets.
 */
package com.mc.entity;

import java.util.List;

import lombok.Data;

@Data
public class CreateBackupRequest {

    private String dsName;

    private String dbName;

    private String schemaName;

    private String fileName;

    private String fileCoding;

    private String desc;

    private List<BackupTargetInfo> backupTargetList;
}
