/*
 * Lazily created singleton holding the login user, a fixed LeContact built once in the
 * constructor, which LeMessage reads as its default sender.
 */
package com.letv.media;

import com.letv.domain.LeContact;

/**
 * 
 * 核心会话管理
 *
 */
public class LeSessionManager {
	private static LeSessionManager mLeSessionManager = null;
	private LeContact loginUser;

	private LeSessionManager() {
		loginUser = new LeContact("dummyBaby1");
	}

	public static LeSessionManager getInstance() {

		if (mLeSessionManager == null) {
			mLeSessionManager = new LeSessionManager();
		}

		return mLeSessionManager;
	}

	public LeContact getLoginUser() {
		return loginUser;
	}

}
