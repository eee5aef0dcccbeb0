// Stand-in for Tencent XG push's receiver base: a push reaches it as a broadcast whose extras
// name the event ("type": showed, clicked, register, unregister, settag, deltag, text) and carry
// its fields; it builds the event's result and calls the matching callback.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = String.valueOf(intent.getStringExtra("type"));
		int errorCode = intent.getIntExtra("errorCode", 0);
		String tag = intent.getStringExtra("tag");
		if (type.equals("showed")) {
			onNotifactionShowedResult(context, new XGPushShowedResult(intent));
		} else if (type.equals("clicked")) {
			onNotifactionClickedResult(context, new XGPushClickedResult(intent));
		} else if (type.equals("register")) {
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent));
		} else if (type.equals("unregister")) {
			onUnregisterResult(context, errorCode);
		} else if (type.equals("settag")) {
			onSetTagResult(context, errorCode, tag);
		} else if (type.equals("deltag")) {
			onDeleteTagResult(context, errorCode, tag);
		} else if (type.equals("text")) {
			onTextMessage(context, new XGPushTextMessage(intent));
		}
	}

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
