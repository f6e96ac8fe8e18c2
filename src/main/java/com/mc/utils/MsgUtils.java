package com.mc.utils;

import com.mc.spring.common.ApplicationContextHandle;

import org.springframework.context.ApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Messages of the bundle messages*.properties in the locale of the current request.
 */
public class MsgUtils {

    /**
     * @return the text of the key, or the key itself when it is missing or there is no context yet
     */
    public static String get(String key) {
        ApplicationContext context = ApplicationContextHandle.getApplicationContext();
        if (context == null) {
            return key;
        }
        return context.getMessage(key, null, key, LocaleContextHolder.getLocale());
    }
}
