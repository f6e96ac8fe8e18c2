/*
 * Approval workflow states, each with a fixed integer code from 1 to 6 and a Chinese display text;
 * getStatus returns the code and getDesc returns the text.
 */
package com.mc.enums;

public enum ApplyStatusEnum {
    //未提交、已提交(审批中)、已被拒绝、已通过审核、已关闭 已撤回
    WAIT_SUBMIT(1, "待提交"),
    UNDER_REVIEW(2, "审批中"),
    APPROVED(3, "审批通过"),
    REJECTED(4, "已驳回"),
    REVOKE(5, "已撤回"),
    CLOSE(6, "关闭");


    private final int status;
    private final String desc;

    ApplyStatusEnum(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public int getStatus(){
        return status;
    }

    public String getDesc(){
        return desc;
    }


}
