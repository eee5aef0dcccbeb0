/*
 * Chat settings object; getUseSpeaker reports true whatever the state.
 */
package com.letv.media;

/**
 * 
 * 聊天设置
 *
 */
public class ChatOptions {

	public boolean getUseSpeaker() {
		return true;
	}
}
