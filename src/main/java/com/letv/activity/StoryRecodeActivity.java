/*
 * Lets the user dub a story over its video. The start button first offers to download the video to
 * external storage. After that it plays a tip sound and a 3-2-1 countdown, then plays the video on
 * the SurfaceView while VoiceRecorder records the voice and the lyric list follows the video
 * position. The integer RecordStatus (1 idle, 2 recording, 3 recorded) picks what each tap on
 * start does; the last step uploads the voice file, looks up share data and opens
 * StoryDubPlayActivity. UIUpdateThread polls the shared mediaPlayer field and feeds both the lyric
 * helper and, through message 5 of handler, the time label and progress bar. Once the screen has
 * been in the background (mPaused above 0), the countdown end and surfaceCreated take a recovery
 * path, and initView is re-run to reset state for each new take.
 */
package com.letv.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.lyric.Lyric;
import com.letv.lyric.LyricAdapter;
import com.letv.lyric.LyricListener;
import com.letv.lyric.LyricLoadHelper;
import com.letv.lyric.LyricSentence;
import com.letv.net.HttpClientHelper;
import com.letv.util.Config;
import com.letv.util.DateUtils;
import com.letv.util.FileUtils;
import com.letv.util.ImageLoader;
import com.letv.util.Tools;
import com.letv.util.VoiceRecorder;
import com.letv.view.CustomAnimationDrawableNew;
import com.letv.widget.CustomDialog;
import com.letv.widget.CustomHeadsetDialog;
import com.letv.widget.progressbar.DonutProgress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.ParseException;
import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.util.async.Async;

public class StoryRecodeActivity extends BaseActivity implements
		View.OnClickListener, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

	/*封面图 */
	private ImageLoader mImageLoader;
	/*获取原始音量*/
	int defvol;
	/*当前播放时间*/
	int playtime;
	/*当前作品id*/
	int id;
	/*语音长度*/
    String reslen;
	/*当前作品存放名字*/
	String name;
	/*当前图片路径*/
	String picurl;
	/*当前作品下载路径*/
	String url;
	/*作品的歌词*/
	String lines;

	/**
	 * Moves from NONE to BEGIN on handler message 0 and to DOWNLOADING on message 1. It then
	 * becomes FINISHED on message 2, or goes back to NONE on message 3. onPause cancels the
	 * download only in BEGIN or DOWNLOADING.
	 */
	private DownloadState mDownloadState = DownloadState.NONE;

	private Context mContext;
	/**
	 * 1 代表未录音 
	 * 2 代表录音中 
	 * 3 代表录音完成可以上传
	 */
	int RecordStatus = 1;
	
	boolean isFinish = false;
	/** 最新播放录音的地址*/
	String fileurl;
	/*-------------下载-----------*/
	private URL downloadurl = null;
	/**
	 * Both are written by the download thread and read by handler message 1 when that message is
	 * handled, so the shown percentage uses the latest byte count, not the one at send time.
	 */
	private int fileSize = 0;
	private int downloadSize = 0;

	/** 开关声音 */
	private AudioManager audioMgr = null;
	/** UI控件 */
	/*进度条*/
	@InjectView(id = R.id.playbar)
	private ProgressBar pBar;

	@InjectView(id = R.id.start)
	private TextView start;

	@InjectView(id = R.id.end)
	private TextView end;

	@InjectView(id = R.id.myvideo)
	private SurfaceView surfaceView;

	// 开始录音、停止录音和保存按钮
	@InjectView(id = R.id.startrecord)
	private ImageView startrecord;
	// 重新录制按钮
	@InjectView(id = R.id.play_back)
	private ImageView play_back;
	// 预览按钮
	@InjectView(id = R.id.play_forward)
	private ImageView play_forward;
	// 封面图片
	@InjectView(id = R.id.dubimg)
	private ImageView mCoverImage;

	@InjectView(id = R.id.recording_story_title_textview)
	private TextView mLyricTitleTextView;

	@InjectView(id = R.id.volume_seek)
	private SeekBar seekbar;

	@InjectView(id = R.id.lyricshow)
	private ListView mLrcListView;

	@InjectView(click = true, id = R.id.backward)
	private ImageView mBackwardImageView;
	/*麦克风提示对话框*/
	private CustomHeadsetDialog mCustomHeadsetDialog;
	
	/* 下载进度显示 */
	@InjectView(id = R.id.download_progress)
	private DonutProgress mDownloadProgress;
	
	private LyricAdapter mLyricAdapter;
	
	SurfaceHolder surfaceHolder;
	/**
	 * mediaPlayer shows the story video and is also the loop condition of UIUpdateThread;
	 * mp3Player only plays back the recorded voice during preview.
	 */
	MediaPlayer mediaPlayer,mp3Player;
	private VoiceRecorder mVoiceRecorder;

	/** 歌词加载Helper */
	private LyricLoadHelper mLyricLoadHelper;
	public static Lyric mLyric;
	/* 暂停次数,为0时表示界面还没有进入过后台 */
	private  int mPaused = 0;
	/** 显示提示对话框的标志 */
	private boolean mShowPrompt =true;
	/** 倒计时动画 */
	
	@InjectView(id = R.id.countdown_img)
	private ImageView mCountdownImg;
	private AnimationDrawable mAnim;
	/**
	 * mAnim holds the countdown frames from mCountdownImg; mCustomAnim wraps them so that its
	 * onAnimationFinish can start the recording.
	 */
	private CustomAnimationDrawableNew mCustomAnim;
	/*声明一个唤醒锁*/
	private PowerManager.WakeLock mWakeLock;
	
	private final int TOTAL_COUNT = 3;

	/**
	 * Description:onCreate() Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_dub_layout);
		hideTitleView();
		// Acquired in onResume and released in onPause, so it is held only while the screen is in
		// front.
		mWakeLock = Tools.getWakeLock(StoryRecodeActivity.this, "my Lock");
		// Comes after setContentView because initView reads the countdown image, lyric list and
		// seek bar from the layout.
		initView();
		mContext = StoryRecodeActivity.this;
		mShowPrompt = getPromptValue();
		// The headset hint shows only when no wired headset is plugged in and the stored flag is
		// still true; the flag defaults to true, so a first launch shows it.
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if (!am.isWiredHeadsetOn()) {
			if (mShowPrompt) {
				showHeadsetAlert();
			}
		}
	}
	/**
	 * Stores the flag under "show-warning" in the default preferences, the same key getPromptValue
	 * reads; commit writes it synchronously.
	 */
	private void savePromptValue(boolean isPrompt) {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.edit().putBoolean("show-warning", isPrompt).commit();
    }

	/**
	 * Description:得到是否弹出提示对话框
	 */
    private boolean getPromptValue() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		return settings.getBoolean("show-warning", true);
    }
    
	/**
	 * Description:弹出提示对话框
	 */
    private void showHeadsetAlert() {
    	// Dismissing a previous dialog first keeps at most one headset hint on screen.
    	if (mCustomHeadsetDialog != null) {
			mCustomHeadsetDialog.dismiss();
		}
    	CustomHeadsetDialog.Builder customBuilder = new CustomHeadsetDialog.Builder(this);
    	customBuilder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialog.dismiss();
  			}
  		}).setPositiveButton("不再提示",new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				// Clears the flag both in memory and in preferences, so neither this screen nor
  				// later launches show the hint again.
  				mShowPrompt = false;
  				savePromptValue(false);
  				dialog.dismiss();
  			}
  		});
    	mCustomHeadsetDialog = customBuilder.create();
		if (!isFinishing()) {
			mCustomHeadsetDialog.show();
		}
    }
	
	/**
	 * Description:开始3,2,1的倒计时动画
	 */
	private void startCountDownAnimation() {
		// The image appears at once and the frames start a second later. Recording begins only
		// when mCustomAnim reports the end, so the wait before recording is this delay plus the
		// frame durations.
		mCountdownImg.setVisibility(View.VISIBLE);
		mCountdownImg.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAnim.start();
				/*动画开始时启动自定义的动画,目的为了获取动画是否播放完毕*/
				mCustomAnim.start();
			}
		}, 1000L);
	}
	
	/**
	 * 
	 * Description:自定义动画,目的为了获取动画是否播放完毕
	 */
	private boolean mCountDownAnimationFinished = false;
	/**
	 * Builds or rebuilds the screen state from the launching Intent and is re-run for each new
	 * take: redo, and resume or surface re-creation after a trip to the background. Each call
	 * replaces mCustomAnim, the lyric helper, the adapter and the VoiceRecorder, rewrites the
	 * lyric file and reloads the cover. The list therefore gets a fresh adapter and the earlier
	 * recorder object is dropped.
	 */
	private void initView() {
		
		mAnim = (AnimationDrawable)mCountdownImg.getDrawable();
		
		mCustomAnim = new CustomAnimationDrawableNew(mAnim) {
			/*动画播放完毕的回调*/
			@Override
			public void onAnimationFinish() {
				mCountDownAnimationFinished = true;
				mCountdownImg.setVisibility(View.GONE);
				/*进入过后台时按恢复流程开始录音*/
				if (mPaused != 0 && mCountDownAnimationFinished) {
					startToRecordFromRecover();
				} else {
					startToRecord();
				}
			}
		};
		
		mLyricLoadHelper = new LyricLoadHelper();
		mLyricLoadHelper.setLyricListener(mLyricListener);

		mLyricAdapter = new LyricAdapter(this);

		// DOWN stops the parent from intercepting the gesture so the lyric list can scroll inside
		// it, and UP hands control back. The event is passed to the list by hand and always
		// reported as consumed.
		mLrcListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				switch (evt.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				v.onTouchEvent(evt);
				return true;
			}
		});
		mLrcListView.setAdapter(mLyricAdapter);
		mLrcListView.startAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		seekbar.setOnSeekBarChangeListener(this);
		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The seek bar starts at the current music volume; moving it writes that stream volume
		// through onProgressChanged.
		defvol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekbar.setProgress(defvol);

		mVoiceRecorder = new VoiceRecorder(mRecorderHandler);
		
		startrecord.setOnClickListener(this);
		play_back.setOnClickListener(this);
		play_forward.setOnClickListener(this);

		Intent intent = this.getIntent();
		// A missing "id" falls back to 0, which then also names the lyric file and the upload's
		// rid.
		id = intent.getIntExtra("id", 0);
		picurl = intent.getStringExtra("pic2");
		
		name = intent.getStringExtra("name");
		mLyricTitleTextView.setText(name);
		url = intent.getStringExtra("url");
		lines = intent.getStringExtra("lines");
		start.setText("0:00");
		reslen = intent.getStringExtra("reslen");
		// reslen must be a decimal integer string or parseInt throws. It is the length in seconds,
		// because handler message 5 sets the bar's progress to playtime / 1000.
		end.setText(DateUtils.getTime(Integer.parseInt(reslen)));
		pBar.setMax(Integer.parseInt(reslen));

		// The lyric file must be written before loadLyric and new Lyric read it from the same
		// path.
		saveLyric(lines);

		String lyricPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/lexiaobao/" + id + ".lrc";
		mLyricLoadHelper.loadLyric(lyricPath);
		mLyric = new Lyric(new File(lyricPath));
		mImageLoader = new ImageLoader(StoryRecodeActivity.this);
		mImageLoader.DisplayImage(picurl, mCoverImage,false);
	}

	/**
	 * Writes one line per array element that has "time", joining its time string and "cont"
	 * verbatim. For example, {"time":"[00:05.00]","cont":"Hi"} becomes the line [00:05.00]Hi, and
	 * elements without "time" are skipped. The file is truncated when opened, so text that is not
	 * a JSON array leaves it empty. An element with "time" but no "cont" ends the loop and keeps
	 * the lines already written.
	 */
	public void saveLyric(String text) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/lexiaobao/" + id + ".lrc");
		file.getParentFile().mkdirs();
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			JSONArray ja;
			try {
				ja = new JSONArray(text);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					if(jo.has("time")){
						fos.write((jo.getString("time") + jo.getString("cont") + "\n").getBytes());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description: 歌词发生变化的回调
	 */
	private final LyricListener mLyricListener = new LyricListener() {

		// A null list leaves the adapter showing what it had.
		@Override
		public void onLyricLoaded(List<LyricSentence> lyric,
				int indexOfCurSentence) {
			if (lyric != null) {
				mLyricAdapter.setLyric(lyric);
				mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
				mLyricAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onLyricSentenceChanged(final int indexOfCurSentence) {
			// notifyTime is called from UIUpdateThread, a background thread, so the adapter and
			// list changes are posted with runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
					mLyricAdapter.notifyDataSetChanged();
					// Scrolls the current sentence to half the list height over 500 ms, keeping it
					// near the middle of the list.
					mLrcListView.smoothScrollToPositionFromTop(
							indexOfCurSentence, mLrcListView.getHeight() / 2,
							500);
				}
			});
		}
	};
	
	/**
	 * Description:实现歌词跳转到开始点
	 */
	private void jump2Start(){
		// Acts only while the video plays: it seeks to the start time the lyric helper reports and
		// passes the same time to the helper so the highlighted sentence matches. A player that
		// throws IllegalStateException is dropped by nulling the field, which also ends
		// UIUpdateThread's loop.
		try{
			if (mediaPlayer.isPlaying()) {
				long starttime = mLyricLoadHelper.getSongStartTime();
				mediaPlayer.seekTo((int) starttime);
				mLyricLoadHelper.notifyTime(starttime);
			}
		} catch (IllegalStateException e) {
			mediaPlayer = null;
		}
	}
	
	/**
	 * Description: 开始录音
	 */
	private void startToRecord(){
		// Does not play the video itself. Showing the SurfaceView with this activity as callback
		// leads to surfaceCreated, which starts playback while mPaused is 0. The voice recording
		// starts at once, named after the story.
		RecordStatus = 2;
		startrecord.setBackgroundResource(R.drawable.record_finished_selector);
		surfaceView.setVisibility(View.VISIBLE);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mVoiceRecorder.startRecording(name);
		
		mLyricAdapter.startCountDown();
	}
	/**
	 * Description: 从后台恢复后开始录音,直接在已有的surface上播放视频*/
	private void startToRecordFromRecover() {
		RecordStatus = 2;
		startrecord.setBackgroundResource(R.drawable.record_finished_selector);
		surfaceView.setVisibility(View.VISIBLE);

		mediaPlayer = new MediaPlayer();
		fileurl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/lexiaobao/" + name + ".mp4";
		// The view's holder: startToRecord may never have run. onResume showed the view again, so
		// its surface exists by the time the countdown ends.
		surfaceHolder = surfaceView.getHolder();
		// If setting up or starting the video throws, the exception is printed and neither the
		// recording nor the lyric countdown starts.
		try {
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setDataSource(fileurl);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// At the end of the video the start button is clicked for the user, which in
					// status 2 stops the recording. That branch nulls mediaPlayer, hence the check
					// before the listener is removed so it fires once.
					startrecord.performClick();
					if (mediaPlayer != null) {
						mediaPlayer
								.setOnCompletionListener(null);
					}
				}
			});
			// Started only after the player is running, so the loop's first read finds a non-null
			// field.
			new Thread(new UIUpdateThread()).start();
			mVoiceRecorder.startRecording(name);
			mLyricAdapter.startCountDown();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		
		if (mLyricAdapter != null) {
			mLyricAdapter.resumeCountDown();
		} 
		// mCountDownAnimationFinished is cleared at the end of every onResume and set only by the
		// countdown end. Here it therefore tells whether a countdown finished during the last
		// foreground period. If the screen was backgrounded and none finished, the take is reset
		// to status 1 just as redo does.
		if (mPaused != 0 && !mCountDownAnimationFinished) {
			showToastLong(StoryRecodeActivity.this, "请点击开始录音!");
			surfaceView.setVisibility(View.VISIBLE);
			initView();
			pBar.setProgress(0);
			start.setText("0:00");
			RecordStatus = 1;
			play_back.setVisibility(View.GONE);
			play_forward.setVisibility(View.GONE);
			startrecord.setBackgroundResource(R.drawable.start_record_selector);
		}
		mCountDownAnimationFinished = false;
      
	}

	/**
	 * Description: pause()方法，中止mediaplayer音频资源
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		/*记录暂停次数 */
		++mPaused;
		
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		// Interrupting makes the download loop throw at its next chunk. The file is deleted here
		// as well, so the start button finds no video and offers the download again.
		if (mDownloadState.equals(DownloadState.BEGIN) || mDownloadState.equals(DownloadState.DOWNLOADING)) {
			mDownloadingThread.interrupt();	
			String filePath =  Environment.getExternalStorageDirectory()+"/lexiaobao/"+name+".mp4";
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
		
		// A take in progress ends as recorded (status 3). The recorder is stopped on a separate
		// thread, so onPause returns without waiting for it.
		if (RecordStatus == 2) {
			RecordStatus = 3;
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					mVoiceRecorder.stopRecoding();
				}
			}).start();
			
		}
		
		if (mLyricAdapter != null) {
			mLyricAdapter.abortCountDown();
		} 
		if (mAnim != null) {
			mAnim.stop();
		} 
		if (mCustomAnim != null) {
			mCustomAnim.stop();
		}
		
		// The tip sound player is released here and in onDestroy; each tap in status 1 creates a
		// new one.
		if (notificationPlayer != null) {
			notificationPlayer.stop();
			notificationPlayer.release();
			notificationPlayer = null;
		}
		
		mCountdownImg.setVisibility(View.GONE);
	}
	
	/** 播放开始录音提示音*/
	MediaPlayer notificationPlayer;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backward:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		/* 重新录制按钮的监听 */
		case R.id.play_back:
			// Hiding the SurfaceView destroys its surface, so surfaceDestroyed stops any playback.
			// Showing it again in startToRecord creates a new surface, which restarts the video
			// from the start.
			surfaceView.setVisibility(View.GONE);
			initView();
			pBar.setProgress(0);
			start.setText("0:00");
			RecordStatus = 1;
			play_back.setVisibility(View.GONE);
			play_forward.setVisibility(View.GONE);
			startrecord.setBackgroundResource(R.drawable.start_record_selector);
			
			mAnim.stop();
			mCustomAnim.stop();
			/* 跳转到动画开始 */
			mAnim.selectDrawable(0);
			mCustomAnim.selectDrawable(0);
			break;
		/* 开始录制的监听 */
		case R.id.startrecord:
			/* 未下载时提示下载,否则按录音状态上传、开始或停止录音 */
			String filePath =  Environment.getExternalStorageDirectory()+"/lexiaobao/"+name+".mp4";
			// surfaceCreated, startToRecordFromRecover and play_forward read the video from this
			// same path, so its presence is what marks the story as downloaded.
			File file = new File(filePath);
			if(!file.exists()){
				CustomDialog.Builder cdb = new CustomDialog.Builder(this);
				cdb.setTitle("提示").setMessage("还没下载该故事，是否现在开始下载？")
				.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						 dialog.dismiss();	
					}
				}).setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							final DialogInterface dialog,
							int which) {
						// The download runs on a thread kept in mDownloadingThread so onPause can
						// interrupt it. An IOException from opening the connection, which happens
						// before downloadFile's own try block, is reported here as message 3.
						mDownloadingThread = new Thread() {
							
							@Override
							public void run() {
								try {
									downloadFile(url,
											"lexiaobao/", name +".mp4");
								} catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}
								
							}
						};
						mDownloadingThread.start();
						dialog.dismiss();
					}
				});cdb.create().show();
			}
			
			else if (RecordStatus == 3) {
				System.out.println("=======record====pushOK====");
				showloading("");
				// The upload runs in two background steps. The first posts the voice file as field
				// "story" to api/dub for this story id. The second reads that reply's "data" as an
				// integer share id, fetches api/share and returns its "data" string.
				Async.<String>start(new Func0<String>() {
					@Override
					public String call() {
						String post_dub = Config.HTTP_DOMAIN + "api/dub?rid="+ id + "&key=" + Config.key + "&sno="+ Tools.getSNO(mContext);
						try {
							return HttpClientHelper.doPost(post_dub,"story", mVoiceRecorder.getVoiceFileName());
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}
				}).observeOn(AndroidSchedulers.mainThread())
						.filter(new Func1<String, Boolean>() {
							@Override
							public Boolean call(String s) {
								// Runs on the main thread after observeOn, so a failed upload
								// (null) can hide the loading view and show a toast before the
								// chain stops.
								if (s == null) {
									dismissLoading();
									showToast(StoryRecodeActivity.this,"无法保存上传,请检查网络连接!");
								}
								return s != null? true : false;
							}
						}).subscribe(new Action1<String>() {
							@Override
							public void call(final String response) {
								Async.<String>start(new Func0<String>() {
									@Override
									public String call() {
										try {
											JSONObject jo = new JSONObject(
													response);
											int shareid = Integer.valueOf(jo.get(
													"data").toString());
											String share = Config.HTTP_DOMAIN
													+ "api/share?id=" + shareid
													+ "&key=" + Config.key
													+ "&sno="
													+ Tools.getSNO(mContext);
											jo = new JSONObject(HttpClientHelper.doGet(share));
											return jo.getString("data");
										} catch (JSONException e1) {
										}
										// A JSONException in this step yields null, and the play
										// screen below is still opened, with null share data.
										return null;
									}
								}).subscribe(new Action1<String>() {
								@Override
								public void call(String response) {
									// This action runs on the background thread of the second
									// Async step, so hiding the loading view goes through handler
									// message 6, which runs on the main thread.
									handler.sendEmptyMessage(6);
									final String shareData = response;
									Intent py_bf = new Intent();
									py_bf.putExtra("name", name);
									py_bf.putExtra("pic2", picurl);
									py_bf.putExtra("id", id);
									py_bf.putExtra("share_data", shareData);
									py_bf.putExtra("reslen", reslen);
									py_bf.setClass(StoryRecodeActivity.this,
											StoryDubPlayActivity.class);
									startActivity(py_bf);
								}
							});
							}
						});
			} else if (RecordStatus == 1) {// 播放开始录音提示音
				// A fresh tip player is made on each tap; recording waits for the countdown end,
				// not for the tip sound to finish.
				notificationPlayer= MediaPlayer.create(this,  R.raw.luyin_tips);
        		notificationPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				startCountDownAnimation();
				notificationPlayer.start();
			} else if (RecordStatus == 2 && mVoiceRecorder.isRecording()) {
				RecordStatus = 3;
				if(mediaPlayer != null){
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				
				if (mLyricAdapter != null) {				
					mLyricAdapter.abortCountDown();
				}
					
				// Unlike in onPause, the recorder is stopped on the UI thread before the save,
				// redo and preview buttons appear.
				mVoiceRecorder.stopRecoding();
				startrecord.setBackgroundResource(R.drawable.save_selector);
				play_back.setVisibility(View.VISIBLE);
				play_forward.setVisibility(View.VISIBLE);
				play_back.setBackgroundResource(R.drawable.record_redo_selector);
				play_forward.setBackgroundResource(R.drawable.record_preview_selector);
			}
			break;
		/* 播放录音 */
		case R.id.play_forward:
			// The last players are stopped while playing, and released also once they have played
			// to the end. Both are then recreated so the video and the recorded voice play side by
			// side.
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			if(mediaPlayer != null){
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if(mp3Player != null && mp3Player.isPlaying()){
				mp3Player.stop();
			}
			if(mp3Player != null){
				mp3Player.reset();
				mp3Player.release();
				mp3Player = null;
			}

			// Both players start back to back from their beginnings, so the recorded voice lines
			// up with the video as it did while recording.
			mediaPlayer = new MediaPlayer();
			mp3Player = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);
			
				try {
					mediaPlayer.setDataSource(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/lexiaobao/" + name+ ".mp4");
					/* 进入过后台时,视频播放完毕后触发开始按钮 */
					if (mPaused != 0) {
						mediaPlayer.setDisplay(surfaceHolder);
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								startrecord.performClick();
								if (mediaPlayer != null) {
									mediaPlayer
											.setOnCompletionListener(null);
								}
							}
						});
					}
					mediaPlayer.prepare();
					mediaPlayer.start();
					mp3Player.setDataSource(mVoiceRecorder.getVoiceFileName());
					mp3Player.prepare();
					mp3Player.start();
					new Thread(new UIUpdateThread()).start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			break;

		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Before any pause, creating the surface is what starts the video for a take begun by
		// startToRecord. The end of the video clicks start, which in status 2 stops the recording,
		// so a take lasts as long as the video. After a pause, the surface is re-created on
		// return, and the screen is reset to status 1 instead of replaying.
		if (mPaused == 0) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(surfaceHolder);
		fileurl = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/lexiaobao/" + name + ".mp4";
		try {
			mediaPlayer.setDataSource(fileurl);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					startrecord.performClick();
					if (mediaPlayer != null) {
						mediaPlayer
								.setOnCompletionListener(null);
					}
				}
			});
			new Thread(new UIUpdateThread()).start();

		} catch (Exception e) {
			e.printStackTrace();
			}	
		} else {
			showToastLong(StoryRecodeActivity.this, "请点击开始录音!");
			initView();
			pBar.setProgress(0);
			start.setText("0:00");
			RecordStatus = 1;
			play_back.setVisibility(View.GONE);
			play_forward.setVisibility(View.GONE);
			startrecord.setBackgroundResource(R.drawable.start_record_selector);
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Players are only stopped here, not released; release happens on the next preview or
		// recording stop and in onDestroy.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if(mp3Player != null && mp3Player.isPlaying()){
			mp3Player.stop();
		}
	}

	
	class UIUpdateThread implements Runnable {
		long time = 500;
		@Override
		public void run() {
			// The loop ends when mediaPlayer becomes null through release elsewhere, or at an
			// IllegalStateException below from a player released meanwhile: the UI thread releases
			// and nulls it, so the field is read once per pass. Each pass publishes the position
			// roughly every 500 ms as message 5.
			MediaPlayer player;
			while((player = mediaPlayer) != null) {
				try {
					if(!player.isPlaying())
						continue;
					// playtime is in milliseconds and is shared with handler message 5, which runs
					// on the main thread.
					playtime = player.getCurrentPosition();
					mLyricLoadHelper.notifyTime(playtime);
					handler.sendEmptyMessage(5);
					handler.post(mUpdateResults);
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (IllegalStateException e) {
					break;
				}
			}
		}
	}

	Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
		}
	};

	/*
	 * 交给录音器使用的handler
	 */
	Handler mRecorderHandler = new Handler() {
		// Messages from VoiceRecorder arrive here and are ignored.
		public void handleMessage(Message msg) {
		};
	};
	/**
	 * 0：开始下载 1：下载进度更新 2：下载完成 3：下载失败 5：更新播放时间 6：上传成功
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(Thread.currentThread().isInterrupted()){
				return;
			}
			switch (msg.what) {
			case 0:
				mDownloadProgress.setMax(100);
				mDownloadProgress.setVisibility(View.VISIBLE);
				// The start button is disabled from message 0 until message 2 or 3, so no second
				// download or recording can begin mid-download.
				startrecord.setClickable(false);
				mCoverImage.setAlpha(0);
				mDownloadState = DownloadState.BEGIN;
				break;
			case 1:
				// Example: 1,048,576 of 4,194,304 bytes gives 25. The cover's alpha is then 25 *
				// 255 / 100 = 63.75, truncated to 63, so the cover fades from 0 (set by message 0)
				// to 255 at 100%.
				int progress = (int) (((double) downloadSize / fileSize)*100);
				mDownloadProgress.setProgress(progress);
				int alpha = (int)((progress*255)/100.0);
				mCoverImage.setAlpha(alpha);
				mDownloadState = DownloadState.DOWNLOADING;
				break;
			case 2:
				mDownloadState = DownloadState.FINISHED;
				startrecord.setClickable(true);
				Toast.makeText(getApplicationContext(), "下载完毕，再次点击【开始】进行配音", Toast.LENGTH_SHORT).show();
				mDownloadProgress.setVisibility(View.GONE);
				break;
			case 3:
				// A failed or interrupted download keeps no file: start asks to download again.
				Toast.makeText(getApplicationContext(), "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
				mDownloadProgress.setVisibility(View.GONE);
				startrecord.setClickable(true);
				mDownloadState = DownloadState.NONE;
				break;
			case 5:
				/*状态为5的时候更新进度条和当前时间*/
				start.setText(DateUtils.getTime(playtime / 1000));
				pBar.setProgress(playtime / 1000);
				break;

			case 6:
				dismissLoading();
				DateUtils.showToast(getApplicationContext(),
						getString(R.string.push_OK));
				break;
			}
		}
	};

	private Thread mDownloadingThread;

	/*
	 * 下载资源
	 */
	public int downloadFile(String url, String path, String fileName)  throws IOException {
		
		/*进行url编码,保留协议和路径中的":"和"/"*/
		url = URLEncoder.encode(url);
		url = url.replace("%3A", ":");
		url = url.replace("%2F", "/");
		
		downloadurl = new URL(url);		
		HttpURLConnection urlconn = (HttpURLConnection) downloadurl.openConnection();
		InputStream inputstream = urlconn.getInputStream();
		// Returns 1 if the file already exists, 0 after a full download, and -1 on any failure after
		// the connection opened, which deletes the partial file and sends message 3. An existing
		// file sends none of the progress messages 0, 1 or 2.
		int resultCount = -1;
		try {
			FileUtils fileutils = new FileUtils();

			if (fileutils.isFileExist(path + fileName)) {
				resultCount = 1;
			} else {
				if (!fileutils.isFileExist(path)) {
					fileutils.createSDDir(path);
				}
				File file = fileutils.createSDFile(path + fileName);
				OutputStream outputStream = new FileOutputStream(file);

				fileSize = urlconn.getContentLength();
				handler.sendEmptyMessage(0);
				byte buffer[] = new byte[4096];
				downloadSize = 0;
				int count = -1;
				while ((count = inputstream.read(buffer)) != -1) {
					// onPause interrupts the download and deletes the file
					if (Thread.interrupted()) {
						throw new InterruptedIOException();
					}
					outputStream.write(buffer, 0, count);
					downloadSize += count;
					System.out.println("=======downloadSize====="+downloadSize);
					// One progress message is sent per chunk of up to 4096 bytes.
					handler.sendEmptyMessage(1);
				}
				outputStream.flush();
				handler.sendEmptyMessage(2);

				if (file == null) {
					resultCount = -1;
				} else {
					inputstream.close();
					outputStream.close();
					resultCount = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new File(Environment.getExternalStorageDirectory(), path + fileName).delete();
			handler.sendEmptyMessage(3);
			resultCount = -1;
		}
		return resultCount;
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Also fires for the setProgress in initView, which writes back the volume just read.
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, progress,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases whichever of the three players still exist and nulls each field, so
		// UIUpdateThread's loop sees the video player gone.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		} 
		if(mp3Player != null){
			mp3Player.stop();
			mp3Player.reset();
			mp3Player.release();
			mp3Player = null;
		}
		if (notificationPlayer != null) {
			notificationPlayer.stop();
			notificationPlayer.release();
			notificationPlayer = null;
		}
	}
	
	private enum DownloadState {
		NONE, DOWNLOADING,BEGIN,FINISHED
	}

	
}
