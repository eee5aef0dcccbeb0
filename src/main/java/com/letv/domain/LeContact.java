/*
 * Holds one contact's user name, set in the constructor.
 */
package com.letv.domain;

/**
 * Someone a voice message goes to or comes from, known by user name.
 */
public class LeContact {
	public String username;

	public LeContact(String username) {
		this.username = username;
	}
}
