/*
 * Holds application-wide settings as static fields. The final ones are fixed constants. The sizes,
 * retention days, IP permission mode and IP lists are mutable statics that any code can reassign
 * at runtime.
 */
package com.mc.common;

import java.util.LinkedHashSet;

public class ConfigHandler {
    public static final int MAX_HEAP = 1024;
    public static final int INIT_HEAP = 128;
    public static final String THEME = "rgba(235, 138, 86, 1)";
    public static final int SQL_SAMPLE_PAGE_SIZE = 50;

    public static int SQL_DEFAULT_LIMIT_SIZE = 1000;
    public static int HISTORY_SELECT_PAGE_SIZE = 1000;
    public static int SAVE_SELECT_PAGE_SIZE = 1000;
    public static int HISTORY_EXPORT_PAGE_SIZE = 1000;
    public static int SQL_MAX_RETURN_SIZE = 10000;
    public static int DAYS_REMAIN = 90;

    public static String IP_PERMISSION_TYPE = "close";
    /**
     * LinkedHashSet keeps entries in insertion order and drops duplicates.
     */
    public static LinkedHashSet<String> BLACK_LIST = new LinkedHashSet<>();
    public static LinkedHashSet<String> WHITE_LIST = new LinkedHashSet<>();

}
