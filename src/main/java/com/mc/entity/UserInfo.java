/*
 * Adds to User lists of group ids, group names and PermissionGroup objects, with Lombok accessors.
 */
package com.mc.entity;

import lombok.Data;

import java.util.List;

@Data
public class UserInfo extends User {

    private static final long serialVersionUID = -4512442421848531126L;

    private List<String> groupIds;
    private List<String> groupNames;
    private List<PermissionGroup> permissionGroupList;


}
