/*
 * Each constant carries a fixed number. Store and compare getValue, not the position in the
 * declaration, because reordering the constants leaves those numbers as they are.
 */
package com.letv.event;

/**
 * The state of one of the device's downloads. getValue is the number the download list uses:
 * 0 waiting, 1 downloading, 2 finished, 3 deleted, 4 paused, 5 failed.
 */
public enum DownloadState {
	None(0), Downloading(1), Finished(2), Deleted(3), Paused(4), Failed(5);

	private final int value;

	DownloadState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
