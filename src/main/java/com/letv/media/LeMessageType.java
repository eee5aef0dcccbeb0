/*
 * Content kinds a LeMessage is created with and reports through getType.
 */
package com.letv.media;

/**
 * 
 * 核心消息类型
 *
 */
public enum LeMessageType {
	NONE, TXT, IMAGE, LOCATION, VOICE, VIDEO, FILE
}
