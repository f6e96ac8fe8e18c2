/*
 * Data sync pipeline states, each with a numeric code and a description. The codes are 2, 3 and 10
 * to 14, and they do not follow declaration order. getDes maps a code back to its description by
 * value, not by ordinal.
 */
package com.mc.enums;

public enum DataStateEnum {
    // 批量同步开始
    MULTISYNCNOSTART(14, "批量同步开始"),
    //  未开始
    NOSTART(10, "未开始"),
    //    同步成功
    SYNCSUCESS(11, "同步成功"),
    //    同步数据源到PG失败
    SYNCFAIL12(12, "同步数据源到PG失败"),
    //    同步PG到ES失败
    SYNCFAIL13(13, "同步PG到ES失败"),
    //    同步数据源到PG
    READDATA(2, "数据源到PG"),
    //    同步PG到ES
    PULLDATAEND(3, "PG到ES");

    private int state;
    private String stateDes;

    private DataStateEnum(int state, String stateDes) {
        this.state = state;
        this.stateDes = stateDes;
    }

    public int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
    }

    public String getStateDes() {
        return stateDes;
    }

    private void setStateDes(String stateDes) {
        this.stateDes = stateDes;
    }

    /**
     * Scans all constants and returns the first matching description. An unknown code returns "",
     * so getDes(12) gives the PG sync failure text and getDes(99) gives "". A null state throws
     * NullPointerException when it is unboxed for Integer.compare.
     */
    public static String getDes(Integer state) {
        String des = "";
        DataStateEnum[] dataStateEnums = DataStateEnum.values();
        for (DataStateEnum dataStateEnum : dataStateEnums) {
            if (Integer.compare(dataStateEnum.getState(), state) == 0) {
                des = dataStateEnum.getStateDes();
                break;
            }
        }
        return des;

    }


}
