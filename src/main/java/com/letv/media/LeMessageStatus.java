/*
 * Lifecycle states of a message; every new LeMessage starts at SUCCESS.
 */
package com.letv.media;

/**
 * 
 * 核心消息状态
 *
 */
public enum LeMessageStatus {
	NONE, SUCCESS, INPROGRESS, FAIL, CREATE;
}
