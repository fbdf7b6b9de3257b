/*
 * Reads a field's value from an object through reflection, first enabling access so private fields
 * can be read too.
 */
package com.veltenia.util;

import java.lang.reflect.Field;

public class ReflectUtil {

	public static Object getFieldValue(Object obj, Field field) throws IllegalAccessException {
		field.setAccessible(true);
		return field.get(obj);
	}
}
