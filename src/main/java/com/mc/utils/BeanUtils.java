/*
 * Invokes methods and sets static fields by reflection on objects and classes known only at run
 * time. Both invoke helpers resolve the method through findMethod. It prefers a declaration on a
 * public interface, so the call can work even when the implementing class itself is not public.
 * Otherwise it falls back to a declared method of the class hierarchy, made accessible.
 */
package com.mc.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflective calls on classes loaded from driver jars at run time.
 */
public class BeanUtils {

    public static Object invokeObjectMethod(Object target, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
        Method method = findMethod(target.getClass(), methodName, paramTypes);
        // Exceptions thrown by the called method arrive wrapped in an InvocationTargetException.
        return method.invoke(target, args);
    }

    public static Object invokeStaticMethod(Class<?> cls, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
        Method method = findMethod(cls, methodName, paramTypes);
        return method.invoke(null, args);
    }

    public static void setStaticFieldValue(Class<?> cls, String fieldName, Object value) throws Exception {
        // getDeclaredField looks only at cls itself, not its superclasses; setAccessible lets
        // private fields be written.
        Field field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A public method of a public interface first, then any method of the class hierarchy.
     */
    private static Method findMethod(Class<?> cls, String methodName, Class<?>[] paramTypes) throws NoSuchMethodException {
        // Superclasses are walked as well, because getInterfaces returns only the interfaces each
        // class names directly.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Class<?> face : c.getInterfaces()) {
                if (!Modifier.isPublic(face.getModifiers())) {
                    continue;
                }
                try {
                    return face.getMethod(methodName, paramTypes);
                } catch (NoSuchMethodException e) {
                    // not declared by this interface
                }
            }
        }
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the super class
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }
}
