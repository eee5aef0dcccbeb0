// Stand-in for the WeChat SDK: a message with a title, a description, a thumbnail and a web page.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public final WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
