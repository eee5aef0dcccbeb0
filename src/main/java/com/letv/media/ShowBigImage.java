package com.letv.media;

/**
 * 大图显示
 */
public class ShowBigImage {

}
