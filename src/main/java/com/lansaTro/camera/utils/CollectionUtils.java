/*
 * Returns true for a null collection as well as an empty one, so callers need one check instead of
 * two.
 */
package com.lansaTro.camera.utils;

import java.util.Collection;

@SuppressWarnings("rawtypes")
public class CollectionUtils {

	public static boolean isNullOrEmpty(Collection c) {
		return c == null || c.isEmpty();
	}
}
