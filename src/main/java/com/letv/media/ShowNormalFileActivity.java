package com.letv.media;

/**
 * Screen of normal file type
 */
public class ShowNormalFileActivity {
}
