/*
 * Writes LRC text to a temporary UTF-8 file, loads it through LyricLoadHelper and records what its
 * LyricListener hears. The tests then check the parsed sentence list, each sentence's time span
 * and which sentence notifyTime selects; Lyric is checked to parse the same text the same way.
 */
package com.letv.lyric;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LyricLoadHelperTest {
	/**
	 * Every index passed to onLyricSentenceChanged, in order, across all notifyTime calls of one
	 * test.
	 */
	private final List<Integer> changes = new ArrayList<Integer>();
	/**
	 * The list given to onLyricLoaded; the tests read it right after load returns, so they rely on
	 * loadLyric calling the listener before it returns.
	 */
	private List<LyricSentence> loaded;

	private LyricLoadHelper load(String lrc) throws Exception {
		File file = File.createTempFile("lyric", ".lrc");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(lrc.getBytes("UTF-8"));
		out.close();
		LyricLoadHelper helper = new LyricLoadHelper();
		helper.setLyricListener(new LyricListener() {
			@Override
			public void onLyricSentenceChanged(int indexOfSentence) {
				changes.add(indexOfSentence);
			}

			@Override
			public void onLyricLoaded(List<LyricSentence> lyricSentenceList, int initialSentenceIndex) {
				loaded = lyricSentenceList;
			}
		});
		helper.loadLyric(file.getPath());
		return helper;
	}

	/** Lines are sorted by time, "(完)" follows the last line of the file by 2 s, bad stamps are dropped. */
	@Test
	public void linesAreSortedAndEndLineFollowsLastFileLine() throws Exception {
		// The 70-second stamp is dropped and the bracketless 00:12.50 still parses, so three lines
		// sort to 1000, 5000 and 12500 ms. The end line lands at 12500 + 2000 = 14500. Each line
		// ends 1 ms before the next one starts, hence 4999.
		LyricLoadHelper helper = load("[00:05.00]第二句\n[00:01.00]第一句\n[00:70.00]坏的\n00:12.50第三句\n");
		assertEquals(4, loaded.size());
		assertEquals("第一句", loaded.get(0).getContent());
		assertEquals(1000, loaded.get(0).getStartTime());
		assertEquals(4999, loaded.get(0).getToTime());
		assertEquals("第三句", loaded.get(2).getContent());
		assertEquals(12500, loaded.get(2).getStartTime());
		assertEquals("(完)", loaded.get(3).getContent());
		assertEquals(14500, loaded.get(3).getStartTime());
		assertEquals(1000, helper.getSongStartTime());
	}

	/** An untimed line of ideographs alone (a title) is dropped and the lines after it load, in Lyric too. */
	@Test
	public void anUntimedTitleLineIsDroppedAndHundredthsCount() throws Exception {
		String lrc = "小红帽\n[00:01.50]一\n[00:05.00]二\n";
		load(lrc);
		assertEquals(3, loaded.size());
		assertEquals(1500, loaded.get(0).getStartTime());
		// Lyric parses the same text from a string instead of a file and must agree: two lines
		// plus the end line, the first spanning 1500 to 4999 ms.
		Lyric lyric = new Lyric(lrc);
		assertEquals(3, lyric.list.size());
		assertEquals(1500, lyric.list.get(0).getFromTime());
		assertEquals(4999, lyric.list.get(0).getToTime());
	}

	/** The current sentence is the one whose span holds the time; the listener hears only changes. */
	@Test
	public void currentSentenceFollowsTheTime() throws Exception {
		LyricLoadHelper helper = load("[00:01.00]一\n[00:05.00]二\n");
		helper.notifyTime(0);       // before the first line: first line
		helper.notifyTime(3000);    // still the first line: no change reported
		helper.notifyTime(5000);    // second line
		// The end line starts at 5000 + 2000 = 7000 ms, so 60000 falls in its span, which is index
		// 2.
		helper.notifyTime(60000);   // past the end line's start: the end line
		assertEquals(java.util.Arrays.asList(0, 1, 2), changes);
		assertEquals(2, helper.getIndexOfCurrentSentence());
	}
}
