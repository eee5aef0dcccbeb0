// Stand-in for Tencent XG push: a pass-through message with its custom content.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
	private final Intent intent;

	XGPushTextMessage(Intent intent) {
		this.intent = intent;
	}

	public String getCustomContent() {
		return intent.getStringExtra("customContent");
	}

	@Override
	public String toString() {
		return "XGPushTextMessage " + getCustomContent();
	}
}
