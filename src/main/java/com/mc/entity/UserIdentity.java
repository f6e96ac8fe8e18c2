/*
 * Extends User with one Integer role tag; Lombok generates its accessors.
 */
package com.mc.entity;

import lombok.Data;

/**
 * 用户身份信息
 */
@Data
public class UserIdentity extends User {

    private Integer roleTag;

}
