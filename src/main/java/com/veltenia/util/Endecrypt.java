/*
 * Encrypts text to Base64 and decrypts it back with 3DES. It is used for the data fields of
 * requests and replies and for the stored user. Each call builds a fresh cipher from the fixed
 * KEY, and any failure returns an empty string instead of throwing.
 */
package com.veltenia.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加解密,请求和响应的data字段都用它
 */
public class Endecrypt {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "veltenia#yoke@2016$data!".getBytes(UTF8);

	private static Cipher cipher(int mode) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY));
		// ECB with PKCS5 padding; the other side must use the same mode, padding and key to read
		// the text.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher;
	}

	/**
	 * 加密,返回Base64文本;失败返回空串
	 */
	public static String get3DESEncrypt(String src) {
		try {
			// NO_WRAP keeps the Base64 on one line, as needed for a value stored or sent as a
			// single field.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(src.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 解密Base64文本;失败返回空串
	 */
	public static String get3DESDecrypt(String src) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(src, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			return "";
		}
	}
}
