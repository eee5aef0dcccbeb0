/*
 * Shows a full-screen playback page for one radio story and sends play commands to the user's
 * device. onCreate shows a loading indicator and calls initView, which first runs initData to read
 * story fields from the launching intent, count opens and register a play-state receiver. It then
 * binds the cover, the text fields and the top-right chat button. The play/pause button toggles
 * the local MusicPlayView and sends "radio", "continue" or "pause" through playRadio, while
 * broadcasts keep isPlay and the button icon in line with the reported state. onDestroy
 * unregisters the receiver.
 */
package com.letv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.letv.service.PlayState;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.LeCacheManager;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.CircleImageView4Radio;
import com.letv.view.MusicPlayView;

import org.droidparts.annotation.inject.InjectView;

/**
 * 故事全屏播放 1
 * 
 * @category RadioDetailActivity extends BaseActivity
 */
@SuppressLint("HandlerLeak")
public class RadioDetailActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(id = R.id.layout_media_play_view)
	private MusicPlayView mPlayView;
	/**
	 * onClick handles only btn_play_pause; clicks from next and previous fall into its default
	 * branch and do nothing.
	 */
	@InjectView(id = R.id.btn_play_pause, click = true)
	private Button mPlayPause;
	@InjectView(id = R.id.btn_next, click = true)
	private Button mNext;
	@InjectView(id = R.id.btn_previous, click = true)
	private Button mPrevious;
	@InjectView(id = R.id.tv_radio_abs)
	private TextView tv_radio_abs;
	@InjectView(id = R.id.tv_playcount)
	private TextView tv_playcount;
	@InjectView(id = R.id.tv_author)
	private TextView tv_author;

	private ImageView imageCover;

	/**
	 * isPlayInit records that playback has started once, either from the first play click or from
	 * a Playing broadcast, so later play clicks send "continue" instead of "radio". isPlay is set
	 * from command results and broadcasts.
	 */
	private boolean isPlayInit = false;
	private boolean isPlay = false;

	private int sumcount;
	private int sumhit;
	private int sumzan;
	private String content;
	private String author;
	private String type;
	private String imageUrl;
	/**
	 * Parsed from the "id" extra and sent as the story id in every device command.
	 */
	private int playid;
	private int mResource;
	private BroadcastReceiver mReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radiodetail_layout);
		setTitle(getIntent().getStringExtra("tittle"));
		// The indicator stays visible until the cover load in initView succeeds or fails, or until
		// initView finds no cover URL.
		showloading("");
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			imageUrl = intent.getStringExtra("pic2");
			String idString = intent.getStringExtra("id");
			playid = Tools.strToInt(idString);
			sumcount = Tools.strToInt(intent.getStringExtra("sumcount"));
			sumhit = Tools.strToInt(intent.getStringExtra("sumhit"));
			sumzan = Tools.strToInt(intent.getStringExtra("sumzan"));
			content = intent.getStringExtra("content");
			author = intent.getStringExtra("author");
			type = intent.getStringExtra("type");
		}
		// 统计打开次数（最多记到5次）
		LeCacheManager.getInstance();
		String openCount = LeCacheManager.getCache(this,
				"openradiodetailcount");
		// The stored count is capped at 5: a stored "3" is rewritten as "4", and once it reaches
		// "5" nothing is written. Each write also sets a Long.MAX_VALUE threshold for the same
		// key.
		int count = 0;
		if (Tools.isNotEmpty(openCount))
			count = Integer.valueOf(openCount);
		if (count < 5) {
			LeCacheManager.getInstance();
			LeCacheManager.saveCache(this,
					"openradiodetailcount",
					Integer.toString(count + 1));
			LeCacheManager.getInstance();
			LeCacheManager.setTimeThresHold(this,
					"openradiodetailcount", Long.MAX_VALUE);
		}

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("radio.state.changed.event");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"radio.state.changed.event")) {
					// The PlayState extra is read as an index into PlayState.values().
					int stateIndex = intent.getIntExtra("PlayState", -1);
					PlayState state = PlayState.values()[stateIndex];
					// Pause and Stop both pause the view and show the play icon. Playing shows the
					// pause icon and also sets isPlayInit, so a later play click sends "continue".
					// Other states are ignored.
					if (state.equals(PlayState.Pause)
							|| state.equals(PlayState.Stop)) {
						isPlay = false;
						mPlayView.pause();
						mPlayPause
								.setBackgroundResource(R.drawable.rank_play);
					} else if (state.equals(PlayState.Playing)) {
						isPlay = true;
						mPlayView.play();
						mPlayPause
								.setBackgroundResource(R.drawable.rank_pause);
						if (!isPlayInit) {
							isPlayInit = true;
						}
					}
				}

			}
		};
		// Registered here and removed in onDestroy, which nulls the field after unregistering so
		// the receiver is removed only once.
		registerReceiver(mReceiver, mFilter);
	}

	private void initView() {
		initData();
		mUprightButton.setVisibility(View.VISIBLE);
		mUprightButton.setBackgroundResource(R.drawable.pp_click);
		// 聊聊天
		mUprightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RadioDetailActivity.this,
						TalkToBabyActivity.class));
			}
		});

		// The cover view is found inside the play view. Both fallback paths cast it to
		// CircleImageView4Radio, so the avatar view must be of that type.
		imageCover = (ImageView) mPlayView.findViewById(R.id.avatar);
		if (Tools.isNotEmpty(imageUrl) && imageCover != null) {
			// Both Glide callbacks dismiss the loading indicator; on failure the fallback picture
			// replaces the cover.
			Glide.with(this).load(imageUrl)
					.into(new GlideDrawableImageViewTarget(imageCover) {
						@Override
						public void onResourceReady(GlideDrawable resource,
								GlideAnimation<? super GlideDrawable> animation) {
							super.onResourceReady(resource, animation);
							dismissLoading();
						}

						@Override
						public void onLoadFailed(Exception e,
								Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
							dismissLoading();
							((CircleImageView4Radio) imageCover)
									.setImageResource(R.drawable.pic);
						}
					});
		} else if (imageCover != null) {
			// With no URL, nothing is loaded, so loading is dismissed at once and the fallback
			// picture is shown.
			dismissLoading();
			((CircleImageView4Radio) imageCover)
					.setImageResource(R.drawable.pic);
		}

		tv_radio_abs.setText(content);
		tv_playcount.setText(String.valueOf(sumhit));
		tv_author.setText(String.valueOf(author));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play_pause:
			// The local view and icon change immediately, before the device answers; a failed
			// command shows only a toast and does not revert them.
			if (mPlayView.isPlay()) {
				mPlayView.pause();
				mPlayPause.setBackgroundResource(R.drawable.rank_play);
				playRadio(playid, "pause");
				Log.i("radio", "clickpause");
			} else {
				mPlayView.play();
				mPlayPause.setBackgroundResource(R.drawable.rank_pause);
				Log.i("radio", "clickplay");
				// The first play sends "radio" and every later play sends "continue".
				if (!isPlayInit) {
					isPlayInit = true;
					playRadio(playid, "radio");
				} else {
					playRadio(playid, "continue");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * doInbackground calls operateDevice with the session number, Config.key, action "bofang", the
	 * status, the story id and three -1 arguments. onRecieveData then shows a toast: on success,
	 * "radio" or "continue" set isPlay true and "pause" sets it false; on failure, isPlay is left
	 * unchanged.
	 */
	private void playRadio(final int sid, final String status) {
		new CustomAsyncTask(RadioDetailActivity.this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					showToast("推送成功");
					if ("radio".equals(status)
							|| "continue".equals(status)) {
						isPlay = true;
					} else if ("pause".equals(status)) {
						isPlay = false;
					}
				} else {
					showToast("设备不在线");
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.operateDevice(
						Tools.getSNO(activity), Config.key,
						"bofang", status, sid, -1, -1, -1);
			}
		}).execute();
	}

	private void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
