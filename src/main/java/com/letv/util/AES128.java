/*
 * encrypt turns UTF-8 text into AES bytes and then into Base64 without line breaks; decrypt trims
 * the text and reverses the steps. Both build a fresh Cipher from KEY through cipher(mode) and log
 * any failure.
 */
package com.letv.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key (ECB, PKCS5 padding), text as Base64. The server encrypts the device
 * details, the baby details and the login reply this way, and the login data is sent encrypted.
 * Both methods return null when the text cannot be encrypted or decrypted.
 */
public class AES128 {

	/** The shared 16-byte key: a placeholder setting, the same on the app and its server. */
	public static final String KEY = "PLACEHOLDER_KEY!";

	/**
	 * A null plainText throws inside the try, so it also returns null.
	 */
	public static String encrypt(String plainText) {
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8"));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			LeXiaoBaoLog.e("AES128", "encrypt failed: " + e);
			return null;
		}
	}

	public static String decrypt(String encrypted) {
		try {
			byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted.trim(), Base64.DEFAULT));
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			LeXiaoBaoLog.e("AES128", "decrypt failed: " + e);
			return null;
		}
	}

	/**
	 * Each call gets a new Cipher, because a Cipher keeps state and isn't thread-safe, and a
	 * shared one could mix callers' data. The key's UTF-8 bytes must be 16, 24 or 32 long or init
	 * throws; 16 gives AES-128.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
