/*
 * Extends PermissionGroup with a list of per-connection entries, each carrying a connection name,
 * a permission type and its rule ids held together in one string.
 */
package com.mc.entity;

import java.util.List;

import lombok.Data;

/*
* 连接权限数据结构  一组dto
* */

@Data
public class PermissionDsListDto extends PermissionGroup {
    private static final long serialVersionUID = -5193853221129156761L;
    @Data
    public static class PermissionDsDto {
        private String dsName;
        private Integer permissionType;
        private String permissionRuleIds;
    }

    private List<PermissionDsDto> dsNames;
}
