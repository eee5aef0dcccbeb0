/*
 * Holds one Lyric line whose text and start time are fixed; only the end time changes. It is
 * Serializable, and every field is a String or a long, so the whole object serializes.
 */
package com.letv.lyric;

import java.io.Serializable;

/**
 * One line of a Lyric: its text and the time span it is shown, in milliseconds. The end stays 0
 * until Lyric sets it from the next line's start.
 */
public class Sentence implements Serializable {
	private final String content;
	private final long fromTime;
	private long toTime;

	public Sentence(String content, long fromTime) {
		this.content = content;
		this.fromTime = fromTime;
	}

	public String getContent() {
		return content;
	}

	public long getFromTime() {
		return fromTime;
	}

	public long getToTime() {
		return toTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	/** True when time lies within fromTime..toTime, both ends included. */
	public boolean isInTime(long time) {
		// With toTime still 0, a line from 500 never matches. With 500..2000 set and the next line
		// starting at 2000, a time of 2000 matches both lines.
		return time >= fromTime && time <= toTime;
	}
}
