package com.mc.utils;

import com.mc.common.DataHandler;

public class EmptyUtils {

    /**
     * null, or a value whose text is blank.
     */
    public static boolean isEmpty(Object obj) {
        return DataHandler.isEmpty(obj);
    }
}
