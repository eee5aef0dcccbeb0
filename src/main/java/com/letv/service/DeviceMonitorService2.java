/*
 * Runs a floating player bar that sits at the bottom of the screen over other apps, and keeps it
 * in step with a remote playback device. onCreate inflates the layout, wires the buttons and adds
 * the bar to the WindowManager. It also binds to LeSocketManagerService and registers this service
 * as its DeviceStateListener, so callbacks for connection, battery, upgrade and play state drive
 * the skin, button enablement, title and cover art. Button taps go back out through the socket
 * service, or through HttpUtils.operateDevice inside AsyncTasks. mPlayState, mSkin, mMediaType,
 * mBundle, playid and the static CurrentPlayMode are shared between the callbacks and the click
 * handlers. Start-intent extras, broadcasts and EventBus events show or hide the bar, and
 * onDestroy undoes what onCreate registered.
 */
package com.letv.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.DevicePropertyActivity;
import com.letv.activity.HomeActivity;
import com.letv.activity.LeXiaoBaoApplication;
import com.letv.activity.RadioDetailActivity;
import com.letv.activity.SplashActivity;
import com.letv.activity.StoryBookActivity;
import com.letv.activity.StoryDetailActivity;
import com.letv.activity.StoryDubPlayActivity;
import com.letv.activity.VideoRecordActivity;
import com.letv.domain.LeMac2;
import com.letv.domain.LeRadioList;
import com.letv.event.OnPlayerVisibilityChangeEvent;
import com.letv.net.LeSocketManagerService;
import com.letv.parse.JsonSerializer;
import com.letv.util.AES128;
import com.letv.util.Config;
import com.letv.util.HttpUtils;
import com.letv.util.ImageLoader;
import com.letv.util.LeCacheManager;
import com.letv.util.LePreferences;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.CircleImageView;
import com.letv.view.CircularSeekBar;
import com.letv.view.CircularSeekBar.OnCircularSeekBarChangeListener;
import com.letv.view.CustomAnimationDrawableNew;
import com.letv.view.MusicPlayView2;
import com.letv.view.TintableButton;
import com.letv.widget.CustomDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.orange_box.storebox.StoreBox;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device callbacks arrive only after onServiceConnected hands this instance to
 * setDeviceStateListener, and they stop once onDestroy removes it.
 */
public class DeviceMonitorService2 extends Service implements DeviceStateListener {

	private static final String TAG = DeviceMonitorService2.class.getSimpleName();

	private WindowManager mWindowManager; // 全局Window对象
	private RelativeLayout mRootLayout;
	private WindowManager.LayoutParams mRootLayoutParams;
	
	/**
	 * Created while the service is constructed on the main thread, so both mStatusChecker and the
	 * delayed runnable in updateStatus run on the UI thread and can touch views.
	 */
	private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds between status checks: 300000 ms is five minutes.
     */
    private static final int mInterval = 300000;
	private static final boolean mIsTrayOpen = false;
	
	private RelativeLayout mFoldedPanel;
	private RelativeLayout mExpandedPanel;

	private MusicPlayView2 mFoldedMusicView;
	private MusicPlayView2 mExpandedMusicView;
	
	private TextView mFoldedPlayingTextView;
	
	private CircleImageView mFoldedDeviceCoverImageView;   
	private CircleImageView mExpandedDeviceCoverImageView; 
	
	private TextView mExpandedTitleTextView;
	protected  LeSocketManagerService mSocketService;
	
	private TintableButton mPlayModeImageView;
	private ImageView mOfflineIndicatorImageView;
	
	private LinearLayout mCloseLinearLayout;
	
	private TextView mExpandedVolumeValueTextView;
	
	private TranslateAnimation mSlideUpAnimation;

	/**
	 * Chooses which screen launchActivity opens when the folded title is tapped. It is reset to
	 * None whenever the device goes offline, reconnects, or reports NoResource or Stop.
	 */
	private MediaType mMediaType = MediaType.None;
	
	/**
	 * Holds the extras for the detail screen. handleCollectionData fills it, and it is cleared
	 * whenever a non-Playing state arrives or the details are incomplete. launchActivity does
	 * nothing while it is empty.
	 */
	private Bundle mBundle;
	
	private int mCurrentSkin = 1;
	
	/**
	 * Gates the plain VISIBLE/GONE requests in onStartCommand. Only the 403 and 404 extras and
	 * onRemoteLogin change it, so once it is false the bar stays hidden until a 403 arrives.
	 */
	private boolean mFloatWindowEnable = true; 
	
	private ImageLoader mImageLoader;  
	private AnimationDrawable mAnim;
	private CustomAnimationDrawableNew mCustomAnim;

	/**
	 * Index into mPlayModeIcons (0 to 2, matching the single, single-repeat and sequential icons). It
	 * is static so it outlives one service instance and can be read elsewhere. It is persisted to
	 * the cache in onDestroy.
	 */
	public static int CurrentPlayMode = 2;
	protected Animation mPushdownAnimation;
	protected Animation mPushupAnimation;
	
	private RelativeLayout mPatternIndicatorLayout;
	
	private TextView mNotificationTextView;
	
    private TintableButton mExpandedPlayPauseImageView;
	/**
	 * Icon per play mode, indexed by CurrentPlayMode. Its length (3) is also the wrap point in
	 * changePlayPattern.
	 */
	private int[] mPlayModeIcons;
	
	private Skin[] skinArray;
	
	private static final int WHITE_TEXT_COLOR = Color.argb(255, 255, 255, 255);
	private static final int GRAY_TEXT_COLOR = Color.argb(255, 196, 196, 196);
	
	private TintableButton mExpandedFastBackwardImageView;
	private TintableButton mExpandedFastForwardImageView;
	private TintableButton mFoldedPlayPauseImageView;
	private TintableButton mExpandedNextImageView;
	private TintableButton mExpandedPreviousImageView;
	
	private TintableButton mFoldedNextImageView;
	private TintableButton mFoldedPreviousImageView;
	/**
	 * Written by playvideo after a successful play or pause command.
	 */
	private boolean isPlay = false;
	private final boolean mNotPlayed = false;
	
	private LeMac2 mLeMac2;
	private LePreferences mLePreferences;
	
	/**
	 * Id sent with operateDevice commands. Radio and other-type payloads set it from VideoId,
	 * while collection payloads set it to the collection's parentid.
	 */
	private int playid;
	
	private int mPrevDragX;
	private int mPrevDragY;
	private int mStartDragX;
	private int mStartDragY;
	
	/**
	 * Runs the first check synchronously on the caller's thread. Every later run is scheduled by
	 * the runnable itself.
	 */
	void startRepeatingTask() {
		mStatusChecker.run();
	}

	/**
	 * removeCallbacks drops every pending post of mStatusChecker, which ends the chain. A run
	 * already in progress still posts its next run.
	 */
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mStatusChecker);
	}

	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			// The finally block reschedules the next check even if updateStatus throws, so one
			// failure does not end the five-minute cycle.
			try {
				updateStatus();
			} finally {
				mHandler.postDelayed(mStatusChecker, mInterval);
			}
		}
	};
	
	/**
	 * Returns null, so clients can only start this service, never bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	/**
	 * BIND_AUTO_CREATE creates the socket service if it is not running. The connection is
	 * asynchronous, so mSocketService stays null until onServiceConnected, and every caller checks
	 * it first.
	 */
	private void bindService(){
		Intent intent = new Intent(this, LeSocketManagerService.class);
		bindService(intent, conn, Service.BIND_AUTO_CREATE);
	}

	private void unBind(){
		unbindService(conn);
	}
	
	/**
	 * onServiceDisconnected leaves mSocketService set; every caller still checks it for null before
	 * use.
	 */
	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		
		}

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The cast only holds when LeSocketManagerService runs in this process and returns its
			// MyBinder.
			LeSocketManagerService.MyBinder binder = (LeSocketManagerService.MyBinder) service;
			mSocketService = binder.getService();
			if (mSocketService != null) {
				mSocketService.setDeviceStateListener(DeviceMonitorService2.this);
			}
		}
	};
	
	@Override
	public void onCreate() {
		
		mBundle = new Bundle();
		
		mLePreferences = StoreBox.create(this, LePreferences.class);
		
		// The order fixes the meaning of each index: 0 is single, 1 is single-repeat and 2 is
		// sequential. The mode toasts and the device command (index + 1) rely on it.
		mPlayModeIcons = new int[] { R.drawable.single_mode,R.drawable.single_repeat_mode,R.drawable.seq_mode };
		
		CurrentPlayMode = 2;
		
		// The cached text comes from onDestroy and is parsed with Integer.valueOf. A non-numeric
		// value would throw out of onCreate.
		String cache = LeCacheManager.getInstance().getCache(this, "playmode");
		if (Tools.isNotEmpty(cache)){
			CurrentPlayMode = Integer.valueOf(cache);
		}
		
		mPushupAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		mPushdownAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        // 初始化图片工具类
        mImageLoader = new ImageLoader(this);
		// Binding starts before the views are built. That is harmless because the connection
		// callback is delivered on the main thread, so it cannot run before onCreate returns.
		bindService();
		
		skinArray = new Skin[] { 
				Skin.LowBattery,
				Skin.Normal,
				Skin.Offline };
		
		mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		mRootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.bottom_player, null);
		
		mExpandedTitleTextView = (TextView)mRootLayout.findViewById(R.id.expanded_title_textview);

		mExpandedVolumeValueTextView = (TextView)mRootLayout.findViewById(R.id.volume_percentage_textview);
		
		mVolumeSeekBar = (CircularSeekBar)mRootLayout.findViewById(R.id.circularSeekBar1);
		
		// The circular bar is inverted: progress = 100 − volume, so a volume of 30 puts the thumb
		// at progress 70. Both listener methods reverse this.
		mVolumeSeekBar.setProgress(100-Config.current_volume);

		mExpandedVolumeValueTextView.setText(new StringBuilder(String.valueOf(Config.current_volume)).append("%").toString());
		
		// Dragging only updates the percentage label. The volume is stored in Config and sent to
		// the device once, when the finger lifts, so a drag sends one request rather than one per
		// step.
		mSeekBarListener = new CircularSeekBar.OnCircularSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(CircularSeekBar seekBar) {
				int progress = seekBar.getProgress();
				int volume_value = 100 - progress;

				Config.current_volume = volume_value;
				setvolume(volume_value);
			}
			
			@Override
			public void onStartTrackingTouch(CircularSeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(CircularSeekBar circularSeekBar, int progress,
					boolean fromUser) {
				final int volume_value = 100 - progress;
				mExpandedVolumeValueTextView.setText(new StringBuilder(String.valueOf(volume_value)).append("%").toString());
			}
		};
		mVolumeSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
		
		mFoldedPanel = (RelativeLayout)mRootLayout.findViewById(R.id.player_layout_folded);
		
		mExpandedPanel = (RelativeLayout)mRootLayout.findViewById(R.id.player_layout_expanded);
		
		mFoldedMusicView = (MusicPlayView2)mRootLayout.findViewById(R.id.folded_music_view);
		
		mFoldedDeviceCoverImageView = (CircleImageView) mFoldedMusicView.findViewById(R.id.avatar);
		
		mOfflineIndicatorImageView = (ImageView)mFoldedMusicView.findViewById(R.id.offline_indicator_imageview);
		
		// Shared by the cover and the offline indicator. When offline it opens the device property
		// screen. Otherwise it asks the socket service for fresh details and swaps the folded
		// panel for the expanded one with the push-up animation.
		OnClickListener toDevicePropertyListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (Skin.Offline.equals(mSkin)){
					Intent deviceProperty = new Intent(DeviceMonitorService2.this, DevicePropertyActivity.class);
					// A Service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required to
					// start an activity from it.
					deviceProperty.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(deviceProperty);
				}else{
					if (mSocketService != null){
						mSocketService.requestDeviceDetails();
					}
					mFoldedPanel.setVisibility(View.GONE);
					mExpandedPanel.setVisibility(View.VISIBLE);
					mExpandedPanel.startAnimation(mPushupAnimation);
				}
				
			}
		};
		
		mFoldedDeviceCoverImageView.setOnClickListener(toDevicePropertyListener);
		mOfflineIndicatorImageView.setOnClickListener(toDevicePropertyListener);		
		
		// mSkin starts as Offline, so this first synchronous run immediately plays the offline
		// animation. It must stay after the cover and indicator views are looked up.
		startRepeatingTask();
		
		mExpandedMusicView = (MusicPlayView2)mRootLayout.findViewById(R.id.expanded_cover_music_view);
		
		mExpandedDeviceCoverImageView = (CircleImageView) mExpandedMusicView.findViewById(R.id.avatar);
		
		mFoldedNextImageView = (TintableButton)mRootLayout.findViewById(R.id.folded_next_imageview);
		mFoldedNextImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mSocketService != null){
					mSocketService.playNext();
				}
			}
		});
		
		mFoldedPreviousImageView =  (TintableButton)mRootLayout.findViewById(R.id.folded_previous_imageview);
		mFoldedPreviousImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mSocketService != null){
					mSocketService.playPrev();
				}
			}
		});
		
		// Only the Pause and Playing states send a command. In the Offline, NoResource and Stop
		// states the tap does nothing.
		mFoldedPlayPauseImageView = (TintableButton) mRootLayout.findViewById(R.id.folded_play_pause_imageview);
		mFoldedPlayPauseImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mPlayState.equals(PlayState.Pause)){
					if (mSocketService != null) {
						mSocketService.playResume();
					}
				}else if(mPlayState.equals(PlayState.Playing)){
					if (mSocketService != null) {
						mSocketService.playPause();
					}
				}
			}
		});
		
		mFoldedPlayingTextView = (TextView)mRootLayout.findViewById(R.id.current_playing_title_textview);

		//注意版本号是否匹配
		mFoldedPlayingTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {	
				if (mSocketService != null){
					mSocketService.requestDeviceDetails();
				}
				if (SplashActivity.isDeviceVersionMatch){
					launchActivity(mMediaType,mBundle);
				}else{
					showUpdateAltert();
				}
			}
		});	
		
		mCloseLinearLayout = (LinearLayout)mRootLayout.findViewById(R.id.close_player_window_layout);
		// The panels swap only in onAnimationEnd, so the expanded panel stays visible while it
		// slides out. The listener replaces any listener set earlier on the shared
		// mPushdownAnimation, including the one from switchPanel.
		mCloseLinearLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				mExpandedPanel.startAnimation(mPushdownAnimation);
				mPushdownAnimation.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mExpandedPanel.setVisibility(View.GONE);
						mFoldedPanel.setVisibility(View.VISIBLE);
					}
				});
				
			}
		});
		
		mPlayModeImageView = (TintableButton)mRootLayout.findViewById(R.id.play_mode_imageview);
		
		mPatternIndicatorLayout = (RelativeLayout)mRootLayout.findViewById(R.id.pattern_indicator_relativelayout);
		mNotificationTextView = (TextView)mRootLayout.findViewById(R.id.pattern_notification_textview);
		
		// The modulo keeps a non-negative cached value inside the icon array. For example, a
		// cached 4 shows icon index 1.
		mPlayModeImageView.setImageResource(mPlayModeIcons[CurrentPlayMode%3]);
		
		mPlayModeImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// While paused, the mode changes only in this app. While playing, the device must
				// accept the new mode first, and the icon and toast change only if the request
				// succeeds.
				if (PlayState.Pause.equals(mPlayState)){
					changePlayPattern();
				}else if(PlayState.Playing.equals(mPlayState)){
					new AsyncTask<Void, Void, ResponseResult>() {
					    @Override
					    protected void onPostExecute(ResponseResult r) {
					    	if (Tools.isNotEmpty(r) && r.isSuccess()){
								changePlayPattern();
					    	}
					    }

					    @Override
					    protected ResponseResult doInBackground(Void... params) {
					    	// Uses the same wrap as changePlayPattern, so current mode 2 becomes
					    	// 0. The device receives mode + 1, which is 1 in that case.
					    	int mode = CurrentPlayMode+1;
					    	if (mode >= mPlayModeIcons.length){
					    		mode = 0;
					    	}
					        return HttpUtils.operateDevice(Tools.getSNO(getApplicationContext()),
					        		Config.key,"bofang","continue",playid, -1, -1, -1, mode+1, "cartoon");
					    }
					}.execute();
				}
			}});
		
		mExpandedFastForwardImageView = (TintableButton) mRootLayout.findViewById(R.id.expanded_fast_forward_imageview);
		mExpandedFastForwardImageView.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// Fast-forward and rewind go through playvideo with the "speed" or "rewind"
				// status. Its result text is shown as a toast.
				playvideo(playid, "speed");
			}
		});
		
		mExpandedFastBackwardImageView = (TintableButton) mRootLayout.findViewById(R.id.expanded_fast_backward_imageview);
		mExpandedFastBackwardImageView.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				playvideo(playid,"rewind");
			}
		});
		
		mExpandedNextImageView = (TintableButton) mRootLayout.findViewById(R.id.expanded_next_imageview);
		mExpandedNextImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mSocketService != null){
					mSocketService.playNext();
				}
				
			}
		});
		
		mExpandedPreviousImageView = (TintableButton)mRootLayout.findViewById(R.id.expanded_previous_imageview);
		mExpandedPreviousImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mSocketService != null){
					mSocketService.playPrev();
				}
			}
		});
		
		mExpandedPlayPauseImageView = (TintableButton) mRootLayout.findViewById(R.id.expanded_play_pause_imageview);
		mExpandedPlayPauseImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mPlayState.equals(PlayState.Pause)){
					if (mSocketService != null) {
						mSocketService.playResume();
					}
				}else if(mPlayState.equals(PlayState.Playing)){
					if (mSocketService != null) {
						mSocketService.playPause();
					}
				}
				
			}
		});

        // TYPE_SYSTEM_ALERT windows need the overlay permission. FLAG_NOT_FOCUSABLE leaves key
        // input with the app underneath, while touches inside the bar still reach it.
        if (Build.VERSION.SDK_INT == 18){  
        	mRootLayoutParams = new WindowManager.LayoutParams(
        			WindowManager.LayoutParams.MATCH_PARENT,	//这个是仅JellyBean4.3才使用的方式
        			WindowManager.LayoutParams.WRAP_CONTENT,
        			WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
        			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
        			| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS 
        			| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, 
        			PixelFormat.TRANSLUCENT);
        }else{
        	mRootLayoutParams = new WindowManager.LayoutParams(
        			WindowManager.LayoutParams.MATCH_PARENT,
        			WindowManager.LayoutParams.WRAP_CONTENT,
        			WindowManager.LayoutParams.TYPE_TOAST,
        			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
        			| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS 
        			| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, 
        			PixelFormat.TRANSLUCENT);
        }

        // 固定在底部
 		mRootLayoutParams.gravity = Gravity.BOTTOM;
		// Every addView here is paired with removeView in onDestroy. Without it, the window would
		// outlive the service.
		mWindowManager.addView(mRootLayout, mRootLayoutParams);
		
		// Each action added here is matched by a branch in mReceiver, except those that fall
		// through without action.
		IntentFilter mFilter = new IntentFilter();  
        mFilter.addAction("state.changed.event");
        mFilter.addAction("volume.changed.event");
        mFilter.addAction("storydetailactivity.entered.event");
        mFilter.addAction("hide.float.window.event");
        mFilter.addAction("show.float.window.event");
        mFilter.addAction("request.machine.details");
        mFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(mReceiver, mFilter);

		// Needs the @Subscribe method onEvent to exist, and is undone in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * Does something only while the skin is Offline. It plays the offline indicator animation in
	 * place of the cover and swaps the cover back after 4600 ms. With the five-minute repeat, this
	 * gives a short pulse every five minutes until the device connects.
	 */
	private void updateStatus() {

		if (mSkin.equals(Skin.Offline)){
			mOfflineIndicatorImageView.setVisibility(View.VISIBLE);
			mFoldedDeviceCoverImageView.setVisibility(View.GONE);
			mOfflineIndicatorImageView.setImageResource(R.drawable.offline_anim);
			// The cast requires offline_anim to be an animation-list drawable. Any other drawable
			// type throws ClassCastException.
			mAnim = (AnimationDrawable) mOfflineIndicatorImageView.getDrawable();
			mAnim.start();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mAnim.stop();
					mFoldedDeviceCoverImageView.setVisibility(View.VISIBLE);
					mOfflineIndicatorImageView.setVisibility(View.GONE);
				}
			},4600);
		}
		
	}

	/**
	 * EventBus delivers on the posting thread by default, so this view change assumes the event is
	 * posted from the main thread.
	 */
	@Subscribe
	public void onEvent(OnPlayerVisibilityChangeEvent e){
		boolean visible = e.getVisibility();
		if (visible){
			mRootLayout.setVisibility(View.VISIBLE);
		}else{
			mRootLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches the device record in the background, decrypts it with AES128 and deserializes it
	 * into LeMac2. It then sets the static version fields in SplashActivity that the title click
	 * and every play-state callback read.
	 */
	private void getMachineDetails(){

		new AsyncTask<Void, Void, ResponseResult>() {
		    @Override
		    protected void onPostExecute(ResponseResult r) {	
		        if (Tools.isNotEmpty(r) && r.isSuccess()){
					String content = r.data;
					String decrypt = AES128.decrypt(content);
					mLeMac2 = JsonSerializer.getInstance().deserialize(decrypt, LeMac2.class);
					
					// Strips every non-digit before parsing. "V2.0.1" becomes 201 and passes the
					// check below, while "1.9.9" becomes 199 and is marked as not matching.
					int version = Tools.strToInt(mLeMac2.version.replaceAll("\\D+", ""));
					SplashActivity.CURRENT_DEVICE_VERSION = version;
					
					// 检测设备版本号是否符合要求
					if (version < 201){
						SplashActivity.isDeviceVersionMatch = false;
						mFoldedPlayingTextView.setTextColor(getResources().getColor(R.color.obsolete_text_color));
						mFoldedPlayingTextView.setText(getString(R.string.obsolete_device_version_title_warning));
					}else{
						SplashActivity.isDeviceVersionMatch = true;
						mFoldedPlayingTextView.setTextColor(getResources().getColor(R.color.normal_text_color));
					}
		        }
		    }

		    @Override
		    protected ResponseResult doInBackground(Void... params) {
		    	String sno = Tools.getSNO(getApplicationContext());
		        return HttpUtils.getDeviceDetail(mLePreferences.getMac(), sno, "YOUR_APP_KEY", true);
		    }
		}.execute();
	}
	
	/**
	 * Each start can ask for a device check, a visibility change and a stop, in that order. A null
	 * intent, or one that arrives before the layout exists, is ignored. START_NOT_STICKY means the
	 * system does not restart the service on its own after killing it.
	 */
	@Override  
    public int onStartCommand(Intent intent,int flags,int startId){
		if (Tools.isNotEmpty(intent) && Tools.isNotEmpty(mRootLayout)){
			boolean shouldCheck = intent.getBooleanExtra("check", false);
			if (shouldCheck){
				if (Tools.isNotEmpty(mLePreferences.getMac())){
					getMachineDetails();
				}
			}
			
			// Senders must use this exact key spelling. The default of -1 matches no case and
			// leaves visibility unchanged.
			int root_visibility = intent.getIntExtra("root_visiblity", -1);
			switch (root_visibility) {
			case View.VISIBLE:
				if (mFloatWindowEnable){
					mRootLayout.setVisibility(View.VISIBLE);
				}
				break;
			case View.GONE:
				if (mFloatWindowEnable){
					mRootLayout.setVisibility(View.GONE);
				}
				break;
			// 403 and 404 set the enable flag as well as visibility. The plain VISIBLE and GONE
			// values are honoured only while the flag is true.
			case 403:
				mFloatWindowEnable = true;
				mRootLayout.setVisibility(View.VISIBLE);
				break;
				
			case 404:
				mFloatWindowEnable = false;
				mRootLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			// Handled last, so any visibility change in the same intent is applied before stopSelf
			// leads to onDestroy.
			boolean shouldStopService = intent.getBooleanExtra("stop_service", false);
			if (shouldStopService){
				stopSelf();
			}
		}
        return  START_NOT_STICKY;  
    }  
	
	/**
	 * Starts as Offline until the socket service reports a connection or a play state.
	 */
	private PlayState mPlayState = PlayState.Offline;

	private Skin mSkin = Skin.Offline;
	
	/**
	 * Advances the mode with wrap-around (0→1→2→0), updates the icon and shows a notice strip with
	 * the mode's message. The strip slides up from its own height over 1500 ms, slides back over
	 * another 1500 ms because of the reverse repeat, and is hidden when the animation ends.
	 */
	private void changePlayPattern(){
		
		CurrentPlayMode++;
		
    	if (CurrentPlayMode >= mPlayModeIcons.length){
    		CurrentPlayMode = 0;
    	}
		
    	String title = "";
    	
    	switch (CurrentPlayMode) {
		case 0:
			title = "已切换到单集播放模式";
			break;
		case 1:
			title = "已切换到单集循环模式";
			break;
		case 2:
			title = "已切换到顺序播放模式";
			break;
		
		default:
			title = "发生未知错误";
			break;
		}
    	
		mPlayModeImageView.setImageResource(mPlayModeIcons[CurrentPlayMode]);
		mNotificationTextView.setText(title);
		
		mPatternIndicatorLayout.clearAnimation();
        mSlideUpAnimation = new TranslateAnimation(
        		Animation.ABSOLUTE,
                0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE,
                mPatternIndicatorLayout.getHeight(),
                Animation.ABSOLUTE, 0.0f);
        // A repeat count of 1 with REVERSE plays the slide once forward and once backward, three
        // seconds in total.
        mSlideUpAnimation.setRepeatCount(1);
        mSlideUpAnimation.setDuration(1500);
        mSlideUpAnimation.setRepeatMode(Animation.REVERSE);
        
        mPatternIndicatorLayout.setVisibility(View.VISIBLE);
        mPatternIndicatorLayout.startAnimation(mSlideUpAnimation);
        
        mSlideUpAnimation.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPatternIndicatorLayout.setVisibility(View.GONE);
			}
        });
	}
	
	/**
	 * Empty or null text is dropped, so no blank toast appears.
	 */
	private void showToast(String text){
		if (Tools.isNotEmpty(text)){
		    Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		    toast.show();
		}
	}
	
	/**
	 * Sends a "bofang" command with the given status, using the current mode + 1 as the device
	 * sees it. On success, play statuses set isPlay, pause clears it, and any other status, such
	 * as speed or rewind, shows the server's text as a toast.
	 */
	private void playvideo(final int sid, final String status) {

		new AsyncTask<Void, Void, ResponseResult>() {
		    @Override
		    protected void onPostExecute(ResponseResult r) {	
		        if (Tools.isNotEmpty(r) && r.isSuccess()){
					if ("cartoon".equals(status)||"continue".equals(status)) {
						//播放
						isPlay = true;
					} else if ("pause".equals(status)) {
						//暂停
						isPlay = false;
					} else {
						//其他操作，如，快进和快退
						showToast(r.data);
					}
				} else {
				    showToast(r.data);
				}
		    }

		    @Override
		    protected ResponseResult doInBackground(Void... params) {
		        return HttpUtils.operateDevice(Tools.getSNO(getApplicationContext()),
		        		Config.key,"bofang",status,sid, -1, -1, -1, CurrentPlayMode+1, "cartoon");
		    }
		}.execute();
	}
	
	/**
	 * Sends the new volume to the device and ignores the reply, so the label keeps the dragged
	 * value whether or not the request succeeds.
	 */
	private void setvolume(final int volume) {
		
		new AsyncTask<Void, Void, ResponseResult>() {
		    @Override
		    protected void onPostExecute(ResponseResult r) {
		        
		    }

		    @Override
		    protected ResponseResult doInBackground(Void... params) {
		        return HttpUtils.operateDevice(Tools.getSNO(getApplicationContext()),
		        		Config.key,"volume","control",-1,-1, volume, -1);
		    }
		}.execute();		
	}
	
    /**
     * Runs on the main thread. Each branch only changes the bar's visibility, the play-mode
     * button, or asks for device details.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(final Context context, Intent intent) {  
            String action = intent.getAction();  
            if (action.equals("com.letv.playstatu")||"volume.changed.event".equals(action)) {  
				return;
            } else if(Intent.ACTION_SCREEN_OFF.equals(action)){
				mRootLayout.setVisibility(View.GONE);
			} else if ("storydetailactivity.entered.event".equals(action)){
				// The play-mode button is revealed here only when the device version passed the
				// check.
				if (SplashActivity.isDeviceVersionMatch){
					mPlayModeImageView.setVisibility(View.VISIBLE);
				}
			} else if ("hide.float.window.event".equals(action)){
				mRootLayout.setVisibility(View.GONE);
			} else if("show.float.window.event".equals(action)){
				mRootLayout.setVisibility(View.VISIBLE);
			} else if ("request.machine.details".equals(action)){
				if (mSocketService != null){
					mSocketService.requestDeviceDetails();
				}
			}
        }  
    }; 
    
    
    /**
     * Undoes onCreate: it stops the timer, unregisters from EventBus and the receiver, saves
     * CurrentPlayMode so the next onCreate restores it, detaches from the socket service before
     * unbinding so no callback reaches a destroyed service, and removes the floating window.
     */
    @Override
    public void onDestroy() {
    	
    	stopRepeatingTask();
    	EventBus.getDefault().unregister(DeviceMonitorService2.this);
    	
    	unregisterReceiver(mReceiver);
    	
    	LeCacheManager.getInstance().saveCache(this, "playmode", Integer.toString(CurrentPlayMode));
    	// Long.MAX_VALUE is passed as the threshold for the "playmode" entry that onCreate reads
    	// back.
    	LeCacheManager.getInstance().setTimeThresHold(this, "playmode", Long.MAX_VALUE);
    	
		if (mSocketService != null) {
			mSocketService.removeDeviceStateListener(this);	
		}
		unBind();
    	if(mRootLayout != null) {
    		mWindowManager.removeView(mRootLayout);  
    	}
    }
    
	private CircularSeekBar mVolumeSeekBar;
	
	private OnCircularSeekBarChangeListener mSeekBarListener;

	
	/**
	 * The dialog is built on the application context, which has no activity window token. Its
	 * window type must be set to TYPE_SYSTEM_ALERT before show for it to appear from a service.
	 */
	private void showUpdateAltert() {  
		CustomDialog.Builder cdb = new CustomDialog.Builder(getApplicationContext()).setTitle("提示");
		cdb.setMessage(getString(R.string.upgrade_device_version_detail_warning));
		cdb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
		});
		
		final CustomDialog cd = cdb.create();
		cd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
		cd.show();
    } 
    
	/**
	 * Nothing happens while the bundle is empty. The Collection case opens StoryDetailActivity
	 * with the bundle that handleCollectionData filled, using NEW_TASK because the caller is a
	 * service.
	 */
	private void launchActivity(MediaType mt, Bundle bundle){
		Intent toActivityIntent = null;
		if (!bundle.isEmpty()){
			switch (mt) {
			case Collection:
				toActivityIntent = new Intent(this, StoryDetailActivity.class);
				toActivityIntent.putExtras(bundle);
				toActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(toActivityIntent);
				break;
				
			case Image:
				
				break;
				
			case Radio:
				toActivityIntent = new Intent(this, RadioDetailActivity.class);
				
				break;
			case Video:
				
				toActivityIntent = new Intent(this, VideoRecordActivity.class);
				
				break;
	
			case Narrative:
				toActivityIntent = new Intent(this, StoryDubPlayActivity.class);
				
				break;
			case StoryBook:
				toActivityIntent = new Intent(this, StoryBookActivity.class);

				break;
	
			default:
				toActivityIntent = new Intent(this, DevicePropertyActivity.class);
				break;
			}
		}
	}
	
    /**
     * 判断坐标点是否落在指定的View上
     * @param view
     * @param x
     * @param y
     * @return
     */
    public boolean isPointInsideView(View view, int x, int y) {
    	 
        // location数组存放view的左上角的坐标，[0]-->x ,[1]——>y
        int location[] = new int[2];
        // getLocationOnScreen gives the top-left corner in screen coordinates, so x and y must
        // also be screen coordinates, such as raw touch positions, not view-local ones.
        view.getLocationOnScreen(location);
 
        int viewX = location[0];
        int viewY = location[1];
        
        // point是否在view的区域内
        Rect rect = new Rect(viewX, viewY, viewX + view.getWidth(),viewY + view.getHeight());
 
        // Rect.contains excludes the right and bottom edges. A 50×40 view at (100,200) contains
        // (149,239) but not (150,240).
        return rect.contains(x, y);
    }
    
	/**
	 * Slides currentView out with the shared push-down animation, then shows nextView when it
	 * ends, adding the push-up animation if animate is true. Setting the listener replaces the one
	 * the close button installed.
	 */
	private void switchPanel(View currentView,View nextView,boolean animate){
		currentView.startAnimation(mPushdownAnimation);
		mPushdownAnimation.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				nextView.setVisibility(View.VISIBLE);
				if (animate){
					nextView.startAnimation(mPushupAnimation);
				}
			}
		});
	}

	@Override
	public void onCheckDeviceVersion(String version) {
		
	}


	/**
	 * Only status 1 is handled. It shows a dialog that cannot be dismissed by back or an outside
	 * tap, and its confirm button asks the socket service to start the upgrade.
	 */
	@Override
	public void onUpgrade(int status) {
		switch (status){
		case 1:
			CustomDialog.Builder cdb = new CustomDialog.Builder(getApplicationContext()).setTitle("升级提示");
			cdb.setMessage("点击确定升级乐小宝设备");
			cdb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	if (mSocketService != null) {
		        		mSocketService.requestUpgrade();
					}
		        	dialog.dismiss();
		        }
			});

			final CustomDialog cd = cdb.create();
			cd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
			cd.setCancelable(false);
			cd.setCanceledOnTouchOutside(false);
			cd.show();
			
			break;
		}
	}
	
	/**
	 * Dims and disables both next buttons. They become usable again only when onPlayMedia reports
	 * Pause or Playing and calls resetImageView.
	 */
	@Override
	public void onPlayNextFailed() {
		setImageViewApprearance(mExpandedNextImageView,false,70);
		setImageViewApprearance(mFoldedNextImageView,false,70);
	}


	@Override
	public void onPlayPrevFailed() {
		setImageViewApprearance(mExpandedPreviousImageView,false,70);
		setImageViewApprearance(mFoldedPreviousImageView,false,70);
	}


	@Override
	public void onPlayPause() {
		
	}

	@Override
	public void onPlayResume() {
		
	}


	/**
	 * Sends the state as its ordinal, so receivers must decode it with the same PlayState order.
	 * Reordering the enum constants would change what they read.
	 */
	private void sendBroadcastToActivity(String action,PlayState ps){
		Intent i = new Intent(action);  
		i.putExtra("PlayState", ps.ordinal());
		sendBroadcast(i); 
	}
	
	/**
	 * For other media types, VideoId becomes playid and the title is shown only when the version
	 * matches. VideoId also drives a cover lookup through the story details. Each step has its own
	 * try block, so a failure reading the title does not stop the cover fetch. Previous and next
	 * are always disabled for this type.
	 */
	private void handleOtherTypeData(JSONObject value_jsonobject) {
        if (value_jsonobject.has("VideoName")){
        	try {
        		if (value_jsonobject.has("VideoId")){
        			playid = value_jsonobject.getInt("VideoId");
        		}
        		if (SplashActivity.isDeviceVersionMatch){
        			setCurrentTitle(value_jsonobject.getString("VideoName"));
        		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
        if (value_jsonobject.has("VideoId")){
            try {
            	int VideoId = value_jsonobject.getInt("VideoId");
				setDubCoverImage(VideoId);
			} catch (JSONException e) {				
				e.printStackTrace();
			}
        }
		
		setImageViewApprearance(mExpandedPreviousImageView, false, 70);
		setImageViewApprearance(mFoldedPreviousImageView, false, 70);
		setImageViewApprearance(mExpandedNextImageView, false, 70);
		setImageViewApprearance(mFoldedNextImageView, false, 70);
		
	}

	/**
	 * Builds the cover URL from Config.HTTP_DOMAIN plus the story's pic1 and applies it to both
	 * the folded and expanded covers. A failed or unsuccessful response leaves the current covers
	 * in place.
	 */
	private void setDubCoverImage(final int VideoId) {
		new AsyncTask<Void, Void, ResponseResult>() {
		    @Override
		    protected void onPostExecute(ResponseResult r) {
		    	if (Tools.isNotEmpty(r) && r.isSuccess()){
					try {
						JSONObject jsonObject = new JSONObject(r.data);
						
						String cover_url = new StringBuilder(String.valueOf(Config.HTTP_DOMAIN)).append(jsonObject.getString("pic1")).toString();

						setCoverImage(cover_url, mFoldedDeviceCoverImageView, mFoldedMusicView);
						setCoverImage(cover_url, mExpandedDeviceCoverImageView, mExpandedMusicView);
					}catch (JSONException e){
						e.printStackTrace();
					}
		    	}
		    }

		    @Override
		    protected ResponseResult doInBackground(Void... params) {
		    	
		        return HttpUtils.getStoryDetails(VideoId, Tools.getSNO(getApplicationContext()), "YOUR_APP_KEY");
		    }
		}.execute();
	}


	/**
	 * For untyped media only the title changes, and only when the version matches. Buttons, cover
	 * and play id are left as they were.
	 */
	private void handleNoTypeData(JSONObject value_jsonobject) {
		
		try {
			if (value_jsonobject.has("VideoName")){
				if (SplashActivity.isDeviceVersionMatch){
					String title = value_jsonobject.getString("VideoName");
					setCurrentTitle(title);
				}
			}
		} catch (JSONException e) {		
			e.printStackTrace();
		}

	}

	/**
	 * Picasso loads the URL into the view. On success the music view starts its playing animation,
	 * and on error ImageLoader retries the same URL. An empty URL shows the not_loaded placeholder
	 * instead, and a null target does nothing.
	 */
	private void setCoverImage(String cover_url,CircleImageView target,final MusicPlayView2 mpv){
		if (Tools.isNotEmpty(cover_url) && target != null){
			
			Picasso.with(this)
			.load(cover_url)
			.into(target,new Callback(){

				@Override
				public void onSuccess() {
					mpv.play();
				}

				@Override
				public void onError() {
					mImageLoader.DisplayImage(cover_url, target, false);
				}
			});
			
		}else if(target != null){
			target.setImageResource(R.drawable.not_loaded);  
		}
	}
	
	private ArrayList<HashMap<String, Object>> mHashMapList;
	private LeRadioList mLeRadioList;
	
	/**
	 * Compares ids as strings because the map stores "id" as an Object, and "" + null yields
	 * "null". Returns the first match, or null for a missing or empty list or when nothing
	 * matches.
	 */
	private HashMap<String, Object> getHashMapByVideoId(int videoId){
		  if(mHashMapList == null || mHashMapList.size() == 0){
			  return null;
		  }
		
		  for (HashMap<String, Object> hashMap : mHashMapList) {
			  String id = ""+hashMap.get("id");
			  if (id.equals(String.valueOf(videoId))) {
				  return hashMap;
			}
		  }
		  
		  return null;
	}
	
	  /**
	   * Fetches the radio list and keeps at most the first six entries as maps. Both picture paths
	   * are prefixed with Config.HTTP_DOMAIN so they can be loaded directly. An unsuccessful or
	   * empty response leaves the previous list in place.
	   */
	  private void getBabyRadioList() {
			new AsyncTask<Void, Void, ResponseResult>() {
			    @Override
			    protected void onPostExecute(ResponseResult r) {
			    if (Tools.isNotEmpty(r) && r.isSuccess() && Tools.isNotEmpty(r.data)){
						mLeRadioList = JsonSerializer.getInstance().deserialize(r.data, LeRadioList.class);
						if (mLeRadioList != null && !mLeRadioList.getData().isEmpty()){
							mHashMapList = new ArrayList<HashMap<String, Object>>();
							
				  			int listLength = mLeRadioList.getTotal();
				  			
				  			if (listLength > 6){
				  				listLength = 6;
				  			}
				  			
				  			
				  			HashMap<String, Object> hashMap;
				  			
				  			for (int i = 0; i < listLength; i++) {
				  				
				  				hashMap = new HashMap<String, Object>();
				  				
			                    hashMap.put("author", ""+mLeRadioList.getData().get(i).getAuthor());
				  				hashMap.put("name", mLeRadioList.getData().get(i).getName());
				  				hashMap.put("pic1", new StringBuilder(String.valueOf(Config.HTTP_DOMAIN)).append(mLeRadioList.getData().get(i).getPic1()).toString());
				  				hashMap.put("pic2", new StringBuilder(String.valueOf(Config.HTTP_DOMAIN)).append(mLeRadioList.getData().get(i).getPic2()).toString());
				  				hashMap.put("id", mLeRadioList.getData().get(i).getId());
				  				hashMap.put("content", mLeRadioList.getData().get(i).getContent());
				  				hashMap.put("sumcount", mLeRadioList.getData().get(i).getSumcount());
				  				hashMap.put("sumhit", mLeRadioList.getData().get(i).getSumhit());
				  				hashMap.put("sumzan", mLeRadioList.getData().get(i).getSumzan());
				  				hashMap.put("type", mLeRadioList.getData().get(i).getType());
				  				
				  				mHashMapList.add(hashMap);
							}
						}
			    	}
			    }
	  	
			    @Override
			    protected ResponseResult doInBackground(Void... params) {
			    	return HttpUtils.getBabyRadioList(Tools.getSNO(getApplicationContext()), "YOUR_APP_KEY", -1, -1, false);
			    }
			}.execute();
	  }
	  
	  
	/**
	 * Runs when the account is signed in elsewhere. It resets the covers, forgets the user, clears
	 * the cache, broadcasts a logout, resets the SplashActivity login flags and deletes the saved
	 * search records. It then shows a dialog that cannot be dismissed and whose button opens
	 * HomeActivity, hides the bar and stops the service. Because stopSelf leads to onDestroy, the
	 * play mode is saved again after deleteAll has cleared it.
	 */
	@Override
	public void onRemoteLogin() {
		
		switchToLogout();
		final LeXiaoBaoApplication application = (LeXiaoBaoApplication)getApplication();
        application.forgetUser();
        LeCacheManager.getInstance().deleteAll(this);
 
        Intent toObserverIntent = new Intent("com.letv.activity.logout");
        sendBroadcast(toObserverIntent);
         
        //初始化数据
        SplashActivity.isLogin = false;
        SplashActivity.isDeviceActivated = false;
        SplashActivity.isDeviceBinded = false;
        SplashActivity.isBabyInfoFilled = false;
        SplashActivity.isReady = false;
        
        File file = getFilesDir();
        
        File tellStoryRecords = new File(file, "tell_story_search_records.txt");
		// File.delete returns false when the file is absent, and the result is ignored, so a
		// missing record file is not an error.
		tellStoryRecords.delete();
		
		File pushStoryRecords = new File(file, "push_story_search_records.txt");
		pushStoryRecords.delete();
		
		CustomDialog.Builder cdb = new CustomDialog.Builder(getApplicationContext()).setTitle("下线通知");
		cdb.setMessage("您的帐号已经在其它手机登录！如非本人操作，则密码可能已经泄露，建议修改密码后再重新登录。");
		cdb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
				Intent toActivityIntent = new Intent(DeviceMonitorService2.this, HomeActivity.class);
				toActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(toActivityIntent);	
	        	dialog.dismiss();	        	
	        }
		});

		final CustomDialog cd = cdb.create();
		cd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); 
		cd.setCancelable(false);
		cd.setCanceledOnTouchOutside(false);
		cd.show();
		mFloatWindowEnable = false;
		mRootLayout.setVisibility(View.GONE);
		stopSelf();
	}


	/**
	 * On connect, the offline timer stops, the skin becomes Normal with state NoResource, and
	 * every transport button is dimmed until a Pause or Playing state re-enables it. On
	 * disconnect, the timer starts and the state becomes Offline. In both cases the media type is
	 * cleared and switchSkin repaints.
	 */
	@Override
	public void onConnectionChanged(boolean isConnected) {
		
		if (isConnected){
			stopRepeatingTask();
			mSkin = Skin.Normal;
			mPlayState = PlayState.NoResource;
			if (SplashActivity.isDeviceVersionMatch){
				mFoldedPlayingTextView.setTextColor(getResources().getColor(R.color.normal_text_color));
			}else{
				mFoldedPlayingTextView.setTextColor(getResources().getColor(R.color.obsolete_text_color));
			}
			
			setImageViewApprearance(mFoldedPreviousImageView,false,70);
			setImageViewApprearance(mFoldedNextImageView,false,70);
			setImageViewApprearance(mFoldedPlayPauseImageView,false,70);
			
			setImageViewApprearance(mExpandedPreviousImageView,false,70);
			setImageViewApprearance(mExpandedNextImageView,false,70);
			setImageViewApprearance(mExpandedPlayPauseImageView,false,70);
			setImageViewApprearance(mExpandedFastBackwardImageView,false,70);
			setImageViewApprearance(mExpandedFastForwardImageView,false,70);
		}else{
			startRepeatingTask();
			// When the device version matches, switchSkin's Offline branch replaces this text with
			// its own title. This text stays only when the version does not match.
			setCurrentTitle("设备不在线");
			mSkin = Skin.Offline;
			mPlayState = PlayState.Offline;
		}
		mMediaType = MediaType.None;
		switchSkin(mSkin);
	}


	/**
	 * Paints the covers, border, pause image and title for the given skin according to the current
	 * mPlayState, so the state must be set before this is called. Under Normal and LowBattery, the
	 * Offline state matches no branch and changes nothing.
	 */
	private void switchSkin(Skin skin_target) {
		mSkin = skin_target;
		switch (skin_target) {
		case Normal:
			if (mPlayState.equals(PlayState.Playing)) {
				mFoldedDeviceCoverImageView.setEnableBorder(true);
				mFoldedDeviceCoverImageView.setNormalBorderColor();
				
			} else if (mPlayState.equals(PlayState.Pause)) {
				mFoldedMusicView.changePauseImageSrc(R.drawable.normal_pause);
				mFoldedMusicView.stop();
				mExpandedMusicView.stop();
			} else if (mPlayState.equals(PlayState.NoResource) || mPlayState.equals(PlayState.Stop)) {
				mFoldedMusicView.stop();
				mExpandedMusicView.stop();
				if (SplashActivity.isDeviceVersionMatch){
					setCurrentTitle("当前暂无播放");
				}
				mFoldedDeviceCoverImageView.setImageResource(R.drawable.normal_no_playing);
				mExpandedDeviceCoverImageView.setImageResource(R.drawable.expanded_no_media_cover);
				setTitleColor(GRAY_TEXT_COLOR);
			}
			break;
			
		case LowBattery:
			if (mPlayState.equals(PlayState.Playing)) {
				mFoldedDeviceCoverImageView.setEnableBorder(true);
				mFoldedDeviceCoverImageView.setLowPowerBorderColor();

			} else if (mPlayState.equals(PlayState.Pause)) {
				mFoldedMusicView.changePauseImageSrc(R.drawable.low_power_pause);
				mFoldedMusicView.stop();
				mExpandedMusicView.stop();
			} else if (mPlayState.equals(PlayState.NoResource) || mPlayState.equals(PlayState.Stop)) {
				mFoldedMusicView.stop();
				mExpandedMusicView.stop();
				mFoldedDeviceCoverImageView.setImageResource(R.drawable.low_power);
				mExpandedDeviceCoverImageView.setImageResource(R.drawable.expanded_no_media_cover);
				setTitleColor(GRAY_TEXT_COLOR);
				if (SplashActivity.isDeviceVersionMatch){
					setCurrentTitle("当前暂无播放");
				}
			}
			break;
		case Offline:
			mFoldedMusicView.stop();
			mExpandedMusicView.stop();
			mFoldedDeviceCoverImageView.setEnableBorder(false);
			mFoldedDeviceCoverImageView.setImageResource(R.drawable.disconnect);
			mExpandedDeviceCoverImageView.setImageResource(R.drawable.expanded_no_media_cover);
			setTitleColor(GRAY_TEXT_COLOR);
			if (SplashActivity.isDeviceVersionMatch){
				setCurrentTitle("当前暂无播放");
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Shows the disconnected cover and gray title while the music view pauses. It leaves mSkin and
	 * mPlayState unchanged.
	 */
	private void switchToLogout(){
		mFoldedMusicView.pause(false);
		mFoldedDeviceCoverImageView.setEnableBorder(false);
		mFoldedDeviceCoverImageView.setImageResource(R.drawable.disconnect);
		mExpandedDeviceCoverImageView.setImageResource(R.drawable.expanded_no_media_cover);
		setTitleColor(GRAY_TEXT_COLOR);
	}
	
	/**
	 * 15 is inclusive: power 15 selects LowBattery and 16 selects Normal. This callback also
	 * replaces an Offline skin.
	 */
	@Override
	public void onPowerChanged(int power) {
		if (power <= 15){
			mSkin = Skin.LowBattery;
		}else{
			mSkin = Skin.Normal;
		}
		switchSkin(mSkin);
	}


	/**
	 * Ignored entirely when the device version did not match. Otherwise it records the state and
	 * media type, sets the buttons and title color for the state, repaints the skin, then routes
	 * the payload by media type. The bundle is cleared for every state except Playing, so only a
	 * playing or re-fetched collection leaves launchActivity something to open.
	 */
	@Override
	public void onPlayMedia(final PlayState ps,final MediaType mt,final JSONObject value_jsonobject) {	
		if (SplashActivity.isDeviceVersionMatch){				
			if (!ps.equals(PlayState.Playing)){
				mBundle.clear();
			}
			
			mPlayState = ps;
			mMediaType = mt;
			
			// Setting mSkin here lets the switchSkin call below draw the disconnected look.
			if(ps.equals(PlayState.Offline)){
				mSkin = Skin.Offline;
				mMediaType = MediaType.None;
				mFoldedMusicView.stop();
				mExpandedMusicView.stop();
				setImageViewApprearance(mFoldedPreviousImageView,false,70);
				setImageViewApprearance(mFoldedNextImageView,false,70);
				setImageViewApprearance(mFoldedPlayPauseImageView,false,70);
				
				setImageViewApprearance(mExpandedPreviousImageView,false,70);
				setImageViewApprearance(mExpandedNextImageView,false,70);
				setImageViewApprearance(mExpandedPlayPauseImageView,false,70);
				setImageViewApprearance(mExpandedFastBackwardImageView,false,70);
				setImageViewApprearance(mExpandedFastForwardImageView,false,70);
				
				setTitleColor(GRAY_TEXT_COLOR);
			}else if((ps.equals(PlayState.NoResource) || ps.equals(PlayState.Stop))){
				mMediaType = MediaType.None;
				
				mFoldedMusicView.stop();
				mExpandedMusicView.stop();

				setImageViewApprearance(mFoldedPreviousImageView,false,70);
				setImageViewApprearance(mFoldedNextImageView,false,70);
				setImageViewApprearance(mFoldedPlayPauseImageView,false,70);
				
				setImageViewApprearance(mExpandedPreviousImageView,false,70);
				setImageViewApprearance(mExpandedNextImageView,false,70);
				setImageViewApprearance(mExpandedPlayPauseImageView,false,70);
				setImageViewApprearance(mExpandedFastBackwardImageView,false,70);
				setImageViewApprearance(mExpandedFastForwardImageView,false,70);
				
				setTitleColor(GRAY_TEXT_COLOR);
				
			}else if(PlayState.Pause.equals(ps)){
				mFoldedMusicView.pause(true);
				mExpandedMusicView.pause(true);
				
				mFoldedPlayPauseImageView.setImageResource(R.drawable.playing_btn);
				mExpandedPlayPauseImageView.setImageResource(R.drawable.playing_btn);

				resetImageView(mFoldedPreviousImageView);
				resetImageView(mFoldedNextImageView);
				resetImageView(mFoldedPlayPauseImageView);
				
				resetImageView(mExpandedPreviousImageView);
				resetImageView(mExpandedNextImageView);
				resetImageView(mExpandedPlayPauseImageView);
				resetImageView(mExpandedFastBackwardImageView);
				resetImageView(mExpandedFastForwardImageView);
				
				setTitleColor(WHITE_TEXT_COLOR);
				
			}else if(PlayState.Playing.equals(ps)){
				mFoldedPlayPauseImageView.setImageResource(R.drawable.pause_btn);
				mExpandedPlayPauseImageView.setImageResource(R.drawable.pause_btn);

				resetImageView(mFoldedPreviousImageView);
				resetImageView(mFoldedNextImageView);
				resetImageView(mFoldedPlayPauseImageView);
				
				resetImageView(mExpandedPreviousImageView);
				resetImageView(mExpandedNextImageView);
				resetImageView(mExpandedPlayPauseImageView);
				resetImageView(mExpandedFastBackwardImageView);
				resetImageView(mExpandedFastForwardImageView);
				
				setTitleColor(WHITE_TEXT_COLOR);
				
			}
			
			// Must follow the mPlayState assignment, because switchSkin chooses its branch from
			// it.
			switchSkin(mSkin);

			// Collection and Radio broadcast the state to their screens on every call but parse
			// the payload only when Playing or Paused. NoType and OtherType parse it in any state.
			switch (mt) {
			case Collection:
				mPlayModeImageView.setVisibility(View.VISIBLE);
				sendBroadcastToActivity("state.changed.event", ps);
				if (PlayState.Playing.equals(ps) || PlayState.Pause.equals(ps)){
					handleCollectionData(value_jsonobject);
					
				}
				break;
				
			case Radio:
				mPlayModeImageView.setVisibility(View.GONE);
				sendBroadcastToActivity("radio.state.changed.event", ps);
				if (PlayState.Playing.equals(ps) || PlayState.Pause.equals(ps)){
					handleRadioData(value_jsonobject);
					
				}
				break;
			
			case Narrative:
				mPlayModeImageView.setVisibility(View.GONE);
				break;
				
			case StoryBook:
				mPlayModeImageView.setVisibility(View.GONE);

				break;
				
			case NoType:
				mPlayModeImageView.setVisibility(View.GONE);
				handleNoTypeData(value_jsonobject);
				break;
				
			case OtherType:
				mPlayModeImageView.setVisibility(View.GONE);
				handleOtherTypeData(value_jsonobject);
				break;
				
			default:
				mPlayModeImageView.setVisibility(View.GONE);
				break;	
			}
		}
	}
	
    /**
     * Colors only the expanded title. The folded title's color is set in getMachineDetails and
     * onConnectionChanged.
     */
    private void setTitleColor(int color){
    	mExpandedTitleTextView.setTextColor(color);
    }
    
    /**
     * Null or empty titles are skipped, so both title views keep their previous text.
     */
    private void setCurrentTitle(String title_name){
		if (Tools.isNotEmpty(title_name)){
			mExpandedTitleTextView.setText(title_name);
			mFoldedPlayingTextView.setText(title_name);
		 }
    }

	/**
	 * Disables the button and fades its image to the given alpha out of 255; callers pass 70,
	 * about 27% opacity. mutate() gives this view its own drawable state, so other views using the
	 * same resource keep full opacity. The button must already have an image.
	 */
	private void setImageViewApprearance(ImageView imageView,boolean isEnabled,int alpha){
		imageView.setEnabled(false);
		imageView.setClickable(false);
		imageView.getDrawable().mutate().setAlpha(alpha);
	}
	
	/**
	 * Re-enables the button and restores full opacity (255), undoing setImageViewApprearance.
	 */
	private void resetImageView(ImageView imageview){

		imageview.setEnabled(true);
		imageview.setClickable(true);
		imageview.getDrawable().mutate().setAlpha(255);
	}
	
	/**
	 * Looks up the radio by the parent id and uses its pic2 (not pic1) with the HTTP_DOMAIN prefix
	 * for both covers.
	 */
	private void setRadioImage(final int VideoId){
		new AsyncTask<Void, Void, ResponseResult>() {
		    @Override
		    protected void onPostExecute(ResponseResult r) {
		    	if (Tools.isNotEmpty(r) && r.isSuccess()){
					try {
						JSONObject jsonObject = new JSONObject(r.data);
					
						String cover_url = new StringBuilder(String.valueOf(Config.HTTP_DOMAIN)).append(jsonObject.getString("pic2")).toString();
						
						setCoverImage(cover_url, mFoldedDeviceCoverImageView, mFoldedMusicView);
						setCoverImage(cover_url, mExpandedDeviceCoverImageView, mExpandedMusicView);
						
					}catch (JSONException e){
						e.printStackTrace();
					}
		    	}
		    }

		    @Override
		    protected ResponseResult doInBackground(Void... params) {
		    	
		        return HttpUtils.getRadioDetail(VideoId, Tools.getSNO(getApplicationContext()), "YOUR_APP_KEY");
		    }
		}.execute();
	}

	/**
	 * Radio playback disables previous and next. A missing VideoName throws before the cover
	 * lookup, and the catch block then skips setRadioImage, leaving the cover unchanged.
	 */
	private void handleRadioData(JSONObject value_jsonobject) {
		
		try {
			setImageViewApprearance(mExpandedPreviousImageView,false,70);
			setImageViewApprearance(mFoldedPreviousImageView,false,70);
			setImageViewApprearance(mExpandedNextImageView,false,70);
			setImageViewApprearance(mFoldedNextImageView,false,70);
			
			if (value_jsonobject.has("VideoId")){
	            playid = value_jsonobject.getInt("VideoId");
			}
			setCurrentTitle(value_jsonobject.getString("VideoName"));
			
			setRadioImage( value_jsonobject.getInt("parentid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * Reads parentid as the collection and orderid as the episode. The unused VideoId read still
	 * makes a payload without it throw before any state changes. The ids go into the bundle, an
	 * episode broadcast and the application singleton straight away, and the name, counts and
	 * cover are fetched afterwards.
	 */
	private void handleCollectionData(JSONObject value_jsonobject){
		
		try {
			final int collectionId = value_jsonobject.getInt("parentid");
			final int orderId = value_jsonobject.getInt("orderid");
			value_jsonobject.getInt("VideoId");
			playid = collectionId;
			
			mBundle.putString("id", String.valueOf(collectionId));
			mBundle.putString("episodeId", String.valueOf(orderId));
			
			//发送广播
			Intent i = new Intent("episode.changed.event");
			i.putExtra("episodeId", orderId);
			sendBroadcast(i); 
			
			LeXiaoBaoApplication.getInstance().setCollectionId(collectionId);
			LeXiaoBaoApplication.getInstance().setOrderId(orderId);
			
			// Fills the rest of the bundle and sets the cover from the collection details. The
			// bundle is cleared if sumhit or sumcount is missing or a field fails to parse, which
			// leaves launchActivity with nothing to open.
			new AsyncTask<Void, Void, ResponseResult>() {
			    @Override
			    protected void onPostExecute(ResponseResult r) {
					try {
			    	if (Tools.isNotEmpty(r) && r.isSuccess()){
							JSONObject jsonObject = new JSONObject(r.data);
							
							if (Tools.isNotEmpty(jsonObject)){
								String title = jsonObject.getString("name");
								// For example, a name of "A" and orderId 3 produce the title "A
								// 第3集".
								setCurrentTitle(new StringBuilder(String.valueOf(title)).append(" 第").append(orderId).append("集").toString());
								mBundle.putString("name", title);
							
								if (jsonObject.has("sumhit")){
									mBundle.putString("sumhit", jsonObject.getString("sumhit"));
								
									if (jsonObject.has("sumcount")){
										String sumcount = jsonObject.getString("sumcount");
										mBundle.putString("sumcount", sumcount);
										String agemin = jsonObject.getString("agemin");
										String agemax = jsonObject.getString("agemax");
									
										// An empty age bound is stored as "0", so the detail
										// screen always receives both keys.
										if (Tools.isNotEmpty(agemin)){
											mBundle.putString("agemin", agemin);
										}else{
											mBundle.putString("agemin", "0");
										}
										if (Tools.isNotEmpty(agemax)){
											mBundle.putString("agemax", agemax);
										}else{
											mBundle.putString("agemax", "0");
										}
									
										mBundle.putString("ctime", jsonObject.getString("ctime"));
										mBundle.putString("sort", jsonObject.getString("sort"));
										mBundle.putString("content", jsonObject.getString("content"));
										mBundle.putString("pic1", new StringBuilder(String.valueOf(Config.HTTP_DOMAIN)).append(jsonObject.getString("pic1")).toString());
	
										setCoverImage(new StringBuilder(String.valueOf(Config.HTTP_DOMAIN)).append(jsonObject.getString("pic1")).toString(), mFoldedDeviceCoverImageView, mFoldedMusicView);
										setCoverImage(new StringBuilder(String.valueOf(Config.HTTP_DOMAIN)).append(jsonObject.getString("pic1")).toString(), mExpandedDeviceCoverImageView, mExpandedMusicView);
									
									}else{
										mBundle.clear();
									}
								}else{
									mBundle.clear();
								}
							}else{
								mBundle.clear();
							}
					
				}
			}catch (JSONException e) {
			e.printStackTrace();
			mBundle.clear();
		}
			    }

			    @Override
			    protected ResponseResult doInBackground(Void... params) {
			        return HttpUtils.getCollectionDetail(Tools.getSNO(getApplicationContext()), collectionId,"YOUR_APP_KEY");
			    }
			}.execute();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
