/*
 * Lombok-backed holder pairing a read-only flag with a list of forbidden rule ids.
 */
package com.mc.entity.pojo;

import java.util.List;

import lombok.Data;

@Data
public class UserDsRuleInfo {

    /**
     * 是否只读
     */
    private boolean readOnly;

    /**
     * 不允许的规则
     */
    private List<String> forbiddenRuleIds;

}
