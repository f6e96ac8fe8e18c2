/*
 * Holds a list whose elements are this same type, so lists can nest.
 */
package com.mc.entity.dto;

import java.util.List;

import lombok.Data;

@Data
public class PermissionCustomRuleListDto {
    private List<PermissionCustomRuleListDto> permissionCustomRuleList;
}
