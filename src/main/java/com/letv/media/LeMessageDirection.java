/*
 * Direction of a message's file transfer, set by createSendMessage.
 */
package com.letv.media;

/**
 * 
 * 文件收发状态
 *
 */
public enum LeMessageDirection {
	NONE, RECEIVE, SEND;
}
