/*
 * In-memory conversation with one user name, holding its messages in insertion order. Messages are
 * only appended, read by index or cleared, and contains matches a message by its msgTime value.
 */
package com.letv.media;

import com.letv.domain.LeContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 表示一段完整对话的实体信心
 *
 */
public class LeConversation {
	private static final String TAG = "conversation";

	private String username;
	private List<LeMessage> messages = new ArrayList<LeMessage>();
	private int unreadMsgCount = 0;
	private boolean isGroup = false;
	private LeContact opposite = null;

	public LeConversation() {
	}

	public LeConversation(String username) {
		this();
		this.username = username;
	}

	public LeMessage getMessage(int position) {
		return messages.get(position);
	}

	public int getMsgCount() {
		return messages.size();
	}

	public void addMessage(LeMessage message) {
		messages.add(message);
	}

	/**
	 * Linear scan; any message with an equal msgTime counts as present.
	 */
	public boolean contains(long ctime) {
		for (LeMessage lm : messages) {
			if (lm.msgTime == ctime)
				return true;
		}
		return false;
	}

	public void clear() {
		messages.clear();
	}

	/**
	 * Throws IndexOutOfBoundsException when the conversation is empty, so check getMsgCount first.
	 */
	public LeMessage getLastMessage() {
		return messages.get(messages.size() - 1);
	}

	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}
}
