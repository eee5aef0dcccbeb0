/*
 * Callbacks through which a send reports back; LeChatManager.sendMessage uses onSuccess and
 * onError.
 */
package com.letv.media;

/**
 * 
 * 核心消息回调接口
 *
 */
public interface LeMessageCallBack {
	public void onSuccess();

	public void onError(int code, String error);

	public void onProgress(int progress, String status);
}
