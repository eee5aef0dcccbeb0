// Stand-in for Tencent XG push: a notification the user clicked (actionType 0) or cleared (2),
// with the custom content the push carried, read from the push's extras.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
	private final Intent intent;

	XGPushClickedResult(Intent intent) {
		this.intent = intent;
	}

	public int getActionType() {
		return intent.getIntExtra("actionType", 0);
	}

	public String getCustomContent() {
		return intent.getStringExtra("customContent");
	}
}
