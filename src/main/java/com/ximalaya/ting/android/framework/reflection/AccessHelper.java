/*
 * Reflection helpers visible only inside this package: makeAccessible opens a member for
 * reflective use under narrow conditions, and a static initializer builds a map from primitive
 * types to wrapper classes and derives the reverse map from it.
 */
package com.ximalaya.ting.android.framework.reflection;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

class AccessHelper {

	private static boolean hasNoAccessModifier(int modifiers) {
		// True when none of public, private or protected is set, which is package-private access.
		return (modifiers & (Modifier.PUBLIC | Modifier.PRIVATE | Modifier.PROTECTED)) == 0;
	}

	static boolean makeAccessible(AccessibleObject ao) {
		// Null and already accessible members return false, so true means this call changed the
		// flag.
		if (null == ao || ao.isAccessible()) {
			return false;
		}

		// The cast needs a Member such as a Field, Method or Constructor; any other
		// AccessibleObject throws ClassCastException here.
		final Member m = (Member) ao;
		// Only public members of package-private classes are opened; a SecurityException from
		// setAccessible becomes false.
		if (!ao.isAccessible() && Modifier.isPublic(m.getModifiers())
				&& hasNoAccessModifier(m.getDeclaringClass().getModifiers())) {
			try {
				ao.setAccessible(true);
				return true;
			} catch (final SecurityException e) {
				return false;
			}
		}
		return false;
	}

	private static final Class<?>[] primitiveTypes = new Class[] {
			Byte.TYPE, Short.TYPE, Character.TYPE, Integer.TYPE, Long.TYPE,
			Float.TYPE, Double.TYPE
	};

	private static final Map<Class<?>, Class<?>> primitiveToWrapper;
	private static final Map<Class<?>, Class<?>> wrapperToPrimitive;

	static {
		primitiveToWrapper = new HashMap<Class<?>, Class<?>>();
		primitiveToWrapper.put(Boolean.TYPE, Boolean.class);
		primitiveToWrapper.put(Byte.TYPE, Byte.class);
		primitiveToWrapper.put(Character.TYPE, Character.class);
		primitiveToWrapper.put(Short.TYPE, Short.class);
		primitiveToWrapper.put(Integer.TYPE, Integer.class);
		primitiveToWrapper.put(Long.TYPE, Long.class);
		primitiveToWrapper.put(Double.TYPE, Double.class);
		primitiveToWrapper.put(Float.TYPE, Float.class);
		// void maps to itself, and the loop drops that pair, so the reverse map holds only the
		// eight wrapper classes.
		primitiveToWrapper.put(Void.TYPE, Void.TYPE);
		wrapperToPrimitive = new HashMap<Class<?>, Class<?>>();
		for (final Class<?> primitiveKey : primitiveToWrapper.keySet()) {
			final Class<?> wrapperValue = primitiveToWrapper.get(primitiveKey);
			if (!primitiveKey.equals(wrapperValue)) {
				wrapperToPrimitive.put(wrapperValue, primitiveKey);
			}
		}
	}

}
