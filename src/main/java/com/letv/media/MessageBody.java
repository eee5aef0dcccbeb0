package com.letv.media;

/**
 * 
 * 核心消息实体
 * 
 */
public class MessageBody {

}
