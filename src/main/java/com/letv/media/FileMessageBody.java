/*
 * Message body that holds a file reference and an integer length, both public and set by the
 * constructor; VoiceMessageBody builds on it.
 */
package com.letv.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 
 * 文件消息体
 *
 */
public class FileMessageBody extends MessageBody implements Parcelable {
	public File mFile;
	/**
	 * Length as given by the caller; the constructor does not compare it with the file.
	 */
	public int mLength;

	public FileMessageBody(File file, int length) {
		super();
		this.mFile = file;
		this.mLength = length;

	}

	public void setDownloadCallback(LeMessageCallBack leMessageCallBack) {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
