/*
 * Process-wide chat manager that sends voice messages by uploading their file on a worker thread,
 * and keeps one LeConversation per user name. getInstance builds the single instance lazily on
 * first call. getChatOptions and getConversation likewise create their objects on first request
 * and hand back the same ones afterward.
 */
package com.letv.media;

import android.content.Context;
import android.content.Intent;

import com.letv.activity.LeXiaoBaoApplication;
import com.letv.util.Config;
import com.letv.util.HttpUtils;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;

import java.util.Hashtable;

/**
 * 
 * 核心宏观聊天管理器
 *
 */
public class LeChatManager {
	private static LeChatManager mLeChatManager = null;
	private ChatOptions mChatOptions;
	/**
	 * Conversation cache keyed by user name; getConversation adds entries and nothing here removes
	 * them. Hashtable rejects a null key with NullPointerException.
	 */
	private Hashtable<String, LeConversation> conversationTable = new Hashtable<String, LeConversation>();

	private LeChatManager() {
	}

	public static LeChatManager getInstance() {
		if (mLeChatManager == null) {
			mLeChatManager = new LeChatManager();
		}

		return mLeChatManager;
	}

	/**
	 * Uploads the voice file in the background, then broadcasts its address as
	 * "com.letv.lebao.voiceUpload", which LeSocketManagerService sends on to the device.
	 */
	public void sendMessage(final LeMessage message, final LeMessageCallBack leMessageCallBack) {
		final Context context = LeXiaoBaoApplication.getAppContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the calling thread, so both callbacks below fire on this worker thread
				// rather than the caller's; code that touches views must post back to the UI
				// thread itself.
				ResponseResult result = HttpUtils.uploadVoice(Tools.getSNO(context), Config.key, message.mFilePathName);
				if (result.isSuccess()) {
					context.sendBroadcast(new Intent("com.letv.lebao.voiceUpload").putExtra("stream", result.data));
					if (leMessageCallBack != null) {
						leMessageCallBack.onSuccess();
					}
				} else if (leMessageCallBack != null) {
					// Failure reports code 0 with the server's data string as the error text.
					leMessageCallBack.onError(0, result.data);
				}
			}
		}).start();
	}

	public void ackMessageRead(Object from, Object msgId) {

	}

	public void asyncFetchMessage(LeMessage message) {

	}

	public ChatOptions getChatOptions() {

		if (mChatOptions == null) {
			mChatOptions = new ChatOptions();
		}

		return mChatOptions;
	}

	public void setMessageListened(LeMessage message) {

	}

	public LeConversation getConversation(String username) {
		LeConversation lc;
		// The first call for a name creates and stores the conversation; later calls return that
		// same object, messages included.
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
