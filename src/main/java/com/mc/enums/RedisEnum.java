/*
 * Supported Redis data types, matched against lowercase type strings.
 */
package com.mc.enums;

public enum RedisEnum {
    LIST,
    STRING,
    SET,
    SORTED_SET,
    HASH,
    STREAM;

    /**
     * Matches type exactly against each lowercased constant name, so "sorted_set" gives SORTED_SET
     * while "List" or null throws the unsupported-type Exception.
     */
    public static RedisEnum parse(String type) throws Exception {
        for (RedisEnum value : RedisEnum.values()) {
            if (value.toString().toLowerCase().equals(type)) {
                return value;
            }
        }
        throw new Exception("暂不支持该类型的数据格式");
    }


    /**
     * Runs the same lowercase comparison as parse but returns false instead of throwing, including
     * for null.
     */
    public static boolean exist(String type) {
        for (RedisEnum value : RedisEnum.values()) {
            if (value.toString().toLowerCase().equals(type)) {
                return true;
            }
        }
        return false;
    }
}
