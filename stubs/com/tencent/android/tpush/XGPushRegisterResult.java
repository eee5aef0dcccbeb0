// Stand-in for Tencent XG push: the result of registering, with the device token.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushRegisterResult {
	private final Intent intent;

	XGPushRegisterResult(Intent intent) {
		this.intent = intent;
	}

	public String getToken() {
		return intent.getStringExtra("token");
	}
}
