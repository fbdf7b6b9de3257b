package com.veltenia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The identity form's rule: an 18-digit mainland ID number with a real birth date and its check digit. */
public class IDCardUtilTest {

	@Test
	public void checkDigit() {
		// A lower-case x is accepted as the check character too.
		assertTrue(IDCardUtil.isIDCard("11010519491231002X"));
		assertTrue(IDCardUtil.isIDCard("11010519491231002x"));
		assertTrue(IDCardUtil.isIDCard("440524198001010013"));
		// The same digits as the first with a wrong check digit.
		assertFalse(IDCardUtil.isIDCard("110105194912310021"));
		assertFalse(IDCardUtil.isIDCard("440524198001010014"));
	}

	@Test
	public void birthDate() {
		// each with the right check digit: 1949-02-30 does not exist, 2199 is to come, 1880 is before 1900
		assertFalse(IDCardUtil.isIDCard("110105194902300020"));
		assertFalse(IDCardUtil.isIDCard("110105219912310028"));
		assertFalse(IDCardUtil.isIDCard("440524188001010014"));
	}

	@Test
	public void shape() {
		// A null number is refused, not thrown on.
		assertFalse(IDCardUtil.isIDCard(null));
		// 17 characters, a leading zero, and an X anywhere but last are each refused.
		assertFalse(IDCardUtil.isIDCard("11010519491231002"));
		assertFalse(IDCardUtil.isIDCard("01010519491231002X"));
		assertFalse(IDCardUtil.isIDCard("1101051949123100X2"));
	}
}
