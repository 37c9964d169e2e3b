package com.telnovik.lifescale.util;

import java.lang.reflect.Field;

public final class ReflectionUtils {

	/**
	 * Sets the public field called name. A null value leaves a primitive field unchanged and
	 * clears any other field.
	 */
	public static void setField(Object target, String name, Object value) {
		try {
			Field field = target.getClass().getField(name);
			if (value == null && field.getType().isPrimitive()) {
				return;
			}
			field.set(target, value);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new IllegalArgumentException("unable to set " + name + " on " + target.getClass().getSimpleName(), e);
		}
	}
}
