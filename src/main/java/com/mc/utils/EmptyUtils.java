package com.mc.utils;

public class EmptyUtils {

    /**
     * null, or a value whose text is blank.
     */
    public static boolean isEmpty(Object obj) {
        return obj == null || obj.toString().trim().isEmpty();
    }
}
