/*
 * Holds one lyric line with a fixed text and start time; only the end time can change, through
 * setToTime.
 */
package com.letv.lyric;

/**
 * One line of the lyric LyricLoadHelper loads: its text and the time span it is shown, in
 * milliseconds. The end stays 0 until the helper sets it from the next line's start.
 */
public class LyricSentence {
	private final long startTime;
	private final String content;
	private long toTime;

	public LyricSentence(long startTime, String content) {
		this.startTime = startTime;
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getToTime() {
		return toTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	/** True when time lies within startTime..toTime, both ends included. */
	public boolean isInTime(long time) {
		// Until toTime is set it is 0, so for a start of 1000 nothing matches. With 1000..3000, a
		// time of 3000 matches this line and also a next line starting at 3000.
		return time >= startTime && time <= toTime;
	}
}
