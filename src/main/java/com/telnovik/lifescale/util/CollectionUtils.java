/*
 * Treats a null collection or map as empty, so callers can skip null checks.
 */
package com.telnovik.lifescale.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe collection helpers: null counts as empty.
 */
public final class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}

	/**
	 * A null collection counts as size 0, the same case where isEmpty returns true.
	 */
	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}
}
