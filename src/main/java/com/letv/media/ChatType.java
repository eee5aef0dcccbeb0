/*
 * The chat kinds a LeMessage records through setChatType.
 */
package com.letv.media;

/**
 * 
 * 聊天类型
 *
 */
public enum ChatType {
	NONE, ONE_TO_ONE, GROUP
}
