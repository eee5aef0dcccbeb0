/*
 * Voice message body that adds only a path getter and a public timestamp to FileMessageBody's file
 * and length.
 */
package com.letv.media;

import android.os.Parcelable;

import java.io.File;

/**
 * 
 * 语音消息体
 *
 */
public class VoiceMessageBody extends FileMessageBody implements Parcelable {

	public VoiceMessageBody(File file, int len) {
		super(file, len);
	}

	public String getLocalUrl() {
		// Throws NullPointerException if the body was built with a null file.
		return mFile.getAbsolutePath();
	}

	private String localFileUrl;

	public long mTimeStamp;

}
