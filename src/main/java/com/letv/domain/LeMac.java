package com.letv.domain;

/**
 * Fields follow the TAG_MAC_* constant names, not the raw JSON keys that LeMac2 mirrors.
 */
public class LeMac {

	public int Power;//电量
	public int Volumn;//音量
	public String Version;//硬件固件版本
	public String DiscSize;//硬碟總量
	public String UseSize;//硬碟使用大小
	public int CloseTime;//定時關機時間
	public int LightOpen;//定時開機時間
	public int PlayedDays;//当前累计播放天数
	public String PlayVideoDescription;//当前播放文件简介
	public long PlayupTime;//当前播放秒数
	public String ActivatedAt;
	public String ExpiredAt;
	public boolean IsExpired;
	public String SerialNumber;
	
	
}
