/*
 * Carries device status as a Serializable bean with plain getters and setters over public fields.
 * Only setActivate_info does more: besides storing the map, it copies the serial number, turns the
 * activation and expiry second timestamps into yyyy-MM-dd strings, and parses the expired flag.
 * Writing the public fields directly does not update the map, and the map does not update them.
 */
package com.letv.domain;

import java.io.Serializable;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LeMac2 implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	
	public int power;
	public int volume;
	public String version;//硬件固件版本
	public String discsize;//硬碟總量
	public String usesize;//硬碟使用大小
	public String ActivatedAt;
	public String ExpiredAt;
	public boolean IsExpired;
	public String SerialNumber;
	public String babyname;
	
	public int playlistidx;//当前累计播放天数
	public String playdis;//当前播放文件简介
	public long playuptime;//当前播放秒数
	
	public int closetime;//定時關機時間
	public int lightopen;//定時開機時間
	
	/**
	 * Serializing this object also serializes every value in the map.
	 */
	public HashMap<String, Object> activate_info;
	
	public int getPower() {
		return power;
	}
	public void setPower(int power) {
		this.power = power;
	}
	public int getVolume() {
		return volume;
	}
	public void setVolume(int volume) {
		this.volume = volume;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDiscsize() {
		return discsize;
	}
	public void setDiscsize(String discsize) {
		this.discsize = discsize;
	}
	public String getUsesize() {
		return usesize;
	}
	public void setUsesize(String usesize) {
		this.usesize = usesize;
	}
	public int getClosetime() {
		return closetime;
	}
	public void setClosetime(int closetime) {
		this.closetime = closetime;
	}
	public int getLightopen() {
		return lightopen;
	}
	public void setLightopen(int lightopen) {
		this.lightopen = lightopen;
	}
	public int getPlaylistidx() {
		return playlistidx;
	}
	public void setPlaylistidx(int playlistidx) {
		this.playlistidx = playlistidx;
	}
	public String getPlaydis() {
		return playdis;
	}
	public void setPlaydis(String playdis) {
		this.playdis = playdis;
	}
	public long getPlayuptime() {
		return playuptime;
	}
	public void setPlayuptime(long playuptime) {
		this.playuptime = playuptime;
	}
	public String getActivatedAt() {
		return ActivatedAt;
	}
	public void setActivatedAt(String activatedAt) {
		ActivatedAt = activatedAt;
	}
	public String getExpiredAt() {
		return ExpiredAt;
	}
	public void setExpiredAt(String expiredAt) {
		ExpiredAt = expiredAt;
	}
	public boolean isIsExpired() {
		return IsExpired;
	}
	public void setIsExpired(boolean isExpired) {
		IsExpired = isExpired;
	}
	public String getSerialNumber() {
		return SerialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}
	public String getBabyname() {
		return babyname;
	}
	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}
	public HashMap<String, Object> getActivate_info() {
		return activate_info;
	}
	public void setActivate_info(HashMap<String, Object> activate_info) {
		this.activate_info = activate_info;
		// A null map is stored, but SerialNumber, ActivatedAt, ExpiredAt and IsExpired keep their
		// earlier values.
		if(this.activate_info != null ){
			if(activate_info.containsKey("serial_number")){
				// String.valueOf turns a key mapped to null into the text "null".
				SerialNumber = String.valueOf(activate_info.get("serial_number"));
			}
			Object em_end = activate_info.containsKey("expired_at") ? activate_info.get("expired_at") : null;
			Object em_start = activate_info.containsKey("activated_at") ? activate_info.get("activated_at") : null;
			// timestamps arrive in seconds
			long tempData = Long.valueOf(em_end+"");
			long t_start = Long.valueOf(em_start+"");
			// The date is formatted in the device's default time zone, so the same timestamp can
			// give a different day in another zone.
			Format dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			// Seconds are multiplied by 1000 to get milliseconds, so a t_start of 1500 gives new
			// Date(1500000).
			Date cc = new Date(t_start * 1000);
			String dateStart = dateFormat.format(cc);
			Date eDate = new Date(tempData * 1000);
			String expiredAt = dateFormat.format(eDate);
			ActivatedAt = dateStart;
			ExpiredAt = expiredAt;
			// Boolean.valueOf is true only for "true" in any letter case, so "1" yields false. A
			// missing is_expired key makes toString throw NullPointerException.
			IsExpired = Boolean.valueOf(activate_info.get("is_expired").toString());
		}
	}
	
	
}
