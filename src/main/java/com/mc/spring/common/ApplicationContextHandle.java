/*
 * Holds the Spring application context in a static field that Spring fills by calling
 * setApplicationContext on this component, so code outside the container can reach beans.
 * getApplicationContext returns null until that call.
 */
package com.mc.spring.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Static access to the Spring context for classes that are not beans
 */
@Component
public class ApplicationContextHandle implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
