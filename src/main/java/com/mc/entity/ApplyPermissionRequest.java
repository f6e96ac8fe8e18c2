/*
 * Carries a request to apply for a permission on a data source; check() rejects a blank dsName or
 * null permissionType with IllegalArgumentException and then normalizes ruleIds in place.
 */
package com.mc.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class ApplyPermissionRequest {

    private String applyId;

    private String dsName;

    private Integer permissionType;

    private List<String> ruleIds;

    private String comment;

    private Long validTimeStart;

    private Long validTimeEnd;

    private Integer validTimes;

    public void check() {
        if(StringUtils.isBlank(dsName)) {
            throw new IllegalArgumentException("DsName is blank");
        }
        if(permissionType == null) {
            throw new IllegalArgumentException("PermissionType is null");
        }
        // Types 1 and 2 discard any supplied rule ids; other types keep them deduplicated in
        // first-seen order, or get an empty list when null, so ruleIds is never null after check()
        // returns.
        if(permissionType == 1 || permissionType == 2) {
            ruleIds = new ArrayList<>();
        } else {
            if(ruleIds == null) {
                ruleIds = new ArrayList<>();
            } else {
                ruleIds = ruleIds.stream().distinct().collect(Collectors.toList());
            }
        }
    }
}
