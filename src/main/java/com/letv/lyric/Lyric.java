/*
 * Parses LRC-style lyric text, given as a file or a string, into a list of Sentence objects sorted
 * by start time. Each line goes through parseLine, which finds a timestamp and converts it to
 * milliseconds with parseTime. After parsing, an end marker is appended, the list is sorted, and
 * each sentence's end is set just before the next one starts. getNowSentenceIndex then maps a
 * playback time to a position in that list. Read and parse errors are logged, not thrown, so a
 * constructed object may hold a partial or empty list.
 */
package com.letv.lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lyric  implements Serializable{
	/**
	 * 提取出歌词行中的时间戳信息
	 */
	private final static Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
	/**
	 * 用于保存所有的歌词信息
	 */
	public List<Sentence> list = new ArrayList<Sentence>();

	/**
	 * Set only at the end of a constructor, so it is true even when reading or parsing failed and
	 * was logged.
	 */
	private final boolean initDone;	
	
	public File getLyricFile() {
		return file;
	}

	/**
	 * Transient, so it is not serialized; after deserialization, and for objects built from a
	 * String, getLyricFile returns null.
	 */
	private transient File file;
	
	public Lyric(File file) {
		super();
		this.file = file;
		init(file);
		initDone = true;
	}

	public Lyric(String lyric) {
		super();
		init(lyric);
		initDone = true;
	}
	/**
	 * 读取文件
	 * @param file
	 */
	private void init(File file) {
		BufferedReader br = null;
		try {
			// The file is read as UTF-8 and rejoined with "\n", so the string parser sees the same
			// lines.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
			init(sb.toString());
		} catch (Exception ex) {
			Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			try {
				br.close();
			} catch (Exception ex) {
				Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
	private void appendEndLine(){
		String content = "(完)";
		// This runs before the sort, so the marker starts 2000 ms after the sentence parsed last
		// in file order; for example, a last line at 61000 gives a marker at 63000.
		long endFromTime = list.get(list.size()-1).getFromTime() + 2000L;
		Sentence s = new Sentence(content, endFromTime);
		list.add(s);
	} 
	private void init(String lyric) {
		// Null or blank text leaves the list empty and skips the end marker, sorting and end
		// times.
		if(lyric == null || lyric.trim().equals("")){
			return;
		}
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new StringReader(lyric));
			String line = null;
			while ((line = br.readLine()) != null) {
				parseLine(line.trim());
			}
			appendEndLine();
			br.close();
			/* 要保证顺序 */
			Collections.sort(list, new Comparator<Sentence>() {

				public int compare(Sentence o1, Sentence o2) {
					return (int) (o1.getFromTime() - o2.getFromTime());
				}
			});

			/* 设置结束时间 */
			final int size = list.size();
			// Each end time is the next start minus 1; for example, starts 1000 and 4000 give the
			// first sentence an end of 3999. The last sentence keeps the end time its constructor
			// gave it.
			for (int i = 0; i < size; i++) {
				Sentence next = null;
				if (i + 1 < size) {
					next = list.get(i + 1);
				}
				Sentence now = list.get(i);
				if (next != null) {
					now.setToTime(next.getFromTime() - 1);
				}
			}
		} catch (Exception ex) {
			Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	/**
	 * 解析每一行歌词
	 * 
	 * @param line
	 *            歌词行
	 */
	private void parseLine(String line) {
		if(line.equals("")) {
			return ; // 过滤空行
		};
		int bracketIndex = line.indexOf( "[" );
		int backBracketIndex = line.indexOf( "]" );
		// 过滤异常歌词行
		if(bracketIndex != -1 && backBracketIndex == -1) {
			line = line.replace("[", "");
		} else if(bracketIndex == -1 && backBracketIndex != -1) {
			line = line.replace("]", "");
		}
				
		
		String timeStamp = null;
		String content = null;
		Matcher matcher = pattern.matcher(line);
		if(matcher.find()) {
			timeStamp = matcher.group();
			// Content starts after the first "]", so "[00:07]hi" yields timestamp "00:07" and
			// content "hi".
			content = line.substring(line.indexOf("]") + 1, line.length());
		} else {//无时间戳
			// Without brackets, the text before the first CJK ideograph is taken as the timestamp;
			// for example, "01:05你好" gives "01:05" (65000 ms) and content "你好".
			final String reg = "[\u4e00-\u9fa5]";
			if(line.matches(".*" + reg + ".*")) {
				final int lastIndex = line.split(reg, -1)[0].length();
				timeStamp = line.substring(0, lastIndex);
				content = line.substring(lastIndex, line.length());
			}
		}
		
		if(timeStamp != null) {
			long t = parseTime(timeStamp);
			// parseTime returns -1 for anything that is not a valid m:s or m:s.x time, such as a
			// "ti:" header, so those lines are dropped.
			if(t != -1) {//是时间戳
				Sentence sentence = new Sentence(content, t);
				list.add(sentence);		
			}
		}
	}

	/***
	 * 从歌词的时间戳中解析得到时间
	 * 
	 * @param time
	 *            时间戳
	 * @return 时刻值(ms)
	 */
	private long parseTime(final String time) {
		long millis = -1;
		// Accepts m:s or m:s.x; "01:02.30" gives 62300, as the third part is read as a fraction
		// of a second. Anything else returns -1 and the line is dropped.
		final String[] ss = time.split("\\:|\\.");
		if (ss.length >= 2) {
			if (ss.length == 2) {
				try {
					final int min = Integer.parseInt(ss[0]);
					final int sec = Integer.parseInt(ss[1]);
					if (min < 0 || sec < 0 || sec >= 60) {
						throw new RuntimeException("数字不合法!");
					}
					millis = (min * 60 + sec) * 1000L;
				} catch (Exception ex) {
					// 捕获异常时,忽略这段歌词
				}
			} else if (ss.length == 3) {
				try {
					final int min = Integer.parseInt(ss[0]);
					final int sec = Integer.parseInt(ss[1]);
					final int mm = Integer.parseInt(ss[2]);
					if (min < 0 || sec < 0 || sec >= 60 || mm < 0 || mm > 999) {
						throw new RuntimeException("数字不合法!");
					}
					// The fraction is scaled by its digit count: "5" gives 500, "05" gives 50 and
					// "500" gives 500.
					millis = (min * 60 + sec) * 1000L + mm * (long) Math.pow(10, 3 - ss[2].length());
				} catch (Exception ex) {
					// 捕获异常时,忽略这段歌词
				}
			}
		}
		return millis;
	}	
	
	/***
	 * 是否完成初始化
	 * 
	 * @return
	 */
	public boolean isInitDone() {
		return initDone;
	}

	/**
	 * The first sentence whose isInTime accepts the time wins; otherwise the index is 0 when the
	 * time is at or before the first start, the last index when it is at or after the last end,
	 * and -1 in any remaining gap.
	 */
	int getNowSentenceIndex(long time) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isInTime(time)) {
				return i;
			}
		}
		
		if(time <= list.get(0).getFromTime()){
			return 0;
		}
		if(time >= list.get(list.size()-1).getToTime()){
			return list.size() - 1;
		}
		return -1;
	}

}
