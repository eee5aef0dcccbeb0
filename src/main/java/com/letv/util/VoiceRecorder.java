/*
 * startRecording sets up a MediaRecorder, remembers the output path, raises the recording flag and
 * starts a self-reposting level poll on the given handler. stopRecoding lowers the flag, removes
 * the poll and releases the recorder, and discardRecording also deletes the file. The handler's
 * thread runs the poll, and the path stays readable after stopping.
 */
package com.letv.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;

/**
 * Records the microphone (AMR) into a file with MediaRecorder. While it records, the handler it was
 * given gets the microphone level every 100 ms as msg.what, from 0 (quiet) to MAX_LEVEL.
 */
public class VoiceRecorder {
	public static final int MAX_LEVEL = 13;
	private static final int LEVEL_INTERVAL = 100;

	private final Handler handler;
	private MediaRecorder recorder;
	private boolean isRecording = false;
	private long startTime;
	private String voiceFilePath;

	private final Runnable levelPoll = new Runnable() {
		@Override
		public void run() {
			if (!isRecording) {
				return;
			}
			// getMaxAmplitude gives the peak since its last call, up to 32767, so integer scaling
			// yields 0 to 13: a peak of 16384 gives 16384 × 13 / 32767 = 6.
			int level = recorder.getMaxAmplitude() * MAX_LEVEL / Short.MAX_VALUE;
			handler.sendEmptyMessage(level);
			// Re-posting itself makes a loop that only removeCallbacks or the cleared flag ends.
			handler.postDelayed(this, LEVEL_INTERVAL);
		}
	};

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Starts recording into lexiaobao/record_<name>.mp3 on the external storage, where
	 * StoryDubPlayActivity finds a story's last recording; a new recording under the same name
	 * replaces it. Returns the file's path, or null when the recorder could not start.
	 */
	public String startRecording(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "lexiaobao");
		dir.mkdirs();
		voiceFilePath = new File(dir, "record_" + name + ".mp3").getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFilePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// The path was stored before the try, so getVoiceFileName still returns it after a
			// failed start.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			return null;
		}
		isRecording = true;
		startTime = SystemClock.elapsedRealtime();
		handler.postDelayed(levelPoll, LEVEL_INTERVAL);
		return voiceFilePath;
	}

	/**
	 * Stops recording and keeps the file. Returns the length in whole seconds, or 0 when nothing
	 * was recording.
	 */
	public int stopRecoding() {
		if (!isRecording) {
			return 0;
		}
		isRecording = false;
		handler.removeCallbacks(levelPoll);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop fails when no audio reached the file yet
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		// Truncated to whole seconds: 2,900 ms gives 2.
		return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
	}

	/**
	 * Stops recording and deletes the file.
	 */
	public void discardRecording() {
		// The path outlives the recording, so this also deletes the last finished file when
		// nothing is recording.
		stopRecoding();
		if (voiceFilePath != null) {
			new File(voiceFilePath).delete();
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	/** The path of the file of the last recording. */
	public String getVoiceFileName() {
		return voiceFilePath;
	}
}
