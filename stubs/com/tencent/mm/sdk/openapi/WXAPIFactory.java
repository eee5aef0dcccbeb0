// Stand-in for the WeChat SDK: the API it hands out counts as installed once registered and
// keeps every request sent, in place of handing it to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = appId == null || appId.equals(id);
				return registered;
			}

			@Override
			public boolean isWXAppInstalled() {
				return registered;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Keeps the request in SENT and returns true, unlike the WeChat SDK, which hands
				// it to WeChat.
				SENT.add(req);
				return true;
			}
		};
	}
}
