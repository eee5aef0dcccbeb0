/*
 * Lets the user page through a picture book that is shown on the device. onCreate reads the book
 * id and name, sets up the seek bar and binds to LeSocketManagerService. Once bound, this activity
 * registers as the listener and opens the book. A finished seek sends the chosen page, and
 * onPlayMedia moves the bar to match the device's answer. onDestroy closes the book, removes the
 * listener and unbinds.
 */
package com.letv.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.net.LeSocketManagerService;
import com.letv.service.DeviceStateListener;
import com.letv.service.MediaType;
import com.letv.service.PlayState;
import com.letv.view.PageSeekBar;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONObject;

/**
 * A picture book shown on the device ("com.letv.storybook", extras "name" and an int "id"). The
 * screen holds the book conversation through the socket service: it opens the book on the device,
 * turns to the page chosen on the PageSeekBar and closes the book when left. The device's answers
 * (code 130) give the page count and the page it shows.
 */
public class StoryBookActivity extends BaseActivity implements DeviceStateListener {

	@InjectView(id = R.id.page_indicator)
	private PageSeekBar mPageSeekBar;

	@InjectView(id = R.id.page_view)
	private TextView mPageTextView;

	/**
	 * Read from the int "id" extra and 0 if it is absent. It goes with every book request and
	 * filters the device's answers.
	 */
	private int mBookId;
	/**
	 * Non-null only from onServiceConnected until a disconnect or onDestroy, so every use checks
	 * it first.
	 */
	private LeSocketManagerService mSocketService;

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mSocketService = ((LeSocketManagerService.MyBinder) service).getService();
			// The listener is set before the book opens, so the device's first answer is not
			// missed.
			mSocketService.setDeviceStateListener(StoryBookActivity.this);
			mSocketService.startBookConversation(mBookId);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mSocketService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_book_layout);
		Intent intent = getIntent();
		mBookId = intent.getIntExtra("id", 0);
		String name = intent.getStringExtra("name");
		setTitle(name != null ? name : "绘本");

		// Until the device answers, the book has one page.
		mPageSeekBar.setMax(0);
		mPageSeekBar.setProgress(0);
		mPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress 0 is page 1.
				if (mSocketService != null) {
					mSocketService.turnToPage(mBookId, seekBar.getProgress() + 1);
				}
			}
		});
		// BIND_AUTO_CREATE creates the service if it is not already running. The book opens only
		// once the connection callback arrives.
		bindService(new Intent(this, LeSocketManagerService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// If the service never connected, nothing is sent to the device.
		if (mSocketService != null) {
			mSocketService.stopBookConversation(mBookId);
			mSocketService.removeDeviceStateListener(this);
			mSocketService = null;
		}
		// This always runs, because bindService was always called in onCreate.
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void onPlayMedia(PlayState state, MediaType type, JSONObject data) {
		// Answers for other media, for other books and for a stop are ignored.
		if (!MediaType.StoryBook.equals(type) || data.optInt("id") != mBookId || PlayState.Stop.equals(state)) {
			return;
		}
		// optInt gives 0 for a missing key, so a reply without pages leaves the bar's range
		// unchanged.
		int pages = data.optInt("pages");
		int page = data.optInt("page");
		if (pages > 0) {
			// Progress is 0-based: 12 pages give max 11, and page 5 gives progress 4.
			mPageSeekBar.setMax(pages - 1);
		}
		// Any state other than Playing or Stop means the device did not turn to the requested
		// page.
		if (PlayState.Playing.equals(state)) {
			mPageSeekBar.setProgress(page - 1);
			mPageTextView.setText("第" + page + "页 / 共" + pages + "页");
		} else {
			// The device stays on the page it showed.
			if (page > 0) {
				// A missing page (0) would give progress -1, so the bar is left where it was.
				mPageSeekBar.setProgress(page - 1);
			}
			showToast(this, "设备没有翻到这一页");
		}
	}

	/**
	 * Connection, power, upgrade, version and player events do not change the book's page.
	 */
	@Override
	public void onConnectionChanged(boolean isConnected) {
	}

	@Override
	public void onPowerChanged(int power) {
	}

	@Override
	public void onUpgrade(int status) {
	}

	@Override
	public void onCheckDeviceVersion(String version) {
	}

	@Override
	public void onPlayPause() {
	}

	@Override
	public void onPlayResume() {
	}

	@Override
	public void onPlayPrevFailed() {
	}

	@Override
	public void onPlayNextFailed() {
	}

	@Override
	public void onRemoteLogin() {
	}
}
