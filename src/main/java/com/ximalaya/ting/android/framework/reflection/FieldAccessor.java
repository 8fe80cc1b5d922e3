package com.ximalaya.ting.android.framework.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads and writes fields by name, also private ones declared by a superclass.
 */
public class FieldAccessor {

    /**
     * Throws IllegalArgumentException when target is null or no class in its hierarchy declares
     * the field.
     */
    public static Object getFieldValue(Object target, String fieldName) throws IllegalAccessException {
        return getField(target, fieldName).get(target);
    }

    public static void setFieldValue(Object target, String fieldName, Object value) throws IllegalAccessException {
        getField(target, fieldName).set(target, value);
    }

    /**
     * The nearest declaration, walking up from the target's class, made accessible.
     */
    private static Field getField(Object target, String fieldName) {
        Preconditions.checkArgument(target != null, "target object must not be null");
        Preconditions.checkArgument(fieldName != null && fieldName.length() > 0, "the field name must not be empty");
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            Field field;
            try {
                field = cls.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                continue;
            }
            if (!Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            } else {
                AccessHelper.makeAccessible(field);
            }
            return field;
        }
        Preconditions.checkArgument(false, "Cannot locate field %s on %s", fieldName, target.getClass());
        return null;
    }
}
