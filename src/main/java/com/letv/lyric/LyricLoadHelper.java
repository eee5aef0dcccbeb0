/*
 * Loads an LRC-style lyric file into LyricSentence objects and tracks which sentence matches the
 * playback time. loadLyric reads the file, and init parses it the same way Lyric does: a timestamp
 * per line, an end marker, a sort by start time, then end times. loadLyric then reports the list
 * to the listener with index 0. While the track plays, the player calls notifyTime. That method
 * finds the matching sentence and fires onLyricSentenceChanged only when the index differs from
 * the stored one. The listener, the sentence list and the current index are the state shared
 * between these calls.
 */
package com.letv.lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricLoadHelper {
    private static final String TAG = LyricLoadHelper.class.getSimpleName();
    private final static Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
    /**
     * getLyricSentences and onLyricLoaded hand out this same list object, so callers see later
     * changes to it.
     */
    private final List<LyricSentence> mLyricSentences = new ArrayList<>();
    private LyricListener mLyricListener = null;
    private final boolean mHasLyric = true;
    /**
     * Starts at -1, so the first notifyTime that finds a sentence always fires a change; setting
     * it back to -1 forces the next one to fire again.
     */
    private int mIndexOfCurrentSentence = -1;
    private final String mEncoding = "utf-8";

    public List<LyricSentence> getLyricSentences() {
        return mLyricSentences;
    }

    public void setLyricListener(LyricListener listener) {
        mLyricListener = listener;
    }

    public void setIndexOfCurrentSentence(int indexOfCurrentSentence) {
        this.mIndexOfCurrentSentence = indexOfCurrentSentence;
    }

    public int getIndexOfCurrentSentence() {
        return mIndexOfCurrentSentence;
    }

    public void loadLyric(final String lyricPath) {
        //load lyric from lrc file
        File file = new File(lyricPath);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // init catches its own errors, so onLyricLoaded is called whenever the file was read,
            // even if no sentence was parsed.
            init(sb.toString());

            if(mLyricListener != null) {
                // Always reports index 0 as the initial sentence, whatever the playback time is.
                mLyricListener.onLyricLoaded(mLyricSentences, 0);
            }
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

    private void init(String lyric) {
        if (lyric == null || lyric.trim().equals("")) {
            return;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new StringReader(lyric));
            String line;
            while ((line = br.readLine()) != null) {
                parseLine(line.trim());
            }
            appendEndLine();
            br.close();
            /* 要保证顺序 */
            Collections.sort(mLyricSentences, new Comparator<LyricSentence>() {
                @Override
                public int compare(LyricSentence o1, LyricSentence o2) {
                    return (int) (o1.getStartTime() - o2.getStartTime());
                }
            });

			/* 设置结束时间 */
            final int size = mLyricSentences.size();
            for (int i = 0; i < size; i++) {
                LyricSentence next = null;
                if (i + 1 < size) {
                    next = mLyricSentences.get(i + 1);
                }
                LyricSentence now = mLyricSentences.get(i);
                if (next != null) {
                    // For example, starts 2000 and 5500 give the first sentence an end of 5499;
                    // the last sentence keeps the end time set by the LyricSentence constructor.
                    now.setToTime(next.getStartTime() - 1);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    private void appendEndLine() {
        String content = "(完)";
        // The marker starts 2000 ms after the sentence parsed last in file order, because the sort
        // has not run yet.
        long endFromTime = mLyricSentences.get(mLyricSentences.size() - 1).getStartTime() + 2000L;
        LyricSentence s = new LyricSentence(endFromTime, content);
        mLyricSentences.add(s);
    }


    /***
     * 通知歌词格式实时更新,应由具体歌词播放器调用
     *
     * @param time 毫秒
     */
    public void notifyTime(long time) {
        if(mLyricSentences == null || mLyricSentences.size() == 0) {
            return;
        }

        // For example, with sentences starting at 0, 3000 and 6000 and the current index at 0, a
        // time of 3200 normally resolves to 1, fires the callback and stores 1; later times inside
        // that sentence fire nothing.
        int newLyricIndex = seekSentenceIndex(time);
        if (newLyricIndex != -1 && newLyricIndex != mIndexOfCurrentSentence) {
            if(mLyricListener != null) {
                // The listener runs before the field is updated, so getIndexOfCurrentSentence
                // still returns the old index inside the callback.
                mLyricListener.onLyricSentenceChanged(newLyricIndex);
            }

            mIndexOfCurrentSentence = newLyricIndex;
        }
    }

    /**
     * 定位歌词显示行
     *
     * @param time
     * @return
     */
    private int seekSentenceIndex(long time) {
        // A linear scan; the first sentence whose isInTime accepts the time is chosen.
        for (int i = 0; i < mLyricSentences.size(); i++) {
            if (mLyricSentences.get(i).isInTime(time)) {
                return i;
            }
        }

        // Times before the first start map to sentence 0, and times at or after the last end map
        // to the last sentence; a time in a gap between sentences gives -1, which notifyTime
        // ignores.
        if(time <= mLyricSentences.get(0).getStartTime()) {
            return 0;
        }

        if(time >= mLyricSentences.get(mLyricSentences.size() - 1).getToTime()) {
            return mLyricSentences.size() - 1;
        }

        return -1;
    }


    private void parseLine(String line) {
        if(line.equals("")) {
            return ; // 过滤空行
        }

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
            // Only the first bracket pair is read as the timestamp; the content is everything
            // after the first "]".
            content = line.substring(line.indexOf("]") + 1, line.length());
        } else {//无时间戳
            final String reg = "[\u4e00-\u9fa5]";
            if(line.matches(".*" + reg + ".*")) {
                // The text before the first CJK ideograph becomes the timestamp; for example,
                // "00:30歌词" gives "00:30" (30000 ms) and content "歌词".
                final int lastIndex = line.split(reg, -1)[0].length();
                timeStamp = line.substring(0, lastIndex);//时间戳
                content = line.substring(lastIndex, line.length());//歌词内容
            }
        }

		if(timeStamp!=null) {
			long t = parseTime(timeStamp);
			// Lines whose timestamp does not parse, such as "ar:" tags, are discarded.
			if (t != -1) {//是时间戳
				LyricSentence sentence = new LyricSentence(t, content);
				mLyricSentences.add(sentence);
			}
		}
    }

    /***
     * 从歌词的时间戳中解析得到时间
     *
     * @param strTime
     *            时间戳
     * @return 时刻值(ms)
     */
    private long parseTime(final String strTime) {
        long millis = -1;
        // "00:12.50" gives 12500, as the third part is read as a fraction of a second. Any other
        // part count or bad number returns -1.
        final String[] ss = strTime.split("\\:|\\.");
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

                }
            } else if (ss.length == 3) {
                try {
                    final int min = Integer.parseInt(ss[0]);
                    final int sec = Integer.parseInt(ss[1]);
                    final int mm = Integer.parseInt(ss[2]);
                    if (min < 0 || sec < 0 || sec >= 60 || mm < 0 || mm > 999) {
                        throw new RuntimeException("数字不合法!");
                    }
                    // The fraction is scaled by its digit count, so ".5", ".50" and ".500" each
                    // add 500 ms, while ".05" adds 50.
                    millis = (min * 60 + sec) * 1000L + mm * (long) Math.pow(10, 3 - ss[2].length());
                } catch (Exception ex) {

                }
            }
        }
        return millis;
    }

    /**
     * Returns the start of the earliest sentence after sorting, or 0 when nothing was parsed.
     */
    public long getSongStartTime() {
        if(mLyricSentences == null || mLyricSentences.size() == 0) {
            return 0;
        } else {
            return mLyricSentences.get(0).getStartTime();
        }
    }

}
