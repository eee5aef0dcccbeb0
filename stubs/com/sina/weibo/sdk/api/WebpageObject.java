// Stand-in for the Weibo SDK: the web page a post links to.
package com.sina.weibo.sdk.api;

public class WebpageObject {
	public String actionUrl;
	public String identify;
	public String title;
	public String description;
}
