/*
 * Checks an 18-character ID number in three steps: its format, a real birth date in characters 7
 * to 14 that lies between 1900 and today, and the final check character.
 */
package com.veltenia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位居民身份证号校验:地区、出生日期和校验码
 */
public class IDCardUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean isIDCard(String id) {
		// First digit 1 to 8, then 16 digits, then a digit or X in either case.
		if (id == null || !id.matches("^[1-8]\\d{16}[\\dXx]$"))
			return false;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing rejects impossible dates, such as a thirteenth month or a 31st of
		// February, instead of rolling them over.
		format.setLenient(false);
		try {
			Date birth = format.parse(id.substring(6, 14));
			if (birth.after(new Date()) || birth.before(format.parse("19000101")))
				return false;
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		// The weighted sum of the first 17 digits, mod 11, picks the expected character from
		// CHECK_CODES; a remainder of 2, for example, requires X.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
