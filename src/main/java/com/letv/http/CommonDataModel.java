/*
 * status is set only by deserialization; left unset it stays 0, which reads as failure.
 */
package com.letv.http;

/**
 * The envelope every reply shares: status 1 on success, 0 on failure. Subclasses add data.
 */
public class CommonDataModel {
	private int status;

	public int getStatus() {
		return status;
	}
}
