/*
 * Shows a single device's details and drives its remote controls: version, MAC, battery, storage
 * use, membership status, lock state, projector light and timed shutdown. onResume loads details
 * and lock status through CustomAsyncTask requests, wires the controls in initView and registers a
 * receiver that applies countdown ticks and pushed device updates to the same views. Fetched
 * details are decrypted, deserialized into mLeMac2 and rendered by parseJson; later handlers such
 * as the upgrade check read that cached object. The mShowingLightState flag lets code set the
 * light checkbox without its listener sending a command back to the device.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.domain.LeMac2;
import com.letv.parse.JsonSerializer;
import com.letv.pay.MembershipPackagesIntroductionActivity;
import com.letv.service.CountDownService;
import com.letv.util.AES128;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.LeXiaoBaoLog;
import com.letv.util.ResponseResult;
import com.letv.util.ServiceUtils;
import com.letv.util.Tools;
import com.letv.view.CountDownView;
import com.letv.view.OnCountDownTimerListener;
import com.letv.view.RippleView;
import com.letv.view.layout.PullToRefreshLayout;
import com.letv.widget.CustomDialog;

import org.droidparts.annotation.inject.InjectView;

public class DevicePropertyActivity extends BaseActivity {
	private static final String TAG = DevicePropertyActivity.class.getSimpleName();
	@InjectView(id = R.id.device_property_layout)
	private PullToRefreshLayout mDevicePropertyLayout;
	@InjectView(id = R.id.macIdTextView)
	private TextView mMacIdTextView;
	@InjectView(id = R.id.currentVersionTextView)
	private TextView mVersionTextView;
	@InjectView(id = R.id.activatioinStateRelativeLayout)
	private RelativeLayout mServiceCardLayout;
	@InjectView(id = R.id.occupiedSpace)
	private TextView mOccupiedTextView;
	@InjectView(id = R.id.totalSpace)
	private TextView mTotalTextView;
	@InjectView(id = R.id.usage_indicator)
	private ProgressBar mUsageProgressBar;
	@InjectView(id = R.id.projector_onoff)
	private CheckBox mProjectorCheckBox;
	@InjectView(id = R.id.device_connection_state_imageview)
	private ImageView mDeviceConnectionImageView;
	@InjectView(id = R.id.activationStateTextView)
	private TextView mActivationStateTextView;
	@InjectView(id = R.id.valid_card_to_imageview)
	private ImageView mValidToCardImageView;
	@InjectView(id = R.id.validUntilToTextView)
	private TextView mValidUntilToTextView;
	@InjectView(id = R.id.inputActivationCodeRelativeLayout)
	private RelativeLayout mInputActivationCodeRelativeLayout;
	@InjectView(id = R.id.input_activation)
	private ImageButton mInputActivationImageButton;
	@InjectView(id = R.id.upgradeDeviceRelativeLayout)
	private RelativeLayout mUpgradeDeviceRelativeLayout;
	@InjectView(id = R.id.recoveryRelativeLayout)
	private RelativeLayout mRecoveryRelativeLayout;
	@InjectView(id = R.id.bindOtherDeviceRelativeLayout)
	private RelativeLayout mBindOtherDeviceRelativeLayout;
	@InjectView(id = R.id.powerTextView)
	private TextView mPowerTextView;
	@InjectView(id = R.id.shutdownImageButton)
	private ImageButton mShutDownImageButton;
	@InjectView(id = R.id.shutdownRippleView)
	private RippleView mShutdownRippleView;
	@InjectView(id = R.id.countDownView)
	private CountDownView mCountDownView;
	/**
	 * Seconds left on the shutdown countdown, as last reported by a countdown broadcast; zero
	 * re-enables the shutdown button.
	 */
	private long mRemainningSeconds = 0;
	private BroadcastReceiver mReceiver = null;
	/**
	 * Written in the background step of getMachineDetails before the detail request runs, then
	 * read by parseJson to choose between showing battery power or "--".
	 */
	private boolean mIsDeviceOnline = false;
	/** True while the light box shows the device's reported state, which sends no command. */
	private boolean mShowingLightState = false;
	/**
	 * Last parsed device details; null until the first successful detail response, so handlers
	 * that use it must check for null first.
	 */
	private LeMac2 mLeMac2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_property_layout);
		setTitle("设备");
		// Both branches hide the activation-code row, and parseJson hides it again after every
		// successful load.
		if (SplashActivity.isDeviceActivated) {
			mInputActivationCodeRelativeLayout.setVisibility(View.GONE);
		} else {
			mInputActivationCodeRelativeLayout.setVisibility(View.GONE);
		}

		mServiceCardLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An expiry string containing "2038" is the case parseJson labels "终身会员", and a
				// click then does nothing; any other state, including details not yet loaded,
				// opens InputActivationActivity.
				if (Tools.isNotEmpty(mLeMac2) && Tools.isNotEmpty(mLeMac2.ExpiredAt) && mLeMac2.ExpiredAt.contains("2038")) {

				} else {
					startActivity(new Intent(DevicePropertyActivity.this, InputActivationActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		mDevicePropertyLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// Waits 2000 ms, then restarts both device queries; refreshFinish is called right
				// after the two requests are started, so the pull indicator closes before their
				// results arrive.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						getMachineDetails();
						checkLockStatus();
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 2000);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});
		// The confirm dialog opens only after the ripple animation completes, and turnPowerOff
		// runs only on the positive button.
		mShutdownRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView rippleView) {
				CustomDialog.Builder cdb = new CustomDialog.Builder(DevicePropertyActivity.this).setTitle("提示").setMessage("您是否要关闭乐小宝故事光机？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								turnPowerOff();
								dialog.dismiss();
							}
						});
				cdb.create().show();
			}
		});
	}

	/**
	 * Called on the UI side of getMachineDetails with the decrypted JSON; it replaces mLeMac2 and
	 * rewrites every detail view from it, so a refresh fully overwrites what an earlier broadcast
	 * showed.
	 */
	private void parseJson(String jsonData) {
		this.mLeMac2 = JsonSerializer.getInstance().deserialize(jsonData, LeMac2.class);
		// Raises the flag around the programmatic setChecked so the checkbox listener returns
		// early and no light command is sent for a state the device itself reported.
		mShowingLightState = true;
		if (mLeMac2.lightopen == 1) {
			mProjectorCheckBox.setChecked(true);
		} else {
			mProjectorCheckBox.setChecked(false);
		}
		mShowingLightState = false;

		mVersionTextView.setText(mLeMac2.version);
		// The MAC shown and stored in Config comes from preferences, not from the parsed response.
		mMacIdTextView.setText(mLePreferences.getMac());
		Config.MAC_ID = mLePreferences.getMac();
		Config.PHONE_NUM = mLePreferences.getTelephone();
		// mIsDeviceOnline was set by the status query that ran just before this detail request in
		// the same task.
		if (mIsDeviceOnline) {
			mPowerTextView.setText(mLeMac2.power + "%");
		} else {
			mPowerTextView.setText("--");
			showToast(this, "设备不在线");
		}
		// An expired device gets the red "已过期" label; otherwise the expiry line is shown only when
		// ExpiredAt is present.
		if (mLeMac2.IsExpired) {
			mInputActivationCodeRelativeLayout.setVisibility(View.GONE);
			mActivationStateTextView.setTextColor(getResources().getColor(R.color.red_textview_font_color));
			mActivationStateTextView.setText("已过期");
		} else {
			mInputActivationCodeRelativeLayout.setVisibility(View.GONE);
			mActivationStateTextView.setTextColor(getResources().getColor(R.color.activated_font_color));
			mActivationStateTextView.setText("已激活");
			if (Tools.isNotEmpty(mLeMac2) && Tools.isNotEmpty(mLeMac2.ExpiredAt)) {
				// A "2038" expiry hides the card image and shows the "终身会员" text instead of a
				// date.
				if (mLeMac2.ExpiredAt.contains("2038")) {
					mValidToCardImageView.setVisibility(View.INVISIBLE);
					mValidUntilToTextView.setText("终身会员");
				} else {
					mValidToCardImageView.setVisibility(View.VISIBLE);
					mValidUntilToTextView.setText("有效期至" + mLeMac2.ExpiredAt);
				}
			}
		}

		// Sizes of zero leave the matching labels untouched, which also keeps a zero total out of
		// the division below.
		long usedSize = Long.valueOf(mLeMac2.usesize);
		long totalSize = Long.valueOf(mLeMac2.discsize);
		mUsageProgressBar.setMax(100);
		if (usedSize != 0) {
			mOccupiedTextView.setText("已用:" + Formatter.formatShortFileSize(this, usedSize).trim());
		}
		if (totalSize != 0) {
			// Float division keeps the fraction: 512 used of 2048 total gives 0.25 * 100 = 25
			// percent, where integer division would give 0.
			mUsageProgressBar.setProgress((int) (((float) usedSize / totalSize) * 100));
			mTotalTextView.setText("总量:" + Formatter.formatShortFileSize(this, totalSize).trim());
		}
	}

	/**
	 * Background step checks whether the device is online, then requests the details for the
	 * stored MAC; only a successful result is decrypted and passed to parseJson, and a failure
	 * leaves the views unchanged.
	 */
	private void getMachineDetails() {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					// The response body is AES128-encrypted, so it is decrypted before
					// deserializing.
					parseJson(AES128.decrypt(result.data));
					LeXiaoBaoLog.e(TAG, result.data);
				}

			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				mIsDeviceOnline = isDeviceOnline();
				return HttpUtils.getDeviceDetail(mLePreferences.getMac(), Tools.getSNO(activity), "YOUR_ACCESS_CODE", true);
			}
		}).execute();
	}

	/**
	 * Both buttons only dismiss the dialog; the title reads mLeMac2.version, so callers must have
	 * loaded details first, and the isFinishing check avoids showing a dialog on an activity that
	 * is closing.
	 */
	private void versionAlert(String message) {
		CustomDialog.Builder cdb = new CustomDialog.Builder(this).setTitle("您当前的版本号:" + mLeMac2.version).setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if (!isFinishing()) {
			cdb.create().show();
		}
	}

	/**
	 * Runs on every onResume, so each listener below is replaced rather than stacked on each call.
	 */
	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mCountDownView.setmDisplayMetrics(dm);
		// When a countdown service is already running, the view is redrawn so it can pick up the
		// countdown state again.
		if (ServiceUtils.isMyServiceRunning(this, CountDownService.class)) {
			mCountDownView.invalidate();
		}
		// Starting a countdown from the view both starts the countdown service and sends the
		// timed-shutdown request to the device.
		mCountDownView.registerCountDownTimerListener(new OnCountDownTimerListener() {

			@Override
			public void onCountDownTimerStop() {
			}

			@Override
			public void onCountDownTimerStart(long totalMillis, float velocity, float initialPos) {
				startCountDownService(totalMillis, velocity, initialPos);
			}
		});

		/* Makes checkbox states in synch with the device status. */
		mProjectorCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// Set only while parseJson or the device-update broadcast applies reported state;
				// user toggles pass through and send "on" or "off".
				if (mShowingLightState) {
					return;
				}
				new CustomAsyncTask(DevicePropertyActivity.this, new IAsyncTask() {
					@Override
					public void onRecieveData(Activity activity, ResponseResult result) {
						if (result.isSuccess()) {
							// Setting the same state again raises no second change event; on
							// failure the message is toasted and the box keeps the user's toggle.
							mProjectorCheckBox.setChecked(isChecked);
						} else if (Tools.isNotEmpty(result) && Tools.isNotEmpty(result.data))
							showToast(activity, result.data);
					}

					@Override
					public ResponseResult doInbackground(Activity activity) {
						String op;
						if (isChecked) {
							op = "on";
						} else {
							op = "off";
						}

						return HttpUtils.operateOnDevice(Tools.getSNO(activity), "YOUR_ACCESS_CODE", "light", op, -1, -1, -1);
					}
				}).execute();
			}
		});

		mUpgradeDeviceRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CustomAsyncTask(DevicePropertyActivity.this, new IAsyncTask() {
					@Override
					public void onRecieveData(final Activity activity, ResponseResult result) {
						if (result.isSuccess()) {
							// Whitespace and dots are stripped from the newest version, so "1.2.4"
							// becomes 124.
							int newestVersion = Tools.strToInt(result.data.replaceAll("[\\s.]", ""));
							if (mLeMac2 != null) {
								// Every non-digit run is stripped from the current version, so
								// "Lexiaobao-V1.2.3" becomes 123; with 124 > 123 the update
								// message is shown.
								int currentVersion = Tools.strToInt(mLeMac2.version.replaceAll("\\D+", ""));
								String alertMessage = "";
								if (newestVersion > currentVersion) {
									alertMessage = "最新设备版本号:Lexiaobao-V" + result.data + ",请在设备上更新";
								} else {
									alertMessage = "您的版本已经是最新版本啦!";
								}
								versionAlert(alertMessage);
								LeXiaoBaoLog.e(TAG, "current version :" + currentVersion + "newest version :" + newestVersion);
							}
						} else if (result != null && Tools.isNotEmpty(result.data)) {
							showToast(activity, result.data);
						}
					}

					@Override
					public ResponseResult doInbackground(Activity activity) {
						ResponseResult result;
						// MACs starting with this prefix, compared after upper-casing, ask for the
						// newest version with the flag set to true; all others pass false.
						if (mLePreferences.getMac().toUpperCase().startsWith("D07C2D4")) {
							result = HttpUtils.getNewestVersion(Tools.getSNO(activity), "YOUR_ACCESS_CODE", true);
						} else {
							result = HttpUtils.getNewestVersion(Tools.getSNO(activity), "YOUR_ACCESS_CODE", false);
						}
						return result;
					}
				}).execute();
			}
		});

		// Factory reset needs confirmation in a dialog before recoveryDeviceRequest is sent.
		mRecoveryRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.Builder cdb = new CustomDialog.Builder(DevicePropertyActivity.this).setTitle("提示").setMessage("确定要将设备恢复出厂设置吗?")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								recoveryDeviceRequest();
								dialog.dismiss();
							}
						});
				cdb.create().show();
			}
		});
		mBindOtherDeviceRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DevicePropertyActivity.this, ConnectDeviceActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		mInputActivationImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DevicePropertyActivity.this, MembershipPackagesIntroductionActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * Runs on the task's background step; returns true only when the status reply's data equals
	 * "成功", so "设备不在线", any other text, a null reply or no internet all give false.
	 */
	private boolean isDeviceOnline() {
		ResponseResult r;
		boolean isDeviceOnline = false;
		if (SplashActivity.isInternetAvailable) {
			r = HttpUtils.operateDevice(Tools.getSNO(DevicePropertyActivity.this), "YOUR_ACCESS_CODE", "status", "control", -1, -1, -1, -1);
			if (r != null) {
				if (!r.data.equals("设备不在线")) {
					if (r.data.equals("成功")) {
						isDeviceOnline = true;
					}
				} else {
					isDeviceOnline = false;
				}
			}
		} else {
			showToast(this, "请检查网络连接");
		}
		return isDeviceOnline;
	}

	/* Turns device power off. */
	private void turnPowerOff() {
		// Two steps: a status query first, and only when it succeeds with data "成功" is a second
		// task started to send the power-off command; otherwise the first reply's message is
		// toasted.
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(final Activity activity, ResponseResult result) {
				if (result.isSuccess() && result.data.equals("成功")) {
					new CustomAsyncTask(activity, new IAsyncTask() {

						@Override
						public void onRecieveData(Activity activity, ResponseResult result) {
							showToast(activity, "成功");
						}

						@Override
						public ResponseResult doInbackground(Activity activity) {
							return HttpUtils.operateDevice(Tools.getSNO(activity), "YOUR_ACCESS_CODE", "power", "off", -1, -1, -1);
						}
					}).execute();
				} else {
					showToast(activity, result.data);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.operateDevice(Tools.getSNO(activity), "YOUR_ACCESS_CODE", "status", "control", -1, -1, -1);
			}
		}).execute();
	}

	/**
	 * Sends the init command and toasts whatever message comes back, success or not.
	 */
	private void recoveryDeviceRequest() {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(final Activity activity, ResponseResult result) {
				showToast(activity, result.data);
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.operateOnDevice(Tools.getSNO(activity), "YOUR_ACCESS_CODE", "init", "control", -1, -1, -1);
			}
		}).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.device_property_layout, menu);
		return true;
	}

	/**
	 * Extras carry the countdown parameters to CountDownService; any running instance is stopped
	 * first so only the new countdown reports.
	 */
	private void startCountDownService(long totalMillis, float velocity, float initialPos) {
		Intent mStartCountDownIntent = new Intent(this, CountDownService.class);
		mStartCountDownIntent.putExtra("total_millis", totalMillis);
		mStartCountDownIntent.putExtra("velocity", velocity);
		mStartCountDownIntent.putExtra("initial_pos", initialPos);
		/* Stop previous service before starting a new one. */
		if (ServiceUtils.isMyServiceRunning(this, CountDownService.class)) {
			stopService(new Intent(this, CountDownService.class));
		}
		startService(mStartCountDownIntent);
		/* Makes the device shutdown request. */
		requestDeviceShutdown(totalMillis);
	}

	/**
	 * A zero duration re-enables the shutdown button and restores its normal image; any other
	 * duration disables it and greys it while the countdown runs.
	 */
	private void requestDeviceShutdown(final long totalMillis) {
		/* Resets shutdown image button. */
		if (totalMillis == 0) {
			mShutDownImageButton.setImageResource(R.drawable.btn_sbguanji);
			mShutdownRippleView.setEnabled(true);
			mShutdownRippleView.setClickable(true);
		} else {
			mShutdownRippleView.setClickable(false);
			mShutdownRippleView.setEnabled(false);
			mShutDownImageButton.setImageResource(R.drawable.btn_sbguanji_gray);
		}
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				showToast(activity, result.data);
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// Converts to whole minutes by integer division, so 90000 ms becomes 1 and
				// anything under 60000 ms becomes 0.
				int closeTime = (int) (totalMillis / (60 * 1000));
				return HttpUtils.operateOnDevice(Tools.getSNO(activity), "YOUR_ACCESS_CODE", "timingoff", "control", -1, -1, closeTime);
			}
		}).execute();

	}

	/* Refresh graphical user interface elements. */
	private void updateGUI(final Intent intent) {
		if (intent.getExtras() != null) {
			mRemainningSeconds = intent.getLongExtra("remainning_seconds", 0);
			final float velocity = intent.getFloatExtra("velocity", 0);
			final float initialPos = intent.getFloatExtra("initial_pos", 0);
			final long totalMillis = intent.getLongExtra("total_millis", 0);
			/*
			 * If contdown is finished set image button to its initial state
			 * other wise prepare it for remaining seconds.
			 */
			if (mRemainningSeconds == 0) {
				mShutDownImageButton.setImageResource(R.drawable.btn_sbguanji);
				mShutdownRippleView.setClickable(true);
				mShutdownRippleView.setEnabled(true);
			} else {
				mShutDownImageButton.setImageResource(R.drawable.btn_sbguanji_gray);
				mShutdownRippleView.setClickable(false);
				mShutdownRippleView.setEnabled(false);
			}
			mCountDownView.refreshRemainningSeconds(totalMillis, mRemainningSeconds, velocity, initialPos);
		}
	}

	/**
	 * Maps a successful reply of 1 to the lock image and 0 to the unlock image; any other value
	 * leaves the icon as it was.
	 */
	private void checkLockStatus() {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					// Integer.valueOf throws NumberFormatException if the reply data is not
					// numeric.
					int status = Integer.valueOf(result.data);
					if (status == 1) {
						mDeviceConnectionImageView.setImageResource(R.drawable.lock_state);
					} else if (status == 0) {
						mDeviceConnectionImageView.setImageResource(R.drawable.unlock_state);
					}
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.getLockStatus(mLePreferences.getMac(), "YOUR_ACCESS_CODE");
			}
		}).execute();
	}

	/**
	 * Each resume reloads details and lock status, asks by broadcast for fresh machine details,
	 * rebuilds listeners and registers a new receiver that onPause removes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getMachineDetails();
		sendBroadcast(new Intent("request.machine.details"));
		checkLockStatus();
		initView();
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Countdown ticks update the shutdown controls; device-update events overwrite the
				// same views that parseJson fills.
				if ("com.letv.service.countdown_br".equals(action)) {
					updateGUI(intent);
				} else if ("device.details.update.event".equals(action)) {
					/* Updates graphical user interface elements with values. */
					String macId = intent.getStringExtra("macid");
					mMacIdTextView.setText(macId);
					int power = intent.getIntExtra("power", 0);
					mPowerTextView.setText(power + "%");
					intent.getIntExtra("volume", 0);

					String version = intent.getStringExtra("version");
					mVersionTextView.setText(version);
					long discsize = intent.getLongExtra("discsize", 0);
					long usesize = intent.getLongExtra("usesize", 0);
					// Zero sizes are skipped here too, which keeps the division below from running
					// with a zero total.
					if (usesize != 0) {
						mOccupiedTextView.setText("已用:" + Formatter.formatShortFileSize(context, usesize));
					}
					if (discsize != 0) {
						mUsageProgressBar.setProgress((int) (((float) usesize / discsize) * 100));
						mTotalTextView.setText("总量:" + Formatter.formatShortFileSize(context, discsize));
					}
					int light = intent.getIntExtra("lightopen", -1);
					// Same guard as in parseJson, so a pushed light state does not echo back to
					// the device as a command.
					mShowingLightState = true;
					if (light == 1) {
						mProjectorCheckBox.setChecked(true);
					} else {
						mProjectorCheckBox.setChecked(false);
					}
					mShowingLightState = false;
					intent.getIntExtra("brightness", 0);

				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.letv.service.countdown_br");
		filter.addAction("device.details.update.event");
		registerReceiver(mReceiver, filter);
		LeXiaoBaoLog.i(TAG, "Registered broacast receiver");
	}

	/**
	 * Clears mReceiver after unregistering so the later onStop does not unregister the same
	 * receiver a second time.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		LeXiaoBaoLog.i(TAG, "Unregistered broacast receiver");
	}

	@Override
	public void onStop() {
		// Normally mReceiver is already null after onPause; any exception from unregistering here
		// is ignored.
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {

		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LeXiaoBaoLog.i(TAG, "Stopped service");
		super.onDestroy();
	}

}
