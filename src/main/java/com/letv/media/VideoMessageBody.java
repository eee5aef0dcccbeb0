/*
 * Video message body with getters for remote and local URLs, duration, file size, thumbnails and a
 * secret. Each getter returns null or 0, so callers must cope with absent values.
 */
package com.letv.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * 视频语音消息
 *
 */
public class VideoMessageBody extends MessageBody implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * 获取远程视频链接
	 * 
	 * @return
	 */
	public String getRemoteUrl() {
		return null;
	}

	/**
	 * 获取本地视频路径
	 * 
	 * @return
	 */
	public String getLocalUrl() {
		return null;
	}

	/**
	 * 获取视频时长
	 * 
	 * @return
	 */
	public int getLength() {
		return 0;
	}

	/**
	 * 获取文件大小
	 * 
	 * @return
	 */
	public int getVideoFileLength() {
		return 0;
	}

	/**
	 * 获取本地视频缩略图路径
	 * 
	 * @return
	 */
	public String getLocalThumb() {
		return null;
	}

	/**
	 * 获取远程缩略图路径
	 * 
	 * @return
	 */
	public String getThumbnailUrl() {
		return null;
	}

	/**
	 * 获取secret
	 * 
	 * @return
	 */
	public String getSecret() {
		return null;
	}
}
