/*
 * Shows a floating overlay window that mirrors a remote device's connection, battery and playback
 * state, and lets the user drive playback from it. On creation the service binds to
 * LeSocketManagerService and registers itself as its DeviceStateListener. After that, callbacks
 * such as onConnectionChanged, onPowerChanged and onPlayMedia update the shared fields mSkin,
 * mPlayState, mMediaType and mBundle, and then call switchSkin to redraw. Touches on the window go
 * through dragTray, which moves it, expands or collapses it on a tap, opens a detail screen, or
 * stops the service on a long press. After each release a TrayAnimationTimerTask eases the window
 * toward a screen edge on a 30 ms timer, posting every step to the main thread.
 */
package com.letv.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.letv.domain.LeRadioList;
import com.letv.net.LeSocketManagerService;
import com.letv.parse.JsonSerializer;
import com.letv.util.Config;
import com.letv.util.HttpUtils;
import com.letv.util.LeCacheManager;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.TintableButton;
import com.letv.view.visualizer.FrequencyDistributionBarView;
import com.letv.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DeviceStateListener so the bound socket service can push device events straight into
 * this overlay once onServiceConnected has registered it.
 */
public class DeviceMonitorService extends Service implements
		DeviceStateListener {
	private static final int TRAY_CROP_FRACTION = 12;
	/**
	 * Used as a period in milliseconds, not a rate: snap steps run every 30 ms after a release,
	 * and switchLayout schedules a single step after 30 ms.
	 */
	private static final int ANIMATION_FRAME_RATE = 30;
	private static final int BUTTONS_DIM_Y_DP = 27;
	/**
	 * A press held at least this long, moving less than 3 px on both axes, stops the whole service
	 * when it is released.
	 */
	private static final long PRESSED_TIME_LIMIT = 5000; // Set timing to exit
	private WindowManager mWindowManager;
	private RelativeLayout mRootLayout;
	private WindowManager.LayoutParams mRootLayoutParams;
	/**
	 * Selects the expanded width for snap targets, and decides whether a tap expands the tray or
	 * is tested against the close icon.
	 */
	private boolean mIsTrayOpen = false; // Tray open flag
	/**
	 * Previous pointer position, used to turn each ACTION_MOVE into an incremental delta added to
	 * the window position.
	 */
	private int mPrevDragX, mPrevDragY;
	/**
	 * Position at ACTION_DOWN, used on release to tell a tap from a drag and to detect a long
	 * press.
	 */
	private int mStartDragX, mStartDragY;
	private long mStartPressedTime; // Press timing start time
	/**
	 * Replaced on every release and cancelled on the next ACTION_DOWN, so at most the latest snap
	 * animation moves the window.
	 */
	private Timer mTrayAnimationTimer;
	private TrayAnimationTimerTask mTrayTimerTask;
	/**
	 * Created on the service's main thread; timer steps post here because window layout updates
	 * must run on that thread.
	 */
	private final Handler mAnimationHandler = new Handler();
	private ImageView mFoldBgImageView;
	private ImageView mExpandBgImageView;
	private ImageView mCloseImageView;
	/**
	 * These four sizes are filled once by the global layout listener in onCreate and stay 0 until
	 * the first layout pass.
	 */
	private int mCollapseWidth;
	private int mCollapseHeight;
	private int mExpandWidth;
	private int mExpandHeight;
	private RelativeLayout mCollapseStateLayout;
	private RelativeLayout mExpandStateLayout;
	private TintableButton mPreviousItemImageView;
	private TintableButton mPlayStateItemImageView;
	private TintableButton mNextItemImageView;
	private LinearLayout mPlaybuttonsLinearLayout;
	private LinearLayout mTitleLinearLayout;
	private LinearLayout mOfflineLinearLayout;
	private TextView mTitleView;
	private Runnable mRunnable;
	/**
	 * Current rendering state read by switchSkin; the listener callbacks change it before each
	 * redraw.
	 */
	private Skin mSkin = Skin.Offline;
	private PlayState mPlayState = PlayState.Offline;
	private MediaType mMediaType = MediaType.None;
	/**
	 * Extras passed to the detail screen opened from the expanded tray; filled by the radio and
	 * collection handlers and cleared by every non-Playing play event.
	 */
	private Bundle mBundle = new Bundle();
	private TextView mIndicatorTextView;
	/**
	 * At most six radio entries, each a map keyed by "id", "name", "pic2" and similar; it is
	 * searched by getHashMapByVideoId.
	 */
	private ArrayList<HashMap<String, Object>> mHashMapList;
	private FrequencyDistributionBarView mFakeFdBView;
	/**
	 * The previous and next buttons step this value and wrap it within 0..2.
	 */
	private int mCurrentSkin = 1;// 1 Normal status 0 Low-power state 2 offline
	private final int NORMAL_FONT_COLOR = Color.argb(0xFF, 0x48, 0xC4, 0xC6);
	private final int LOWER_POWER_FONT_COLOR = Color
			.argb(0xFF, 0xFF, 0x5E, 0x42);
	LeSocketManagerService mSocketService;
	private LeRadioList mLeRadioList;
	/**
	 * When false, plain VISIBLE/GONE requests from onStartCommand are ignored; only the codes 403
	 * and 404 change it.
	 */
	private boolean mFloatWindowEnable = true;
	/**
	 * Subtracted in the bottom-edge snap so the tray rests above the status bar height rather than
	 * at the raw display bottom.
	 */
	private int mStatusHeight = 0;
	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		// Runs on the main thread once the bind succeeds.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mSocketService stays null until this callback runs, which is why every use of it is
			// null-checked.
			LeSocketManagerService.MyBinder binder = (LeSocketManagerService.MyBinder) service;
			mSocketService = binder.getService();
			if (mSocketService != null) {
				mSocketService.setDeviceStateListener(DeviceMonitorService.this);
			}
		}
	};

	public DeviceMonitorService() {
	}

	/**
	 * Returns null, so clients can't bind to this service; it only runs through start commands.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void bindService() {
		Intent intent = new Intent(this, LeSocketManagerService.class);
		bindService(intent, conn, Service.BIND_AUTO_CREATE);
	}

	private void unBind() {
		unbindService(conn);
	}

	/**
	 * Looks up the platform "status_bar_height" dimension by name; if the identifier isn't found
	 * it returns 0 and the snap math uses no offset.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onCreate() {
		// Computed before the window exists because the snap destinations in
		// TrayAnimationTimerTask subtract it.
		mStatusHeight = getStatusBarHeight();
		// Bound first; device callbacks can only arrive after onServiceConnected, so every view
		// below is ready by then.
		bindService();
		skinArray = new Skin[] {Skin.LowBattery, Skin.Normal, Skin.Offline };
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mRootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.device_state_layout, null);
		mFakeFdBView = (FrequencyDistributionBarView) mRootLayout
				.findViewById(R.id.fake_fdbview);
		mFoldBgImageView = (ImageView) mRootLayout
				.findViewById(R.id.fold_bg_imageview);
		mExpandBgImageView = (ImageView) mRootLayout
				.findViewById(R.id.expand_bg_imageview);
		mCollapseStateLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.collapse_device_state_relativelayout);
		mExpandStateLayout = (RelativeLayout) mRootLayout
				.findViewById(R.id.expand_device_state_relativelayout);
		mIndicatorTextView = (TextView) mRootLayout
				.findViewById(R.id.indicator_textview);
		mPlaybuttonsLinearLayout = (LinearLayout) mRootLayout
				.findViewById(R.id.play_buttons_layout);
		mTitleLinearLayout = (LinearLayout) mRootLayout
				.findViewById(R.id.title_layout);
		mOfflineLinearLayout = (LinearLayout) mRootLayout
				.findViewById(R.id.offline_layout);
		
		// Measures both layouts after the first layout pass. The expanded layout has to be visible
		// while it is measured, because a GONE view has zero size, so it is hidden only after its
		// size has been read.
		mCollapseStateLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mCollapseWidth = mCollapseStateLayout.getWidth();
				mCollapseHeight = mCollapseStateLayout.getHeight();
				mCollapseStateLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				mExpandWidth = mExpandStateLayout.getWidth();
				mExpandHeight = mExpandStateLayout.getHeight();
				mExpandStateLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				mExpandStateLayout.setVisibility(View.GONE);
			}
		});
		mTitleView = (TextView) mRootLayout.findViewById(R.id.current_title);
		mPreviousItemImageView = (TintableButton) mRootLayout
				.findViewById(R.id.previous_item_imageview);
		mPreviousItemImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentSkin--;
				if (mCurrentSkin < 0) {
					mCurrentSkin = 2;
				}
				if (mSocketService != null) {
					mSocketService.playPrev();
				}
			}
		});
		mPlayStateItemImageView = (TintableButton) mRootLayout
				.findViewById(R.id.play_state_imageview);
		mPlayStateItemImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between resume and pause; in any other state, such as NoResource or
				// Offline, the tap does nothing.
				if (mPlayState.equals(PlayState.Pause)) {
					if (mSocketService != null) {
						mSocketService.playResume();
					}
				} else if (mPlayState.equals(PlayState.Playing)) {
					if (mSocketService != null) {
						mSocketService.playPause();
					}
				}
			}
		});
		mNextItemImageView = (TintableButton) mRootLayout
				.findViewById(R.id.next_item_imageview);
		mNextItemImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentSkin++;
				if (mCurrentSkin > 2) {
					mCurrentSkin = 0;
				}
				if (mSocketService != null) {
					mSocketService.playNext();
				}
			}
		});
		mCloseImageView = (ImageView) mRootLayout
				.findViewById(R.id.device_close_imageview);

		mRootLayout.setOnTouchListener(new TrayTouchListener());
		// TYPE_PHONE puts the tray above other apps. NOT_FOCUSABLE leaves key input to the app
		// underneath, and NO_LIMITS lets the window be dragged partly off screen.
		mRootLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// With LEFT|TOP gravity, x and y are offsets from the top-left corner, which the drag
		// deltas and snap destinations assume.
		mRootLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWindowManager.addView(mRootLayout, mRootLayoutParams);
		// Places the tray on the left edge, centred vertically: for a 1920 px tall screen and a
		// 200 px tall tray, y = (1920 - 200) / 2 = 860.
		mRunnable = new Runnable() {
			
			@Override
			public void run() {
				mRootLayoutParams.x = 0;
				mRootLayoutParams.y = (getApplicationContext()
						.getResources().getDisplayMetrics().heightPixels - mRootLayout.getHeight()) / 2;
				// A non-null window token means the view is attached, so updateViewLayout won't
				// throw for an unknown view.
				if (mRootLayout.getWindowToken() != null) {
					mWindowManager.updateViewLayout(mRootLayout,
							mRootLayoutParams);
					switchSkin(mSkin);
				}
			}
		};
		// Posted with a short delay so it runs after the add request, when the root layout may
		// already report its height.
		mRootLayout.postDelayed(mRunnable, 30);
	}

	/**
	 * Records the target skin and swaps the backgrounds. In Normal and LowBattery the play state
	 * chooses between the spectrum bars and the indicator text, while Offline hides the controls
	 * whatever the play state.
	 */
	private void switchSkin(Skin targetSkin) {
		mSkin = targetSkin;
		switch (targetSkin) {
		case Normal:
			mFoldBgImageView.setImageResource(R.drawable.device_state_normal);
			mFoldBgImageView
					.setBackgroundResource(R.drawable.device_state_normal_bg);
			mExpandBgImageView
					.setBackgroundResource(R.drawable.device_state_expand_normal_bg);
			mCloseImageView
					.setImageResource(R.drawable.device_state_close_normal);
			mPlaybuttonsLinearLayout.setVisibility(View.VISIBLE);
			mTitleLinearLayout.setVisibility(View.VISIBLE);
			mOfflineLinearLayout.setVisibility(View.GONE);
			// Playing shows the moving bars and a pause icon; Pause shows a pause drawable with no
			// text and a play icon.
			if (mPlayState.equals(PlayState.Playing)) {
				mFakeFdBView.setVisibility(View.VISIBLE);
				mFakeFdBView.switchToNormalColor();
				mIndicatorTextView.setVisibility(View.GONE);
				mPlayStateItemImageView
						.setImageResource(R.drawable.pause_state);
			} else if (mPlayState.equals(PlayState.Pause)) {
				mFakeFdBView.setVisibility(View.GONE);
				mIndicatorTextView.setVisibility(View.VISIBLE);
				mIndicatorTextView
						.setBackgroundResource(R.drawable.device_pause_normal_drawable);
				mIndicatorTextView.setText("");
				mPlayStateItemImageView.setImageResource(R.drawable.play_state);
			} else if (mPlayState.equals(PlayState.NoResource)
					|| mPlayState.equals(PlayState.Stop)) {
				mFakeFdBView.setVisibility(View.GONE);
				mIndicatorTextView.setVisibility(View.VISIBLE);
				mIndicatorTextView.setBackgroundResource(0);
				mIndicatorTextView.setTextColor(NORMAL_FONT_COLOR);
			}
			break;
		case LowBattery:
			mFoldBgImageView
					.setImageResource(R.drawable.device_state_lowpower);
			mFoldBgImageView
					.setBackgroundResource(R.drawable.device_state_lowbattery_bg);
			mExpandBgImageView
					.setBackgroundResource(R.drawable.device_state_expand_lowbattery_bg);
			mCloseImageView
					.setImageResource(R.drawable.device_state_close_lowpower);
			mPlaybuttonsLinearLayout.setVisibility(View.VISIBLE);
			mTitleLinearLayout.setVisibility(View.VISIBLE);
			mOfflineLinearLayout.setVisibility(View.GONE);
			if (mPlayState.equals(PlayState.Playing)) {
				mFakeFdBView.setVisibility(View.VISIBLE);
				mFakeFdBView.switchToLowerPowerColor();
				mIndicatorTextView.setVisibility(View.GONE);
				mPlayStateItemImageView
						.setImageResource(R.drawable.pause_state);
			} else if (mPlayState.equals(PlayState.Pause)) {
				mFakeFdBView.setVisibility(View.GONE);
				mIndicatorTextView.setVisibility(View.VISIBLE);
				mIndicatorTextView
						.setBackgroundResource(R.drawable.device_pause_low_power_drawable);
				mIndicatorTextView.setText("");
				mPlayStateItemImageView.setImageResource(R.drawable.play_state);
			} else if (mPlayState.equals(PlayState.NoResource)
					|| mPlayState.equals(PlayState.Stop)) {
				mFakeFdBView.setVisibility(View.GONE);
				mIndicatorTextView.setVisibility(View.VISIBLE);
				mIndicatorTextView.setBackgroundResource(0);
				mIndicatorTextView.setTextColor(LOWER_POWER_FONT_COLOR);
			}
			break;
		// Offline clears the indicator text, so a battery percentage shown earlier disappears
		// until the next power report.
		case Offline:
			mFoldBgImageView.setImageResource(R.drawable.device_state_offline);
			mFoldBgImageView.setBackgroundResource(R.drawable.device_state_offline_bg);
			mExpandBgImageView.setBackgroundResource(R.drawable.device_state_expand_offline_bg);
			mCloseImageView.setImageResource(R.drawable.device_state_close_offline);
			mFakeFdBView.setVisibility(View.GONE);
			mIndicatorTextView.setVisibility(View.VISIBLE);
			mIndicatorTextView.setText("");
			mIndicatorTextView.setBackgroundResource(R.drawable.offline_drawable);
			mPlaybuttonsLinearLayout.setVisibility(View.GONE);
			mTitleLinearLayout.setVisibility(View.GONE);
			mOfflineLinearLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Returns START_STICKY, so the system may restart the service with a null intent, which the
	 * null check covers.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// The extra key is read with this exact spelling, and senders must match it; a missing
			// extra gives -1, which matches no case.
			int root_visibility = intent.getIntExtra("root_visiblity", -1);
			switch (root_visibility) {
			case View.VISIBLE:
				if (mFloatWindowEnable) {
					mRootLayout.setVisibility(View.VISIBLE);
				}
				break;
			case View.GONE:
				if (mFloatWindowEnable) {
					mRootLayout.setVisibility(View.GONE);
				}
				break;
			// 403 enables the floating window and shows it at once; 404 disables it and hides it,
			// overriding any later plain VISIBLE request.
			case 403:
				mFloatWindowEnable = true;
				mRootLayout.setVisibility(View.VISIBLE);
				break;
			case 404:
				mFloatWindowEnable = false;
				mRootLayout.setVisibility(View.GONE);
				break;
			}
			// Handled after the visibility extra, so one intent can change visibility and also
			// stop the service.
			boolean shouldStopService = intent.getBooleanExtra("stop_service", false);
			if (shouldStopService) {
				stopSelf();
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The listener is removed before unbinding so the socket service stops calling into this
		// destroyed instance.
		if (mSocketService != null) {
			mSocketService.removeDeviceStateListener(this);
		}
		unBind();
		// The overlay view belongs to the window manager, not to an activity, so it has to be
		// removed here or it stays on screen.
		if (mRootLayout != null) {
			mWindowManager.removeView(mRootLayout);
		}
	}

	/**
	 * x and y are raw screen coordinates, because view-relative ones would shift as the window
	 * itself moves.
	 */
	private void dragTray(int action, int x, int y) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stops any snap still in progress so it doesn't fight the finger.
			if (mTrayTimerTask != null) {
				mTrayTimerTask.cancel();
				mTrayAnimationTimer.cancel();
			}
			mStartDragX = x;
			mStartDragY = y;
			mPrevDragX = x;
			mPrevDragY = y;
			mStartPressedTime = System.currentTimeMillis(); // Start timing to record the press
			mZooming = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mZooming = false;
			// Only horizontal displacement is checked: a release at the same raw x as the press
			// counts as a tap, whatever the vertical movement.
			if (!mIsTrayOpen && (x - mStartDragX) == 0) {// Click the expand
				// Only expand when the device version matches
				if (SplashActivity.isDeviceVersionMatch) {
					mIsTrayOpen = true;
					switchLayout(mIsTrayOpen);
				}else {
					// The break skips the long-press check and the snap animation for this
					// release.
					showUpdateAltert();
					break;
				}
			} else if (mIsTrayOpen && (x - mStartDragX) == 0) {
				// In the open state a tap on the close icon collapses the tray, and a tap anywhere
				// outside the play buttons opens the detail screen for the current media.
				if (isPointInsideView(mCloseImageView, x, y)) {
					mIsTrayOpen = false;
					switchLayout(mIsTrayOpen);
				} else {
					if (!isPointInsideView(mPlaybuttonsLinearLayout, x, y)) {
						launchActivity(mMediaType, mBundle);
					}
				}
			}
			// When long-pressed view
			float smallDeltaX = x - mStartDragX;
			float smallDeltaY = y - mStartDragY;
			// For example, a press released 6000 ms later, 2 px from where it started, stops the
			// service; 4 px of movement or 4999 ms keeps it running.
			if (Math.abs(smallDeltaX) < 3 && Math.abs(smallDeltaY) < 3
					&& (System.currentTimeMillis() - mStartPressedTime) >= PRESSED_TIME_LIMIT) {
				stopSelf();
			}
			// The new task takes its destination from the position at release, so it snaps to
			// whichever edge the drag ended near.
			mTrayTimerTask = new TrayAnimationTimerTask();
			mTrayAnimationTimer = new Timer();
			mTrayAnimationTimer.schedule(mTrayTimerTask, 0,
					ANIMATION_FRAME_RATE);
			break;
		case MotionEvent.ACTION_MOVE:
			// Adds the movement since the previous event to the window position; the float deltas
			// are narrowed back to int by the compound assignment.
			float deltaX = x - mPrevDragX;
			float deltaY = y - mPrevDragY;
			mRootLayoutParams.x += deltaX;
			mRootLayoutParams.y += deltaY;
			mPrevDragX = x;
			mPrevDragY = y;
			animateButtons();
			mWindowManager.updateViewLayout(mRootLayout, mRootLayoutParams);
			mZooming = true;
			magnifierBackground();
			break;
		}
	}

	/**
	 * The dialog is built on the application context, which has no activity window, so it is given
	 * the system-alert window type before it is shown.
	 */
	private void showUpdateAltert() {
		CustomDialog.Builder cdb = new CustomDialog.Builder(getApplicationContext())
										.setTitle("升级提示")
										.setMessage("请更新您的乐小宝设备以使用此项功能")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
		CustomDialog cd = cdb.create();
		cd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		cd.show();
	}

	/**
	 * Chooses a screen from the media type. Image produces no intent and opens nothing, while None
	 * and any unlisted type open the device property screen. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the service starts the activity from outside any activity.
	 */
	private void launchActivity(MediaType mt, Bundle data) {
		Intent toActivityIntent = null;
		switch (mt){
		case Collection:
			toActivityIntent = new Intent(this, StoryDetailActivity.class);
			toActivityIntent.putExtras(data);
			toActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(toActivityIntent);
			break;
		case Radio:
			toActivityIntent = new Intent(this, RadioDetailActivity.class);
			break;
		case Narrative:
			toActivityIntent = new Intent(this, StoryDubPlayActivity.class);
			break;
		case StoryBook:
			toActivityIntent = new Intent(this, StoryBookActivity.class);
			break;
		case Image:
			break;
		case Video:
			toActivityIntent = new Intent(this, VideoRecordActivity.class);
			break;
		default:
			toActivityIntent = new Intent(this,DevicePropertyActivity.class);
			break;
		}
		// The other screens open here, with what the bundle holds, as the Collection one does above.
		if (toActivityIntent != null && mt != MediaType.Collection) {
			toActivityIntent.putExtras(data);
			toActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(toActivityIntent);
		}
	}

	/**
	 * Builds the view's rectangle in screen coordinates and tests the raw point against it.
	 * Rect.contains excludes the right and bottom edges: for a view at (100, 50) of size 40x40,
	 * (139, 89) is inside and (140, 89) is not.
	 */
	public boolean isPointInsideView(View view, int rawX, int rawY) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		Rect rect = new Rect(left, top, left + view.getWidth(), top
				+ view.getHeight());
		return rect.contains(rawX, rawY);
	}

	private void magnifierBackground() {
	}

	/**
	 * Switch the state of the layout
	 */
	private void switchLayout(boolean isTrayOpen) {
		// Opening fades the expanded layout in over 300 ms while scaling its width from 0 to 1
		// around its left edge; closing runs the same in reverse.
		AnimationSet animations = new AnimationSet(true);
		animations.setFillAfter(true);
		Animation animationAlpha = new AlphaAnimation(0.0f, 1.0f);
		animationAlpha.setDuration(300);
		animations.addAnimation(animationAlpha);
		Animation animationScale = new ScaleAnimation(0, 1, 1, 1);
		animationScale.setDuration(300);
		animations.addAnimation(animationScale);
		AnimationSet reverseAnimations = new AnimationSet(true);
		reverseAnimations.setFillAfter(true);
		Animation reverseAnimationAlpha = new AlphaAnimation(1.0f, 0.0f);
		reverseAnimationAlpha.setDuration(300);
		reverseAnimations.addAnimation(reverseAnimationAlpha);
		Animation reverseanimationScale = new ScaleAnimation(1, 0, 1, 1);
		reverseanimationScale.setDuration(300);
		reverseAnimations.addAnimation(reverseanimationScale);

		if (isTrayOpen) {
			mExpandStateLayout.startAnimation(animations);
			animations.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The collapsed view is swapped out as the opening animation starts, but
					// swapped back only after the closing animation ends, so the tray is never
					// blank.
					mExpandStateLayout.setVisibility(View.VISIBLE);
					mCollapseStateLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animations.setAnimationListener(null);
				}
			});
		} else {
			mExpandStateLayout.startAnimation(reverseAnimations);
			reverseAnimations.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mCollapseStateLayout.setVisibility(View.VISIBLE);
					mExpandStateLayout.setVisibility(View.GONE);
					reverseAnimations.setAnimationListener(null);
				}
			});
		}
		// A single step is scheduled, with no period; it re-clamps x using the new open state, so
		// an expanded tray near the right edge moves toward a position where it fits.
		mTrayTimerTask = new TrayAnimationTimerTask();
		mTrayAnimationTimer = new Timer();
		mTrayAnimationTimer.schedule(mTrayTimerTask, ANIMATION_FRAME_RATE);
	}

	private void animateButtons() {
		
	}

	/**
	 * Connecting resets to the Normal skin with no resource, a placeholder title and dimmed
	 * buttons. Disconnecting shows Offline, and either way the media type is cleared.
	 */
	@Override
	public void onConnectionChanged(boolean connect) {
		if (connect) {
			mSkin = Skin.Normal;
			mPlayState = PlayState.NoResource;
			setCurrentTitle("当前暂无播放");
			// Alpha 70 out of 255 makes the buttons look disabled, and setEnabled(false) makes
			// them ignore clicks.
			setImageViewApprearance(mPreviousItemImageView, false, 70);
			setImageViewApprearance(mNextItemImageView, false, 70);
			setImageViewApprearance(mPlayStateItemImageView, false, 70);
		} else {
			mSkin = Skin.Offline;
			mPlayState = PlayState.Offline;
		}
		mMediaType = MediaType.None;
		switchSkin(mSkin);
	}

	/**
	 * Levels of 15 and below give the low-battery skin: 15 gives LowBattery, 16 gives Normal.
	 * Every report replaces mSkin, including an Offline skin.
	 */
	@Override
	public void onPowerChanged(int power) {
		if (power <= 15) {
			mSkin = Skin.LowBattery;
		} else {
			mSkin = Skin.Normal;
		}
		// Clears the pause or offline drawable so that the percentage text can show; in Pause or
		// Offline switchSkin then clears the text again.
		mIndicatorTextView.setBackgroundResource(0);
		mIndicatorTextView.setText(String.valueOf(power) + "%");
		switchSkin(mSkin);
	}

	/**
	 * Only status 1 is handled. It shows a dialog that can't be dismissed by back or an outside
	 * touch, and confirming asks the socket service to upgrade.
	 */
	@Override
	public void onUpgrade(int updatingStatus) {
		switch (updatingStatus) {
		case 1:
			CustomDialog cd = new CustomDialog.Builder(getApplicationContext())
					.setTitle("升级提示")
					.setMessage("点击确定升级乐小宝设备")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mSocketService != null) {
										mSocketService.requestUpgrade();
									}
									dialog.dismiss();
								}
							}).create();
			
			cd.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			cd.setCancelable(false);
			cd.setCanceledOnTouchOutside(false);
			cd.show();
			break;
		default:
			break;
		}
	}// end onUpgrade

	/**
	 * mutate() gives this button its own drawable state, so the alpha change doesn't reach other
	 * views sharing the same resource.
	 */
	private void setImageViewApprearance(ImageView target, boolean clickable,
			int alphaValue) {
		target.setEnabled(clickable);
		target.setClickable(clickable);
		target.getDrawable().mutate().setAlpha(alphaValue);
	}

	/**
	 * Restores full opacity (255) and click handling after setImageViewApprearance.
	 */
	private void resetImageView(ImageView target) {
		target.setEnabled(true);
		target.setClickable(true);
		target.getDrawable().mutate().setAlpha(255);
	}

	/**
	 * Returns true for down, move, up and cancel, because claiming ACTION_DOWN is what makes the
	 * later move and up events arrive.
	 */
	private class TrayTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isActionAccept = false;
			int action = event.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragTray(action, (int) event.getRawX(), (int) event.getRawY());
				isActionAccept = true;
				break;
			}
			return isActionAccept;
		}
	}

	/**
	 * The destination is fixed in the constructor from the window position at that moment; each
	 * run step then closes part of the remaining gap.
	 */
	private class TrayAnimationTimerTask extends TimerTask {
		int mDestX;
		int mDestY;

		public TrayAnimationTimerTask() {
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			Display display = ((WindowManager) DeviceMonitorService.this
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int displayHeight = display.getHeight();

			// Top band: on a 1080x1920 screen a y below 240 snaps to y = 0, keeping x but clamping
			// it to 0..(1080 - tray width).
			if (mRootLayoutParams.y < screenHeight / 8) {// Pulled to the top
				mDestX = mRootLayoutParams.x;
				mDestX = mDestX < 0 ? 0 : mDestX;
				if (mIsTrayOpen) {
					mDestX = (mDestX > screenWidth - mExpandWidth) ? (screenWidth - mExpandWidth) : mDestX;
				} else {
					mDestX = (mDestX > screenWidth
							- mCollapseStateLayout.getWidth()) ? (screenWidth - mCollapseStateLayout
							.getWidth()) : mDestX;
				}
				mDestY = 0;
			} else if (mRootLayoutParams.y > screenHeight * 7 / 8
					- mStatusHeight) {// Pulled to the bottom
				mDestX = mRootLayoutParams.x;
				mDestX = mDestX < 0 ? 0 : mDestX;
				if (mIsTrayOpen) {
					mDestX = mDestX > screenWidth - mExpandWidth ? (screenWidth - mExpandWidth) : mDestX;
				} else {
					mDestX = (mDestX > screenWidth
							- mCollapseStateLayout.getWidth()) ? (screenWidth - mCollapseStateLayout
							.getWidth()) : mDestX;
				}
				// The collapsed height is used even when the tray is open, while x still uses the
				// expanded width.
				mDestY = displayHeight - mCollapseStateLayout.getHeight() - mStatusHeight;
			} else {
				// Middle band: y is kept and x jumps to the nearer side, judged by the window's
				// left edge against half the screen width.
				if (mRootLayoutParams.x > screenWidth / 2) {
					if (mIsTrayOpen) {
						mDestX = screenWidth - mExpandWidth;
					} else {
						mDestX = screenWidth - mCollapseStateLayout.getWidth();
					}
				} else {
					mDestX = 0;
				}
				mDestY = mRootLayoutParams.y;
			}
		}

		@Override
		public void run() {
			// TimerTask.run executes on the timer's own thread, so the step is posted to the
			// main-thread handler.
			mAnimationHandler.post(new Runnable() {
				@Override
				public void run() {
					// Each step keeps two thirds of the remaining distance. Going from x = 300
					// toward 0: 200, 133, 88, 58, 38, 25, 16, 10, 6, 4, 2, 1. Integer division
					// truncates toward zero, so it converges from either side.
					mRootLayoutParams.x = (2 * (mRootLayoutParams.x - mDestX))
							/ 3 + mDestX;
					mRootLayoutParams.y = (2 * (mRootLayoutParams.y - mDestY))
							/ 3 + mDestY;
					mWindowManager.updateViewLayout(mRootLayout,
							mRootLayoutParams);
					animateButtons();
					// Once both axes are within 2 px, the window is set exactly on the destination
					// and both the task and its timer are cancelled, ending the animation.
					if (Math.abs(mRootLayoutParams.x - mDestX) < 2
							&& Math.abs(mRootLayoutParams.y - mDestY) < 2) {
						mRootLayoutParams.x = mDestX;
						mRootLayoutParams.y = mDestY;
						mWindowManager.updateViewLayout(mRootLayout,
								mRootLayoutParams);
						TrayAnimationTimerTask.this.cancel();
						mTrayAnimationTimer.cancel();
					}
				}
			});

		}
	}

	@Override
	public void onCheckDeviceVersion(String version) {}

	/**
	 * Logs the user out locally: clears the cached data, broadcasts the logout action, resets the
	 * SplashActivity flags, and deletes two search-record files. It then shows a dialog that can't
	 * be cancelled, whose button opens HomeActivity in a new task, and stops the service.
	 */
	@Override
	public void onRemoteLogin() {
		((LeXiaoBaoApplication) getApplication()).forgetUser();
		LeCacheManager.getInstance().deleteAll(this);
		Intent logoutIntent = new Intent("com.letv.activity.logout");
		sendBroadcast(logoutIntent);
		SplashActivity.isLogin = false;
		SplashActivity.isDeviceActivated = false;
		SplashActivity.isDeviceBinded = false;
		SplashActivity.isBabyInfoFilled = false;
		SplashActivity.isReady = false;
		File file = getFilesDir();
		File tellStoryChachefile = new File(file, "tell_story_search_records.txt");
		tellStoryChachefile.delete();
		File pushStoryChachefile = new File(file, "push_story_search_records.txt");
		pushStoryChachefile.delete();
		CustomDialog.Builder cdb = new CustomDialog.Builder(getApplicationContext())
										.setTitle("下线通知").setMessage("您的帐号已经在其它手机登录！如非本人操作，则密码可能已经泄露，建议修改密码后再重新登录。")
										.setPositiveButton("确定",new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,int which) {
												Intent toActivityIntent = new Intent(DeviceMonitorService.this, HomeActivity.class);
												toActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(toActivityIntent);
												dialog.dismiss();
											}
										});
		CustomDialog cd = cdb.create();
		cd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		cd.setCancelable(false);
		cd.setCanceledOnTouchOutside(false);
		cd.show();
		stopSelf();
	}

	@Override
	public void onPlayPause() {

	}

	/**
	 * Sends the state as its ordinal, so receivers decode it by PlayState order; reordering the
	 * enum changes what they read.
	 */
	private void sendBroadcastToActivity(String action, PlayState state) {
		Intent intent = new Intent(action);
		intent.putExtra("PlayState", state.ordinal());
		sendBroadcast(intent);
	}

	/**
	 * Updates the play state, media type and button enablement, redraws through switchSkin, and
	 * then dispatches on the incoming type. The incoming type is used because mMediaType may just
	 * have been reset to None.
	 */
	@Override
	public void onPlayMedia(PlayState state, MediaType type, JSONObject data) {
		if (!state.equals(PlayState.Playing)) {
			// Any state other than Playing drops the detail extras; the Collection branch below
			// refills them for Pause.
			mBundle.clear();
		}
		mPlayState = state;
		mMediaType = type;
		if (state.equals(PlayState.Offline)) {
			mSkin = Skin.Offline;
			mMediaType = MediaType.None;
			setImageViewApprearance(mPreviousItemImageView, false, 70);
			setImageViewApprearance(mNextItemImageView, false, 70);
			setImageViewApprearance(mPlayStateItemImageView, false, 70);
		} else if (state.equals(PlayState.NoResource)
				|| state.equals(PlayState.Stop)) {
			mMediaType = MediaType.None;
			setCurrentTitle("当前暂无播放");
			setImageViewApprearance(mPreviousItemImageView, false, 70);
			setImageViewApprearance(mNextItemImageView, false, 70);
			setImageViewApprearance(mPlayStateItemImageView, false, 70);
		} else if (PlayState.Pause.equals(state)
				|| PlayState.Playing.equals(state)) {
			// Pause and Playing re-enable all three buttons, undoing dimming left by earlier
			// events or failed skips.
			resetImageView(mPreviousItemImageView);
			resetImageView(mNextItemImageView);
			resetImageView(mPlayStateItemImageView);
		}
		switchSkin(mSkin);
		switch(type) {
		case Collection:
			// Collection details are fetched for both Playing and Pause, while the Radio branch
			// only fills its details on Playing.
			sendBroadcastToActivity("state.changed.event", state);
			if (PlayState.Playing.equals(state) || PlayState.Pause.equals(state)) {
				// If the current playback is switched to the playback status
				handleCollectionData(data);
			}
			break;
		case Radio:
			sendBroadcastToActivity("radio.state.changed.event", state);
			if (PlayState.Playing.equals(state)) {
				handleRadioData(data);
			}
			break;
		case NoType:
			handleNoTypeData(data);
			break;
		case OtherType:
			handleOtherTypeData(data);
			break;
		}
	}

	/**
	 * Only previous and next are dimmed here, so play/pause stays usable for this type.
	 */
	private void handleOtherTypeData(JSONObject data) {
		if (data.has("VideoName")) {
			try {
				setCurrentTitle(data.getString("VideoName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setImageViewApprearance(mPreviousItemImageView, false, 70);
		setImageViewApprearance(mNextItemImageView, false, 70);
	}

	private void handleNoTypeData(JSONObject data) {
		try {
			if (data.has("VideoName")) {
				String title = data.getString("VideoName");
				setCurrentTitle(title);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares ids as strings, so an Integer or String id in the map matches the same number; a
	 * null id becomes "null" and never matches. It returns null for a null or empty list or when
	 * nothing matches.
	 */
	private HashMap<String, Object> getHashMapByVideoId(int vid) {
		if (mHashMapList != null && mHashMapList.size() != 0) {
			for (HashMap<String, Object> h : mHashMapList) {
				String id = h.get("id") + "";
				if (id.equals(vid + "")) {
					return h;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the request off the main thread and builds the list in onPostExecute on the main
	 * thread. A successful, non-empty response replaces mHashMapList with at most six entries.
	 */
	private void getBabyRadioList() {
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPostExecute(ResponseResult result) {
				if (result.isSuccess() && Tools.isNotEmpty(result.data)) {
					mLeRadioList = JsonSerializer.getInstance().deserialize(
							result.data, LeRadioList.class);
					if (mLeRadioList != null && !mLeRadioList.getData().isEmpty()) {
						mHashMapList = new ArrayList<HashMap<String, Object>>();
						int lengh = mLeRadioList.getTotal();
						if (lengh > 6)
							lengh = 6;
						for (int i = 0; i < lengh; i++) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("author",
									mLeRadioList.getData().get(i).getAuthor() + "");
							item.put("name", mLeRadioList.getData().get(i).getName());
							item.put("pic1", Config.HTTP_DOMAIN
									+ mLeRadioList.getData().get(i).getPic1());
							item.put("pic2", Config.HTTP_DOMAIN
									+ mLeRadioList.getData().get(i).getPic2());
							item.put("id", mLeRadioList.getData().get(i).getId());
							item.put("content", mLeRadioList.getData().get(i)
									.getContent());
							item.put("sumcount", mLeRadioList.getData().get(i)
									.getSumcount());
							item.put("sumhit", mLeRadioList.getData().get(i)
									.getSumhit());
							item.put("sumzan", mLeRadioList.getData().get(i)
									.getSumzan());
							item.put("type", mLeRadioList.getData().get(i)
									.getType());
							mHashMapList.add(item);
						}
					}
				}
			}

			@Override
			protected ResponseResult doInBackground(Void... params) {
				return HttpUtils.getBabyRadioList(Tools.getSNO(getApplicationContext()),
						"YOUR_ACCESS_TOKEN", -1, -1, false);
			}

		}.execute();
	}

	/**
	 * VideoName and VideoId are required: a missing key throws, is caught, and leaves the bundle
	 * without the radio details. The "tittle" key is written with this spelling, and readers must
	 * use the same key.
	 */
	private void handleRadioData(JSONObject data) {
		try {
			setImageViewApprearance(mPreviousItemImageView, false, 70);
			setImageViewApprearance(mNextItemImageView, false, 70);
			String title = data.getString("VideoName");
			setCurrentTitle(title);
			int id = data.getInt("VideoId");
			HashMap<String, Object> hashMap = getHashMapByVideoId(id);
			if (hashMap != null) {
				mBundle.putString("tittle", hashMap.get("name").toString());
				if (hashMap.containsKey("pic2")) {
					mBundle.putString("pic2", hashMap.get("pic2").toString());
				}
				if (hashMap.containsKey("id")) {
					mBundle.putString("id", hashMap.get("id") + "");
				}
				if (hashMap.containsKey("content")) {
					mBundle.putString("content", hashMap.get("content") + "");
				}
				if (hashMap.containsKey("sumcount")) {
					mBundle.putString("sumcount", hashMap.get("sumcount") + "");
				}
				if (hashMap.containsKey("author")) {
					mBundle.putString("author",
							hashMap.get("author") == null ? "" : hashMap
									.get("author").toString());
				}
				if (hashMap.containsKey("type")) {
					mBundle.putString("type",
							hashMap.get("type") == null ? "" : hashMap
									.get("type").toString());
				}
				if (hashMap.containsKey("sumhit")) {
					mBundle.putString("sumhit", hashMap.get("sumhit").toString());
				}
				if (hashMap.containsKey("sumzan")) {
					mBundle.putString("sumzan", hashMap.get("sumzan").toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty or null titles are ignored, so the previous title stays on screen.
	 */
	private void setCurrentTitle(String title) {
		if (Tools.isNotEmpty(title)) {
			mTitleView.setText(title);
		}
	}

	/**
	 * Reading VideoId only checks that it is present: if it or parentid or orderid is missing, the
	 * exception comes before any bundle or application state is written.
	 */
	private void handleCollectionData(final JSONObject data) {
		try {
			final int collectionId = data.getInt("parentid");
			final int orderId = data.getInt("orderid");
			data.getInt("VideoId");

			mBundle.putString("id", String.valueOf(collectionId));
			mBundle.putString("episodeId", String.valueOf(orderId));
			LeXiaoBaoApplication.getInstance().setCollectionId(collectionId);
			LeXiaoBaoApplication.getInstance().setOrderId(orderId);

			// Fetches the collection detail off the main thread. On success the title becomes
			// "name-VideoName" and the collection fields are copied into mBundle; a missing key
			// stops the copying at that field.
			new AsyncTask<Void, Void, ResponseResult>() {

				@Override
				protected void onPostExecute(ResponseResult result) {
					if (result != null) {
						if (result.isSuccess()) {
							try {
								JSONObject jsonObject = new JSONObject(
										result.data);
								if (Tools.isNotEmpty(jsonObject)) {
									String title = jsonObject.getString("name");
									String videoName = data
											.getString("VideoName");
									setCurrentTitle(title + "-" + videoName);
									mBundle.putString("name", title);
									mBundle.putString("sumhit",
											jsonObject.getString("sumhit"));
									mBundle.putString("sumcount",
											jsonObject.getString("sumcount"));
									mBundle.putString("agemin",
											jsonObject.getString("agemin"));
									mBundle.putString("agemax",
											jsonObject.getString("agemax"));
									mBundle.putString("ctime",
											jsonObject.getString("ctime"));
									mBundle.putString("sort",
											jsonObject.getString("sort"));
									mBundle.putString("content",
											jsonObject.getString("content"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				protected ResponseResult doInBackground(Void... params) {
					return HttpUtils.getCollectionDetail(
							Tools.getSNO(getApplicationContext()),
							collectionId, "YOUR_ACCESS_TOKEN");
				}
			}.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceivedVoiceMessage(String audioPath) {

	}

	/**
	 * Set in onCreate in the order LowBattery, Normal, Offline, which matches the 0, 1 and 2 codes
	 * of mCurrentSkin.
	 */
	private Skin[] skinArray;
	/**
	 * True from ACTION_DOWN through each move, and reset on release or cancel.
	 */
	private boolean mZooming;

	@Override
	public void onRTMPServerConnection(boolean connection) {}

	/**
	 * A failed skip dims that button until the next Pause or Playing event re-enables it.
	 */
	@Override
	public void onPlayNextFailed() {
		setImageViewApprearance(mNextItemImageView, false, 70);
	}

	@Override
	public void onPlayPrevFailed() {
		setImageViewApprearance(mPreviousItemImageView, false, 70);

	}

	@Override
	public void onPlayResume() {
		
	}
}
