/*
 * Singleton contact registry used by LeMessage.setReceipt; contains answers false for any name and
 * getContactByUserName returns null, so setReceipt always builds a new LeContact.
 */
package com.letv.media;

import com.letv.domain.LeContact;

/**
 * 
 * 联系人管理器
 *
 */
public class LeContactManager {

	public static LeContactManager mLeContactManager = null;

	private LeContactManager() {

	}

	public static LeContactManager getInstance() {
		if (mLeContactManager == null) {
			mLeContactManager = new LeContactManager();
		}
		return mLeContactManager;
	}

	public boolean contains(CharSequence toChatUsername) {
		return false;
	}

	public LeContact getContactByUserName(String toChatUsername) {
		return null;
	}

	public void addContactInternal(LeContact lc) {

	}

}
