/*
 * Describes a NoSQL client by type, subType, client class and jar path; since equals and hashCode
 * skip the last two, entries differing only in jar or class collapse to one in hash sets or map
 * keys.
 */
package com.mc.entity;

import java.util.Objects;

public class NoSQLEntry {
    private String type;

    private String subType;

    private String clientClass;

    private String jarpath;

    public String getClientClass() {
        return clientClass;
    }

    public void setClientClass(String clientClass) {
        this.clientClass = clientClass;
    }

    public String getJarpath() {
        return jarpath;
    }

    public void setJarpath(String jarpath) {
        this.jarpath = jarpath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    // equality only considers the nosql type and sub type

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof NoSQLEntry)) return false;
        NoSQLEntry that = (NoSQLEntry)o;
        // This side's type and subType are dereferenced directly, so null there throws
        // NullPointerException, while null values on the other side just yield false.
        return this.getType().equals(that.getType()) && this.getSubType().equals(that.getSubType());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), getSubType());
    }

    /**
     * Joins with a colon, e.g. "a.jar" and "x.Driver" give "a.jar:x.Driver"; a null argument
     * throws NullPointerException.
     */
    public static String generateKey(String jarName, String driverclassName) {
        return jarName.concat(":").concat(driverclassName);
    }
}
