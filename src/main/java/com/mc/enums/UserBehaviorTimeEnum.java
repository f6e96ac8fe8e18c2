/*
 * Time window choices for user behavior queries, from the last year down to the last day. Codes 0
 * to 3 equal the ordinals, and each code has a Chinese label.
 */
package com.mc.enums;

public enum UserBehaviorTimeEnum {

    YEAR(0,"最近一年"),
    MONTH(1,"最近一月"),
    WEEK(2,"最近一周"),
    DAY(3,"最近一天");

    private int status;
    private String statusStr;

    /**
     * Fields are set through private setters, which only this constructor calls.
     */
    UserBehaviorTimeEnum(int status, String statusStr) {
        setStatus(status);
        setStatusStr(statusStr);
    }

    public int getStatus() {
        return status;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    private void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
}
