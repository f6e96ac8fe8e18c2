/*
 * Lists database object kinds, each pairing a Chinese display label with a lowercase type key, and
 * maps a type key back to its label.
 */
package com.mc.datasource;

public enum DBObjectDataType {

    TABLE("表","table"),
    VIEW("视图","view"),
    INDEX("索引","index"),
    FUNCTION("函数","function"),
    PROCEDURE("存储过程","procedure"),
    TRIGGER("存储发器","trigger"),
    MATERIALIZED_VIEW("物化视图","materialized view");

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String cn;
    private String type;
    DBObjectDataType(String cn,String type){
        this.cn = cn;
        this.type = type;
    }

    public static String getCnName(String type){
        for (DBObjectDataType dataType:DBObjectDataType.values()) {
            // The match is exact and case-sensitive, so "Table" finds nothing and null is
            // returned, as for any unknown key.
            if(dataType.getType().equals(type)){
                return dataType.getCn();
            }
        }
        return null;
    }
}
