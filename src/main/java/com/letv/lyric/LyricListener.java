/*
 * Callback for lyric loading and playback position changes, raised by LyricLoadHelper.
 */
package com.letv.lyric;

import java.util.List;

public interface LyricListener {
    public void onLyricSentenceChanged(int indexOfSentence);
    public void onLyricLoaded(List<LyricSentence> lyricSentenceList, int initialSentenceIndex);
}
