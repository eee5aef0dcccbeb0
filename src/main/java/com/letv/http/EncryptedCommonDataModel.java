/*
 * Wraps a reply whose data is ciphertext: getData returns it raw, and getDecryptedData decrypts it
 * and parses it into the requested type.
 */
package com.letv.http;

import com.google.gson.Gson;
import com.letv.util.AES128;

/**
 * A reply whose data is a T serialized as JSON and encrypted with AES128. On failure (status 0)
 * data holds the server's plain message instead.
 */
public class EncryptedCommonDataModel<T> extends CommonDataModel {
	private String data;

	/** The data as sent: the encrypted T, or the message of a failed reply. */
	public String getData() {
		return data;
	}

	/** The decrypted T, or null when data does not decrypt to a T. */
	public T getDecryptedData(Class<T> type) {
		// A null field, a failed decryption and JSON that does not fit the type all give null, so
		// callers cannot tell these cases apart.
		String json = data == null ? null : AES128.decrypt(data);
		if (json == null) {
			return null;
		}
		try {
			return new Gson().fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
