package com.bokecc.basic.utils.stack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads hidden framework state by reflection; every failure becomes a ReflectException.
 */
public class ReflectUtils {

    public static class ReflectException extends Exception {
        public ReflectException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Calls a static method without arguments of the named class.
     */
    public static Object invokeStatic(String className, String methodName) throws ReflectException {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(null);
        } catch (Exception e) {
            throw new ReflectException(className + "." + methodName + "()", e);
        }
    }

    /**
     * The value of a field, declared by the object's class or one of its superclasses.
     */
    public static Object getField(Object target, String fieldName) throws ReflectException {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            } catch (Exception e) {
                throw new ReflectException(fieldName, e);
            }
        }
        throw new ReflectException(fieldName, new NoSuchFieldException(fieldName));
    }
}
