/*
 * String checks and helpers; the checks treat null or whitespace-only text as empty through
 * IsEmpty.
 */
package com.veltenia.util;

import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * Eleven digits, the first of them not zero.
	 */
	private static final Pattern PHONE = Pattern.compile("^[1-9]{1}[0-9]{10}$");

	/**
	 * null或只有空白即为空
	 */
	public static boolean IsEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 按分隔符拆分,空串返回null
	 */
	public static String[] StringToArray(String str, String split) {
		if (IsEmpty(str))
			return null;
		// The separator is quoted, so characters such as "." or "|" split literally rather than as
		// regex syntax.
		return str.split(Pattern.quote(split));
	}

	public static boolean isPhone(String phone) {
		return !IsEmpty(phone) && PHONE.matcher(phone).matches();
	}

	/**
	 * 非空且长度在min到max之间(含)
	 */
	public static boolean notEmptyIsValidity(String str, int max, int min) {
		// The length is taken from the untrimmed text, so surrounding spaces count toward max.
		return !IsEmpty(str) && str.length() >= min && str.length() <= max;
	}

	/**
	 * 超过length的部分用...代替
	 */
	public static String subString(String str, int length) {
		if (str == null)
			return "";
		// The result can be up to three characters longer than length: "abcdef" with length 4
		// gives "abcd...".
		return str.length() > length ? str.substring(0, length) + "..." : str;
	}
}
