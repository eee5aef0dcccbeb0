/*
 * Shows the detail screen for a story collection described by Intent extras: a cover image, a
 * story list fragment under a tab, and a details dialog opened by tapping the cover. onCreate
 * first shows a placeholder layout, and only after 50 ms inflates the real layout and runs
 * initView, so all view work waits for that delay. initView reads the string extras, writes
 * several back into the same Intent as ints, and fetches the cover URL over the network when no
 * extra supplies one. It also registers a broadcast receiver, which turns play requests into
 * playvideo calls, tracks isPlay from player state broadcasts and forwards episode changes to the
 * list fragment. onDestroy unregisters that receiver.
 */
package com.letv.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.bumptech.glide.Glide;
import com.letv.fragment.StoryListlFragment;
import com.letv.service.DeviceMonitorService2;
import com.letv.service.PlayState;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.DateUtils;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.widget.CustomDetailDialog;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Its background is set in initView to a downsampled drawable.
	 */
	@InjectView(id = R.id.videoctrol)
	private RelativeLayout mTopBackgroundLayout;
	@InjectView(id = R.id.img_cover)
	private ImageView img_cover;
	@InjectView(id = R.id.tab2)
	private RadioButton mTab2;
	String storyname;
	/**
	 * sumcount is parsed from the "sumcount" extra; playid holds the id from the latest
	 * "com.letv.playstatu" broadcast.
	 */
	int sumcount, playid;
	/**
	 * Set true by a successful "cartoon" or "continue" push or a Playing state, and false by
	 * "pause" or a Pause or Stop state.
	 */
	private boolean isPlay = false;
	private boolean mNotPlayed = false;
	StoryListlFragment mStoryListFragment;
	FragmentTransaction transaction;
	/**
	 * Created and registered at most once in initView; it stays null when the "sumcount" extra is
	 * empty, and onDestroy checks for that.
	 */
	private BroadcastReceiver mReceiver = null;
	/**
	 * These keep the raw string extras for the details dialog, read before initView overwrites the
	 * same keys with ints.
	 */
	private String content;
	private String sumhit;
	private String ctime;
	private String agemin;
	private String agemax;
	/**
	 * Kept so that a dialog that is already showing can be dismissed before a new one is created.
	 */
	private CustomDetailDialog mCustomDetailDialog;
	/**
	 * Comes from the "pic1" extra, else "pic2", else from the collection detail fetch.
	 */
	String coverUrl;

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Show a placeholder layout first, then inflate the real one shortly after
		setContentViewWithoutInject(R.layout.activity_dummy);
		setTitle(getIntent().getStringExtra("name"));
		// Everything initView sets up, fields included, stays unset until this runnable has run.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.storydetail_layout);
				setTitle(getIntent().getStringExtra("name"));
				initView();
			}
		}, 50);

	}

	private void initView() {
		// For example, a 1600x800 resource decodes to a 200x100 bitmap, which keeps the header
		// background small in memory.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 8;// 设置成8则尺寸为原来的1/8
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_story_set, opts);
		Drawable bd = new BitmapDrawable(getResources(), bg);
		mTopBackgroundLayout.setBackgroundDrawable(bd);
		Intent intent = getIntent();
		storyname = intent.getStringExtra("name");
		content = intent.getStringExtra("content");
		sumhit = intent.getStringExtra("sumhit");
		ctime = intent.getStringExtra("ctime");
		agemin = intent.getStringExtra("agemin");
		agemax = intent.getStringExtra("agemax");
		coverUrl = intent.getStringExtra("pic1");
		if (Tools.isEmpty(coverUrl)) {
			coverUrl = intent.getStringExtra("pic2");
		}
		// With no cover in either extra, the URL is fetched instead; the response gives a relative
		// path, and Config.url is prefixed to it.
		if (Tools.isEmpty(coverUrl)) {
			new CustomAsyncTask(this, new IAsyncTask() {

				@Override
				public void onRecieveData(Activity activity, final ResponseResult result) {
					// setCoverImg runs whether or not the fetch succeeded, so a failed fetch or
					// bad JSON leaves the not_loaded image.
					dismissLoading();
					if (result.isSuccess()) {
						try {
							JSONObject jsonObject = new JSONObject(result.data);
							if (!jsonObject.isNull("pic1")) {
								coverUrl = Config.url + jsonObject.getString("pic1");
							} else if (!jsonObject.isNull("pic2")) {
								coverUrl = Config.url + jsonObject.getString("pic2");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					setCoverImg();
				}

				@Override
				public ResponseResult doInbackground(Activity activity) {
					// doInbackground runs off the UI thread, so showing the loading indicator has
					// to be posted back to it.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showloading("");
						}
					});
					return HttpUtils.getCollectionDetail(mLePreferences.getSNO(), LeXiaoBaoApplication.getInstance()
							.getCollectionId(), "COLLECTION_DETAIL_KEY_PLACEHOLDER");
				}
			}).execute();
		}

		// Everything below runs only when "sumcount" is non-empty; otherwise there is no list tab,
		// no receiver and no cover click.
		String sumcountString = intent.getStringExtra("sumcount");
		if (Tools.isNotEmpty(sumcountString)) {
			sumcount = Integer.parseInt(sumcountString);
			// The string extras are replaced by int extras under the same keys, so "12" becomes
			// 12, and later readers of this Intent get ints. id, sumhit, ctime, agemin and agemax
			// must be numeric strings here, because parseInt throws on anything else.
			intent.putExtra("sumcount", sumcount);
			intent.putExtra("id", Integer.parseInt(intent.getStringExtra("id")));
			intent.putExtra("name", storyname);
			intent.putExtra("sumhit", Integer.parseInt(intent.getStringExtra("sumhit")));
			intent.putExtra("ctime", Integer.parseInt(intent.getStringExtra("ctime")));
			intent.putExtra("agemin", Integer.parseInt(intent.getStringExtra("agemin")));
			intent.putExtra("agemax", Integer.parseInt(intent.getStringExtra("agemax")));
			// episodeId is optional; when it is absent, no int is written for it.
			String episodeIdString = intent.getStringExtra("episodeId");
			if (episodeIdString != null) {
				intent.putExtra("episodeId", Integer.parseInt(episodeIdString));
			}
			// The listener is attached before performClick, so checking tab2 reaches
			// onCheckedChanged and builds the list fragment.
			mTab2.setOnCheckedChangeListener(this);
			mTab2.performClick();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.letv.playstatu");
			mFilter.addAction("state.changed.event");
			mFilter.addAction("episode.changed.event");
			// The guard keeps registration to one, and the "entered" broadcast is sent only
			// together with that registration.
			if (mReceiver == null) {
				mReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						if (action.equals("com.letv.playstatu")) {
							playid = intent.getIntExtra("id", 0);
							boolean defaultItem = intent.getBooleanExtra("defaultItem",
									false);
							mNotPlayed = intent.getBooleanExtra("notplayed", false);
							// With defaultItem true, only playid and mNotPlayed are recorded and
							// nothing is pushed to the device.
							if (!defaultItem) {
								playvideo(playid, "cartoon");
							}
						} else if (action.equals("state.changed.event")) {
							// The state arrives as an enum ordinal and is mapped back through
							// values(); any state other than Pause, Stop or Playing leaves isPlay
							// unchanged.
							int ordinal = intent.getIntExtra("PlayState", -1);
							PlayState state = PlayState.values()[ordinal];
							if (state.equals(PlayState.Pause) || state.equals(PlayState.Stop)) {
								isPlay = false;
							} else if (state.equals(PlayState.Playing)) {
								isPlay = true;
							}
						} else if (action.equals("episode.changed.event")) {
							// episodeId counts from 1 and list positions count from 0, so episode
							// 3 highlights position 2.
							int position = intent.getIntExtra("episodeId", 0) - 1;
							mStoryListFragment.highlightPos(position);
						}
					}
				};
				registerReceiver(mReceiver, mFilter);
				Intent storydetailactivityEntered = new Intent("storydetailactivity.entered.event");
				sendBroadcast(storydetailactivityEntered);
			}
			setCoverImg();
			img_cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDetailsDialog();
				}
			});
			// Returning false means touches on the title are never consumed here.
			mTitleText.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}

	private void setCoverImg() {
		// The null checks mean nothing happens while img_cover is unbound; without a URL, the
		// not_loaded drawable is shown.
		if (Tools.isNotEmpty(coverUrl) && img_cover != null) {
			Glide.with(this).load(coverUrl).fitCenter().into(img_cover);
		}else if(img_cover != null){
			img_cover.setImageResource(R.drawable.not_loaded);
		}
	}

	private void showDetailsDialog() {
		// ctime, agemin and agemax are the string extras saved in initView, and DateUtils formats
		// them for display.
		SpannableString UpdateTimeSpan = new SpannableString(getString(R.string.detail_updatetime) + DateUtils.getStringDateShort(String.valueOf(ctime)));
		SpannableString AgeSpan = new SpannableString(getString(R.string.detail_age) + DateUtils.getDate(Tools.strToInt(agemin))
				+ "~" + DateUtils.getDate(Tools.strToInt(agemax)));
		// content must be non-null here; the matching prefix is stripped before it is shown.
		SpannableString IntroductionSpan = new SpannableString(getString(R.string.detail_introduction) + content.replaceAll("简介： ", ""));
		UpdateTimeSpan.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		UpdateTimeSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		UpdateTimeSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		AgeSpan.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AgeSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AgeSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		IntroductionSpan.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		IntroductionSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		IntroductionSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		UpdateTimeSpan.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		UpdateTimeSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		UpdateTimeSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		AgeSpan.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AgeSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AgeSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		IntroductionSpan.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		IntroductionSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		IntroductionSpan.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		CustomDetailDialog.Builder customBuilder = new CustomDetailDialog.Builder(this);
		// The builder receives plain strings; the play count line is built from sumhit followed by
		// the detail_number resource.
		customBuilder.setTitle("详情").setFitAges(AgeSpan.toString()).setPlayTimes("播放次数: " + sumhit + getString(R.string.detail_number)).setUpdateTime(UpdateTimeSpan.toString())
				.setStoryAbs(IntroductionSpan.toString()).setNegativeButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Dismissing the previous dialog stops repeated taps from stacking dialogs, and the
		// isFinishing check skips showing one on a closing activity.
		if (mCustomDetailDialog != null) {
			mCustomDetailDialog.dismiss();
		}
		mCustomDetailDialog = customBuilder.create();
		if (!isFinishing()) {
			mCustomDetailDialog.show();
		}
	}

	/**
	 * Only tab2 is handled. Each call builds a new list fragment that replaces whatever is in
	 * R.id.content, and that fragment becomes the one episode broadcasts highlight.
	 */
	private void setFragmentView(int id) {

		transaction = getSupportFragmentManager().beginTransaction();
		switch (id) {
		case R.id.tab2:
			mStoryListFragment = new StoryListlFragment();
			transaction.replace(R.id.content, mStoryListFragment);
			transaction.commit();

			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onClick(View view) {
	}

	private void showToast(String result) {
		Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Sends a play command for story sid to the device; status picks the toast and the new isPlay
	 * value. For example, a successful "cartoon" shows the push toast and sets isPlay true, and
	 * any failure toasts the returned data.
	 */
	private void playvideo(final int sid, final String status) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					if ("cartoon".equals(status) || "continue".equals(status)) {
						showToast("推送成功");
						isPlay = true;
					} else if ("pause".equals(status)) {
						showToast("暂停播放");
						isPlay = false;
					} else {
						showToast(result.data);
					}
				} else {
					showToast(result.data);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// The device's current play mode is sent with one added to it.
				return HttpUtils.operateDevice(Tools.getSNO(activity), Config.key, "bofang", status, sid, -1, -1, -1,
						DeviceMonitorService2.CurrentPlayMode + 1, "cartoon");
			}
		}).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver exists only if initView's "sumcount" branch ran, so the null check skips
		// unregistering when nothing was registered.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the change to checked builds a fragment; unchecking does nothing.
		if (isChecked)
			setFragmentView(buttonView.getId());
	}

}
