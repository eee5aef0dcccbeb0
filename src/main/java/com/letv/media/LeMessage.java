/*
 * Chat message record carrying sender and receiver contacts, a chat type, a body, string
 * attributes and, for voice, a file path and a duration. Times are stored in seconds since the
 * epoch: the user-name constructor divides the current milliseconds by 1000, and getMsgTime
 * multiplies back to milliseconds. createSendMessage and setReceipt fill in a message step by
 * step, and setReceipt goes through LeContactManager to choose the recipient contact.
 */
package com.letv.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.letv.domain.LeContact;

import java.util.Hashtable;

/**
 * 
 * 核心语音消息
 *
 */
public class LeMessage implements Parcelable, Cloneable {
	private static final String TAG = "msg";
	static final String ATTR_ENCRYPTED = "isencrypted";

	private final LeMessageType messageType;

	public LeContact from;

	public LeContact to;

	public Hashtable<String, String> attributes = new Hashtable<String, String>();

	public long msgTime;

	transient boolean offline;

	public String msgId;

	public boolean isAcked;

	public boolean isDelivered;

	public LeMessageStatus status;

	public ChatType chatType;

	public int mDuration;
	public String mFilePathName;

	public String progress;

	// 文件上传下载状态
	public LeMessageDirection direction;
	boolean isListened;

	public MessageBody body;

	transient boolean unread;

	/**
	 * The sender defaults to the session's login user and the status to SUCCESS; time is stored
	 * unchanged, so pass it in seconds.
	 */
	public LeMessage(LeMessageType type, long time) {
		this.messageType = type;
		from = LeSessionManager.getInstance().getLoginUser();
		status = LeMessageStatus.SUCCESS;
		msgTime = time;
	}

	public LeMessage(LeMessageType type, String fromUserName, String toUserName) {
		// Example: 1700000000123 ms becomes 1700000000, with the milliseconds truncated.
		this(type, System.currentTimeMillis() / 1000);
		from = new LeContact(fromUserName);
		to = new LeContact(toUserName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public MessageBody getBody() {
		return body;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public boolean isListened() {
		return false;
	}

	public LeContact getFrom() {
		return from;
	}

	public LeMessageType getType() {
		return messageType;
	}

	public LeContact getTo() {
		return to;
	}

	public String getStringAttribute(String key) {
		// A missing key yields "1", not null, so a caller cannot tell an absent attribute from one
		// set to "1".
		return attributes.containsKey(key) ? attributes.get(key) : "1";
	}

	public long getMsgTime() {
		// 时间戳
		return msgTime * 1000;
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		return false;
	}

	public static LeMessage createSendMessage(LeMessageType type, LeMessageDirection direction, long ctime, String fileName,
			int duration) {
		// ctime goes straight into msgTime, so it must already be in seconds for getMsgTime to
		// come out right.
		LeMessage lm = new LeMessage(type, ctime);
		lm.mFilePathName = fileName;
		lm.mDuration = duration;
		lm.direction = direction;
		lm.from = LeSessionManager.getInstance().getLoginUser();
		return lm;
	}

	public void setChatType(ChatType type) {
		chatType = type;
	}

	public void setReceipt(String toChatUsername) {

		if (LeContactManager.getInstance().contains(toChatUsername)) {
			to = LeContactManager.getInstance().getContactByUserName(toChatUsername);
		} else {
			LeContact lc = new LeContact(toChatUsername);
			LeContactManager.getInstance().addContactInternal(lc);
			to = lc;
		}

	}

	public void setFrom(String username) {

		from = new LeContact(username);

	}

	public void addBody(VoiceMessageBody body) {
		this.body = body;
	}

	public void setAttribute(String key, String value) {
		// The first value wins: a later call with the same key is ignored rather than overwriting.
		// Hashtable also rejects a null key or value.
		if (!attributes.containsKey(key)) {
			attributes.put(key, value);
		}
	}

	public String getTimeLength() {
		return String.valueOf(mDuration);
	}
}
