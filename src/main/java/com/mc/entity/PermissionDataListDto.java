/*
 * Extends PermissionGroup with lists of user names and user ids; Lombok @Data supplies the
 * accessors.
 */
package com.mc.entity;

import java.util.List;

import lombok.Data;

@Data
public class PermissionDataListDto  extends PermissionGroup {
    private static final long serialVersionUID = -5193853221129106761L;

    private List<String> userNames;
    private List<Integer> userIds;

}
