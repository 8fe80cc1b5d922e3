/*
 * Throws IllegalArgumentException with a String.format message when the condition is false.
 */
package com.ximalaya.ting.android.framework.reflection;

class Preconditions {
	static void checkArgument(final boolean expression, final String messagePattern,
							  final Object... messageArgs) {
		if (!expression) {
			throw new IllegalArgumentException(String.format(messagePattern, messageArgs));
		}
	}
}
