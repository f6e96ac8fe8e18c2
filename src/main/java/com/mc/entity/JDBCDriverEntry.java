/*
 * Describes one JDBC driver: its type and sub type, driver class name, jar path and the loaded
 * Driver instance, through plain getters and setters. Two entries with the same type and sub type
 * are equal and hash alike, so a hash-based set or map keeps one of them. generateKey builds a
 * separate string key from a jar name and a class name.
 */
package com.mc.entity;

import java.sql.Driver;
import java.util.Objects;

public class JDBCDriverEntry {
    private String type;

    private String subType;

    private String driverclass;

    private String jarpath;

    private Driver driver;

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

    public String getDriverclass() {
        return driverclass;
    }

    public void setDriverclass(String driverclass) {
        this.driverclass = driverclass;
    }

    public String getJarpath() {
        return jarpath;
    }

    public void setJarpath(String jarpath) {
        this.jarpath = jarpath;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    // equality only considers the jdbc type and sub type, not the loaded driver

    @Override
    public boolean equals(Object o) {
        // The same instance returns true at once; null fails the instanceof test, and subclasses
        // pass it.
        if(this == o) return true;
        if(!(o instanceof JDBCDriverEntry)) return false;
        JDBCDriverEntry that = (JDBCDriverEntry)o;
        return Objects.equals(getType(), that.getType()) && Objects.equals(getSubType(), that.getSubType());
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal entries hash alike; a null type or sub
        // type is allowed.
        return Objects.hash(getType(), getSubType());
    }

    public static String generateKey(String jarName, String driverClassName) {
        // generateKey("a.jar", "x.Driver") returns "a.jar:x.Driver"; a null argument throws
        // NullPointerException from String.concat.
        return jarName.concat(":").concat(driverClassName);
    }
}
