/*
 * Reads a possibly private field by name through reflection. It walks from the object's class up
 * through its superclasses and returns the first declared match; a null target throws at getClass.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import java.lang.reflect.Field;

/**
 * 反射读取对象（含父类）的字段值
 */
public class FieldAccessor {
    public static Object getFieldValue(Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the hierarchy declares the field.
        throw new NoSuchFieldException(name);
    }
}
