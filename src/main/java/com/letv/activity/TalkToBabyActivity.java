/*
 * Records, lists and plays voice messages for the one device whose mac the preferences hold.
 * Touches on the record button drive VoiceRecorder, and micImageHandler shows the level the
 * recorder posts while it listens. A kept recording becomes a message added to mConversation, and
 * MessageAdapter reads that conversation live, so a refresh is all the list needs. At most one
 * MediaPlayer exists at a time, because every path that starts playback or recording first calls
 * stopVoice. Leaving the screen discards an unfinished recording and stops playback.
 */
package com.letv.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.media.ChatType;
import com.letv.media.LeChatManager;
import com.letv.media.LeConversation;
import com.letv.media.LeMessage;
import com.letv.media.LeMessageDirection;
import com.letv.media.LeMessageType;
import com.letv.media.VoiceMessageBody;
import com.letv.util.VoiceRecorder;

import org.droidparts.annotation.inject.InjectView;

import java.io.File;

/**
 * Talk to the baby: hold the button to record a voice message for the device, slide up off the
 * button to cancel, let go to send. Each message goes into the media package's conversation with
 * the bound device (its id from LePreferences); the list shows that conversation and a tap plays a
 * message.
 */
public class TalkToBabyActivity extends BaseActivity implements View.OnTouchListener {
	@InjectView(id = R.id.list)
	private ListView mListView;
	@InjectView(id = R.id.record_btn)
	private Button mRecordButton;
	@InjectView(id = R.id.recording_container)
	private View mRecordingContainer;
	@InjectView(id = R.id.mic_image)
	private ImageView mMicImage;
	@InjectView(id = R.id.recording_hint)
	private TextView mRecordingHint;

	/**
	 * The device's mac serves as the conversation key, the message receipt and the prefix of every
	 * recording's file name.
	 */
	private String toChatUsername;
	private LeConversation mConversation;
	private VoiceRecorder mVoiceRecorder;
	private MessageAdapter mAdapter;
	/**
	 * Null whenever nothing is playing; stopVoice releases the player and resets it to null, so a
	 * later call never touches a released player.
	 */
	private MediaPlayer mPlayer;

	/**
	 * Shows the microphone level the recorder reports (0 to VoiceRecorder.MAX_LEVEL).
	 */
	private final Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Scales the reported level to the 0–10000 range of ImageView levels: msg.what equal
			// to MAX_LEVEL gives 10000, and half of it gives 5000.
			mMicImage.setImageLevel(msg.what * 10000 / VoiceRecorder.MAX_LEVEL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_to_baby_layout);
		setTitle(getString(R.string.title_activity_talk_to_baby));

		toChatUsername = mLePreferences.getMac();
		mConversation = LeChatManager.getInstance().getConversation(toChatUsername);
		// Opening the screen counts the whole conversation as read.
		mConversation.resetUnreadMsgCount();

		mVoiceRecorder = new VoiceRecorder(micImageHandler);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		// Scrolls to the newest message, which is the conversation's last index.
		mListView.setSelection(mAdapter.getCount() - 1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the row position is the message's index in the
				// conversation.
				playVoice(mConversation.getMessage(position));
			}
		});
		mRecordButton.setOnTouchListener(this);
	}

	/**
	 * Down starts recording; moving above the button turns the hint to "release to cancel"; up
	 * sends the message, or throws it away when the finger is above the button.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Playback stops before recording starts, so the recording doesn't pick up a message
			// being played.
			stopVoice();
			v.setPressed(true);
			// The file name is the mac followed by the current milliseconds, so each recording
			// gets its own name; a null return counts as a failed start, and the button is
			// released with a toast.
			if (mVoiceRecorder.startRecording(toChatUsername + System.currentTimeMillis()) == null) {
				v.setPressed(false);
				showToast(this, getString(R.string.recoding_fail));
				return true;
			}
			mRecordingContainer.setVisibility(View.VISIBLE);
			mRecordingHint.setText(R.string.move_up_to_cancel);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Y is measured from the button's top edge, so a negative value means the finger has
			// slid above the button.
			if (event.getY() < 0) {
				mRecordingHint.setText(R.string.release_to_cancel);
			} else {
				mRecordingHint.setText(R.string.move_up_to_cancel);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The button and the recording panel are reset before the check, so the screen is also
			// cleared after a start that failed.
			v.setPressed(false);
			mRecordingContainer.setVisibility(View.INVISIBLE);
			// Nothing is recording when the start failed, so there is nothing to keep or discard.
			if (!mVoiceRecorder.isRecording()) {
				return true;
			}
			// A cancelled gesture is always discarded; a release is discarded only above the
			// button.
			if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getY() < 0) {
				mVoiceRecorder.discardRecording();
			} else {
				// The length that stopRecoding returns goes unchanged into the message and its
				// body.
				int length = mVoiceRecorder.stopRecoding();
				sendVoice(mVoiceRecorder.getVoiceFileName(), length);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Puts the recorded file into the conversation as a voice message to the device and hands it
	 * to the chat manager.
	 */
	private void sendVoice(String filePath, int length) {
		// The timestamp is in whole seconds, e.g. 1500000123456 ms becomes 1500000123.
		LeMessage message = LeMessage.createSendMessage(LeMessageType.VOICE, LeMessageDirection.SEND,
				System.currentTimeMillis() / 1000, filePath, length);
		message.setChatType(ChatType.ONE_TO_ONE);
		message.setReceipt(toChatUsername);
		message.addBody(new VoiceMessageBody(new File(filePath), length));
		// The message has to be in the conversation before the refresh, because the adapter counts
		// and reads the conversation itself.
		mConversation.addMessage(message);
		LeChatManager.getInstance().sendMessage(message, null);
		mAdapter.notifyDataSetChanged();
		// The list refreshes at once and jumps to the new last row; it does not wait for the send
		// to finish.
		mListView.setSelection(mAdapter.getCount() - 1);
	}

	private void playVoice(LeMessage message) {
		// Releases any earlier player, so tapping a second message replaces the first instead of
		// playing both.
		stopVoice();
		mPlayer = new MediaPlayer();
		// With the speaker option on, playback uses the music stream; otherwise it uses the
		// voice-call stream.
		mPlayer.setAudioStreamType(LeChatManager.getInstance().getChatOptions().getUseSpeaker()
				? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
		try {
			// The cast sits inside the try, so a message whose body is not a voice body ends in
			// the catch like any playback error.
			mPlayer.setDataSource(((VoiceMessageBody) message.getBody()).getLocalUrl());
			// prepare blocks until the file is ready, so start can follow it directly.
			mPlayer.prepare();
			mPlayer.start();
			// A message counts as listened only after playback has really started.
			LeChatManager.getInstance().setMessageListened(message);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed player is released, so mPlayer never keeps a player that did not start.
			stopVoice();
		}
	}

	private void stopVoice() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen mid-recording throws the recording away.
		if (mVoiceRecorder.isRecording()) {
			mVoiceRecorder.discardRecording();
			mRecordingContainer.setVisibility(View.INVISIBLE);
		}
		// Playback also stops whenever the screen leaves the foreground, recording or not.
		stopVoice();
	}

	/**
	 * The conversation's messages, sent ones on the right, received ones on the left, each with
	 * its length in seconds.
	 */
	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mConversation.getMsgCount();
		}

		@Override
		public LeMessage getItem(int position) {
			return mConversation.getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep sent and received rows in separate recycling pools, so a reused
			// convertView always comes from the matching layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).direction == LeMessageDirection.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeMessage message = getItem(position);
			// Only a fresh row is inflated, in the layout that matches its type; each row then
			// shows the length with a seconds mark, e.g. a length of 7 shows as 7".
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(getItemViewType(position) == 0
						? R.layout.row_sent_voice : R.layout.row_received_voice, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_length)).setText(message.getTimeLength() + "\"");
			return convertView;
		}
	}
}
