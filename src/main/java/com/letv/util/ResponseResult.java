/*
 * A plain pair set once by the constructor; both fields are public and can also be read or changed
 * directly, and isSuccess only returns the flag.
 */
package com.letv.util;

/**
 * The answer of one server call: whether it succeeded and the data (or the message) it carries.
 */
public class ResponseResult {
	public boolean success;
	public String data;

	public ResponseResult(boolean success, String data) {
		this.success = success;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}
}
