package com.ximalaya.ting.android.framework.reflection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 通过反射获取类及其父类实现的所有接口interface，用于动态代理
 */
public class ClassHierarchy {

    final static Class<?>[] EMPTY_CLASSES = {};
    final static Object[] EMPTY_ARGS = {};

    /**
     * 获取全部接口，包括父类和父接口继承的接口
     */
    public static List<Class<?>> getAllInterfaces(final Class<?> cls) {
        if (cls == null) {
            return null;
        }

        // Insertion order puts each class's own interfaces before its superclass's, each followed
        // by its superinterfaces. A class with no interfaces yields an empty list.
        final LinkedHashSet<Class<?>> interfacesFound = new LinkedHashSet<Class<?>>();
        collectInterfaces(cls, interfacesFound);
        return new ArrayList<Class<?>>(interfacesFound);
    }

    /**
     * Get the interfaces for the specified class.
     *
     * @param cls            the class to look up, may be {@code null}
     * @param interfacesFound the {@code Set} of interfaces for the class
     */
    private static void collectInterfaces(final Class<?> cls, final HashSet<Class<?>> interfacesFound) {
        Class<?> current = cls;
        while (current != null) {
            final Class<?> interfaces[] = current.getInterfaces();
            for (final Class<?> i : interfaces) {
                // add returns false for an interface already seen, so shared superinterfaces are
                // walked once.
                if (interfacesFound.add(i)) {
                    collectInterfaces(i, interfacesFound);
                }
            }
            current = current.getSuperclass();
        }
    }
}
