/*
 * Lombok data holder grouping a target type, its target names and an hasAll int.
 */
package com.mc.entity;

import java.util.List;

import lombok.Data;

@Data
public class BackupTargetInfo {

    private String type;

    private List<String> targetNames;

    private int hasAll;
}
