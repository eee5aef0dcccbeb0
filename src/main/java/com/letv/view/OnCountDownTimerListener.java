/*
 * Callbacks for a countdown's start, with remaining time and position, and its stop.
 */
package com.letv.view;

/** 
 * 
 * 倒计时结果需要回调的接口 
 *  
 */  
public interface OnCountDownTimerListener {  
	public void onCountDownTimerStart(long millisUntilFinished, float startx, float starty);  
    public void onCountDownTimerStop();  
}
