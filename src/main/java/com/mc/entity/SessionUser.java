/*
 * Lombok bean with the numeric id and the name of the session's user.
 */
package com.mc.entity;

import lombok.Data;

@Data
public class SessionUser {
    private Integer userId;
    private String userName;
}
