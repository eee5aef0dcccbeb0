package com.letv.media;

import java.util.Hashtable;

/**
 * 
 * 核心宏观聊天管理器
 *
 */
public class LeChatManager {
	private static LeChatManager mLeChatManager = null;
	private ChatOptions mChatOptions;
	private Hashtable<String, LeConversation> conversationTable = new Hashtable<String, LeConversation>();

	private LeChatManager() {
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static LeChatManager getInstance() {
		if (mLeChatManager == null) {
			mLeChatManager = new LeChatManager();
		}

		return mLeChatManager;
	}

	public void sendMessage(LeMessage message, LeMessageCallBack leMessageCallBack) {

	}

	public void ackMessageRead(Object from, Object msgId) {

	}

	public void asyncFetchMessage(LeMessage message) {

	}

	/**
	 * Created on first request, so this never returns null.
	 */
	public ChatOptions getChatOptions() {

		if (mChatOptions == null) {
			mChatOptions = new ChatOptions();
		}

		return mChatOptions;
	}

	public void setMessageListened(LeMessage message) {

	}

	/**
	 * Each username maps to one shared conversation, created and cached on first request. A null
	 * username throws NullPointerException from Hashtable.
	 */
	public LeConversation getConversation(String username) {
		LeConversation lc;
		if (conversationTable.containsKey(username)) {
			lc = conversationTable.get(username);
		} else {
			lc = new LeConversation(username);
			conversationTable.put(username, lc);
		}

		return lc;
	}

	public Object getIncomingVoiceCallBroadcastAction() {
		return null;
	}

}
