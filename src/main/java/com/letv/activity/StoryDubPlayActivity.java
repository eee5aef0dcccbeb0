/*
 * Plays a finished dub by running a muted video player on a SurfaceView alongside a separate audio
 * player, and downloads both media files first when they arrive as URLs. A click on the play
 * button drives a small state machine kept in mMediaState: NotDownload or Failed starts a
 * background download, Downloaded attaches the surface, and Playing and Pause toggle both players.
 * Worker threads reach the views only through mHandler messages, and they share the byte counters
 * and the played time with it as fields. surfaceCreated rebuilds both players each time the
 * surface appears, while onPause releases them and throws away half-finished downloads.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.DateUtils;
import com.letv.util.FileUtils;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ImageLoader;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.widget.progressbar.DonutProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.droidparts.annotation.inject.InjectView;

public class StoryDubPlayActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {


    /**
     * Extension and prefix build the local recording path used when the intent carries no voice
     * URL, e.g. name "abc" gives record_abc.mp3.
     */
    static final String EXTENSION = ".mp3";
    private static final String RECORD_PREFIX = "record_";
    private ImageLoader mImageLoader;
    private static final String TAG = StoryDubPlayActivity.class.getSimpleName();
    private TextView start, end;
    String videoStreamingURL;
    String audioStreamingURL;
    String reslen;
    private MediaPlayer videoMediaPlayer;
    private MediaPlayer audioMediaPlayer;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    ProgressBar pBar;
    private boolean mIsFirstTime = true; //是否是第一次播放
    private boolean mIsPlaying = false;
    private boolean mIsPause = false;
    private Animation pressedAnimation;
    private ImageView mPlayImageView;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Written by UIUpdateThread in milliseconds and read by handler message 5, which shows it in
     * seconds.
     */
    private int mPlayedTime;
    private RelativeLayout mRootLayout;
    private RelativeLayout mVideoLayout;
    private enum MediaState {
        None,
        NotDownload, // 没有下载
        Downloaded,  // 已经下载完成
        Downloading, //下载中
        Failed,      // 下载失败
        Playing,     // 播放中
        Pause        // 暂停中
    }
    /**
     * Starts as NotDownload so the first tap downloads; initView moves it straight to Downloaded
     * for a local recording. It is written from the download thread as well as the main thread.
     */
    private MediaState mMediaState = MediaState.NotDownload;
    /**
     * Set when a media extra is missing, so getLocalPath returns stored paths unchanged instead of
     * mapping URLs to the download folder; one missing extra switches this for both paths.
     */
    private boolean mFromRealtimeRecord = false;
    private FileUtils fileutils;
    String share_data;
    //分享
    ImageView py_1, py_2, py_3;
    //再来听听
    Button dub_play;
    //封面
    String pic;
    ImageView dub_img;
    String name;
    int id;
    //进度条
    @InjectView(id = R.id.my_dub_download_progress)
    private DonutProgress mDownloadProgressbar;
    /**
     * Byte counts of the file now downloading, set by downloadFile on the worker thread and read
     * by message 8 to draw progress; downloadedSize restarts at zero for each file.
     */
    private int fileSize;
    private int downloadedSize;


    /**
     * Runs on the main thread and is the only place where download and playback progress touch the
     * views; msg.what picks the update.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:// 下载完成
                    mDownloadProgressbar.setVisibility(View.GONE);
                    mPlayImageView.setVisibility(View.VISIBLE);
                    mMediaState = MediaState.Downloaded;
                    break;
                // Sent about every half second by UIUpdateThread; the progress bar's max is also
                // in seconds, taken from reslen or from the video duration.
                case 5:
                    start.setText(DateUtils.getTime(mPlayedTime / 1000));
                    pBar.setProgress(mPlayedTime / 1000);
                    break;
                case 6:
                    end.setText(reslen);
                    break;
                // Sent by each downloadFile call that actually connects, before any bytes are
                // copied, so the ring replaces the play button on a 0 to 100 scale.
                case 7:
                    mDownloadProgressbar.setMax(100);
                    mDownloadProgressbar.setVisibility(View.VISIBLE);
                    mPlayImageView.setVisibility(View.GONE);
                    break;
                // Worked example: with the mp3 half done, 0.5 * 50 + 0 * 50 gives 25; with the mp4
                // half done, arg1 is 1, so 0.5 * 50 + 50 gives 75.
                case 8:
                    // 音频(mp3)和视频(mp4)下载各占50%
                    mDownloadProgressbar.setProgress((int) ((double) downloadedSize / fileSize * 50) + msg.arg1 * 50);
                    int progress = (int) ((double) downloadedSize / fileSize * 100);
                    int alpha = (int) (progress * 255 / 100.0);
                    break;
                // Failure path: the play button comes back so a new tap retries, and both local
                // files are removed because either may be partial.
                case 10:
                    Toast.makeText(getApplicationContext(), "下载失败，请检查磁盘空间或者网络", Toast.LENGTH_SHORT).show();
                    mDownloadProgressbar.setVisibility(View.GONE);
                    mPlayImageView.setVisibility(View.VISIBLE);
                    deleteIncompleteFile();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_dub_play);
        setTitle(getIntent().getStringExtra("name"));
        // Held only between onResume and onPause, which acquire and release it as a pair.
        mWakeLock = Tools.getWakeLock(this, "preview clock");
        initView();
    }

    /**
     * Copies the intent extras into fields and wires the click listeners; no player is created
     * here.
     */
    private void initView() {
        fileutils = new FileUtils();
        mVideoLayout = (RelativeLayout)findViewById(R.id.video_layout);
        pBar =  (ProgressBar) findViewById(R.id.playbar);
        start = (TextView) findViewById(R.id.start);
        start.setText("0:00");
        end = (TextView) findViewById(R.id.end);
        mPlayImageView = (ImageView) findViewById(R.id.preview_play_btn);
        mRootLayout = (RelativeLayout) findViewById(R.id.story_dub_play_layout);
        pressedAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_pressed);
        Intent it = getIntent();
        reslen = it.getStringExtra("reslen");
        // reslen is a length in seconds that sets both the end label and the progress bar's max;
        // when absent, surfaceCreated later takes both from the video duration.
        if(reslen!=null){
        end.setText(DateUtils.getTime(Integer.parseInt(reslen)));
        pBar.setMax(Integer.parseInt(reslen));
        }else{
            end.setText("0:00");
        }
        id = it.getIntExtra("id", 0);
        dub_img = (ImageView) findViewById(R.id.video_image);
        pic = it.getStringExtra("pic2");
        name = it.getStringExtra("name");
        audioStreamingURL = it.getStringExtra("voice");
        // Without a voice URL the audio comes from a recording on external storage named after the
        // dub, and the screen starts in Downloaded so the first tap plays at once.
        if (audioStreamingURL == null) {
            audioStreamingURL = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/lexiaobao/"
                    + RECORD_PREFIX + name + EXTENSION;
            mFromRealtimeRecord = true;
            mMediaState = MediaState.Downloaded;
        }
        videoStreamingURL = it.getStringExtra("video");
        // Same fallback for the video, as the name plus .mp4 in the same folder.
        if (videoStreamingURL == null) {
            videoStreamingURL = Environment.getExternalStorageDirectory()
                    + "/lexiaobao/" +name+".mp4";
            mFromRealtimeRecord = true;
            mMediaState = MediaState.Downloaded; //是否从实时录制进入播放界面，如果是，就进入已下载状态
        }
        share_data = it.getStringExtra("share_data");

        mImageLoader = new ImageLoader(this);
        mImageLoader.DisplayImage(pic,dub_img,false);
        py_1 = (ImageView) findViewById(R.id.py_1);
        py_2 = (ImageView) findViewById(R.id.py_2);
        py_3 = (ImageView) findViewById(R.id.py_3);
        dub_play = (Button) findViewById(R.id.dub_play);
        py_1.setOnClickListener(this);
        py_2.setOnClickListener(this);
        py_3.setOnClickListener(this);
        dub_play.setOnClickListener(this);
        mPlayImageView.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
    }

    /**
     * Making the surface visible again recreates it, which runs surfaceCreated; clearing mIsPause
     * lets UIUpdateThread report progress again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
        mIsPause = false;
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    /**
     * Stops, releases and nulls both players; nulling the video field also ends UIUpdateThread's
     * loop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }
        mIsPause = true;
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        if ( audioMediaPlayer != null) {
            audioMediaPlayer.stop();
            audioMediaPlayer.reset();
            audioMediaPlayer.release();
            audioMediaPlayer = null;
        }
        if (videoMediaPlayer != null) {
            videoMediaPlayer.stop();
            videoMediaPlayer.reset();
            videoMediaPlayer.release();
            videoMediaPlayer = null;
        }
        // Leaving during a download deletes the partial files and resets the state. Because
        // downloadFile copies only while the state is Downloading, the worker stops at its next
        // read and the thread then reports failure.
        if (mMediaState == MediaState.Downloading || mMediaState == MediaState.Failed) {
            deleteIncompleteFile();
            mMediaState = MediaState.NotDownload;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The play button's action depends on mMediaState.
            case R.id.preview_play_btn:
                    // Adding the surface callback leads to surfaceCreated, which releases the
                    // audio player started just below and builds fresh video and audio players.
                    if (mMediaState.equals(MediaState.Downloaded)) {
                        mPlayImageView.setVisibility(View.GONE);
                        surfaceView = (SurfaceView) findViewById(R.id.preview_video);
                        surfaceView.setVisibility(View.VISIBLE);
                        surfaceHolder = surfaceView.getHolder();
                        surfaceHolder.addCallback(this);
                        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                        // The state becomes Playing only if prepare and start succeed; an error is
                        // printed and leaves the state at Downloaded.
                        audioMediaPlayer = new MediaPlayer();
                        try {
                            audioMediaPlayer.setDataSource(getLocalPath(audioStreamingURL));
                            audioMediaPlayer.prepare();
                            audioMediaPlayer.start();
                            mMediaState = MediaState.Playing;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else if (mMediaState.equals(MediaState.NotDownload) || mMediaState.equals(MediaState.Failed)) {

                        // Downloads audio first and then video on a plain thread; a file already
                        // present is skipped, and the handler restores or hides the play button
                        // when done.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    mMediaState = MediaState.Downloading;
                                    // Both files go under the folder that getLocalPath later maps
                                    // under external storage for playback.
                                    int mp3_status = downloadFile(audioStreamingURL, "lexiaobao/my_dubs/", true);
                                    int mp4_status = downloadFile(videoStreamingURL, "lexiaobao/my_dubs/", false);
                                    // onPause deletes the files and leaves Downloading: the download stops and fails
                                    if (mp3_status == -1 || mp4_status == -1 || mMediaState != MediaState.Downloading) {
                                        mMediaState = MediaState.Failed;
                                        mHandler.sendEmptyMessage(10);
                                    } else {
                                        mMediaState = MediaState.Downloaded;
                                        mHandler.sendEmptyMessage(4);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mMediaState = MediaState.Failed;
                                    mHandler.sendEmptyMessage(10);
                                }
                            }
                        }.start();

                    } else if (mMediaState.equals(MediaState.Playing)) {

                        // Pausing keeps both players and their positions, and the play button
                        // shows again as the way to resume.
                        mMediaState = MediaState.Pause;
                        mPlayImageView.setVisibility(View.VISIBLE);
                        if (audioMediaPlayer != null) {
                            audioMediaPlayer.pause();
                        }
                        if (videoMediaPlayer != null) {
                            videoMediaPlayer.pause();
                        }
                    } else if (mMediaState.equals(MediaState.Pause)) {

                        // Resumes both players from where they were paused.
                        mMediaState = MediaState.Playing;
                        mPlayImageView.setVisibility(View.GONE);
                        if (audioMediaPlayer != null) {
                            audioMediaPlayer.start();
                        }
                        if (videoMediaPlayer != null) {
                            videoMediaPlayer.start();
                        }
                    }


                break;

            case R.id.dub_play: {
                // The push request is sent only when the pressed animation ends, from the listener
                // set below.
                v.startAnimation(pressedAnimation);
                pressedAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playvideo(id);
                    }
                });
            }
            break;
            // These two icons open the other recording screens without passing any data.
            case R.id.py_1:
                startActivity(new Intent(this, TellStoryActivity.class));
                break;
            case R.id.py_2:
                startActivity(new Intent(this, TalkToBabyActivity.class));
                break;
            case R.id.py_3:
                //分享
                Intent shareintent = new Intent(this, SharePopupWindow.class);
                shareintent.putExtra("pic", pic);
                shareintent.putExtra("name", name);
                shareintent.putExtra("share_data", share_data);
                startActivity(shareintent);
                break;
            default:
                break;
        }
    }


    /**
     * Maps a media URL to where the download stores it: the URL is decoded and its last segment is
     * put under my_dubs on external storage, e.g. ".../a%20b.mp4" becomes ".../my_dubs/a b.mp4".
     * For local recordings the input is returned as is, and a decode failure yields null.
     */
    public String getLocalPath(String resultUrl) {
        String name = resultUrl;
        if (!mFromRealtimeRecord) {
            String[] out = null;
            try {
                out = URLDecoder.decode(resultUrl,"UTF-8").split("/");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String videoName = null;
            if (out != null) {
                if (out.length != 0) {
                    videoName = Environment.getExternalStorageDirectory()
                            + "/lexiaobao/my_dubs/" + out[out.length - 1];
                }
            }
            name = videoName;
        }
        return name;
    }

	/*
     * 删除下载不完整的文件
	 */
    private void deleteIncompleteFile() {
        // Both files are removed together, so the next tap downloads both again.
        String audioName = getLocalPath(audioStreamingURL);
        String videoName = getLocalPath(videoStreamingURL);
        fileutils.deleteFile(audioName);
        fileutils.deleteFile(videoName);
    }

    /**
     * 下载音频或视频文件
     *
     * @param resultUrl 音视频地址
     * @param savePath  存放音视频文件的路径
     * @param isMp3     是否为音频文件
     * @return 文件已存在返回1，下载成功返回0，失败返回-1
     * @throws IOException
     */
    public int downloadFile(String resultUrl, String savePath, boolean isMp3) throws IOException {
        // Returns 1 when the file exists, 0 after the copy ends, and -1 for a null URL or an
        // exception inside the copy. A failure to connect throws IOException to the caller, whose
        // thread reports it as failed.
        URL myFileUrl = null;
        int result = -1;
        if (resultUrl != null) {
            myFileUrl = new URL(Tools.encodeUrl(resultUrl));
            // The file name is the last decoded URL segment, the same rule getLocalPath uses to
            // find it again.
            String[] out = URLDecoder.decode(resultUrl,"UTF-8").split("/");
            String videoName = out[out.length - 1];
            if (fileutils.isFileExist(savePath + videoName)) {
                result = 1;
            } else {
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                InputStream istream = null;
                istream = conn.getInputStream();
                // 媒体文件总长度
                fileSize = conn.getContentLength();
                mHandler.sendEmptyMessage(7);
                try {
                    if (!fileutils.isFileExist(savePath)) {
                        fileutils.createSDDir(savePath);
                    }
                    File file = fileutils.createSDFile(savePath + videoName);
                    OutputStream os = new FileOutputStream(file);
                    byte buf[] = new byte[4096];
                    downloadedSize = 0;
                    // Copies in 4 KB chunks and stops at end of stream or as soon as mMediaState
                    // leaves Downloading, which is how onPause cancels it. Each chunk posts
                    // message 8 tagged with the half of the ring it fills.
                    do {
                        int count = istream.read(buf);
                        if (count == -1 || mMediaState != MediaState.Downloading) {
                            break;
                        }
                        os.write(buf, 0, count);
                        downloadedSize = downloadedSize + count;
                        System.out.println("=======downloadSize=====" + count);
                        Message msg = new Message();
                        msg.what = 8;
                        //mp3 arg1=0;  mp4 arg1=1;
                        if (isMp3) {
                            msg.arg1 = 0;
                        } else {
                            msg.arg1 = 1;
                        }
                        mHandler.sendMessage(msg);
                    }
                    while (true);
                    os.flush();
                    System.out.println("=======download_end======");
                    // A copy that was stopped early also reaches this point and returns 0; the
                    // caller tells the two cases apart by checking the state.
                    if (file != null) {
                        istream.close();
                        os.close();
                        result = 0;
                    }
                } catch (IOException e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * "init" attaches the surface the way the play button does; "continue" and "pause" start or
     * pause both players, toggle the button and dim the video to 70% while paused. mMediaState is
     * left unchanged.
     */
    private void previewRecord(int playId, String actionType) {
        //初始化
        if (actionType.equals("init") && Tools.isNotEmpty(audioStreamingURL)) {
            surfaceView = (SurfaceView) findViewById(R.id.preview_video);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else if (actionType.equals("continue")) {
            //播放
            mPlayImageView.setVisibility(View.GONE);
            mIsPlaying = true;
            surfaceView.setAlpha(1.0f);
            if ( audioMediaPlayer != null) {
                audioMediaPlayer.start();
            }
            if (videoMediaPlayer != null) {
                videoMediaPlayer.start();
            }
        } else if (actionType.equals("pause")) {
            // 暂停
            mPlayImageView.setVisibility(View.VISIBLE);
            mIsPlaying = false;
            surfaceView.setAlpha(0.7f);
            if (audioMediaPlayer != null) {
                 audioMediaPlayer.pause();
            }
            if (videoMediaPlayer != null) {
                videoMediaPlayer.pause();
            }
        }
    }

    /**
     * 推送播放
     */
    private void playvideo(final int sid) {
        // Asks the server through HttpUtils, with the device serial and Config.key, to "play" this
        // dub id as a "mine_story" item. The result appears as a toast, with the server's data
        // text on failure.
        new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity at) {
                return HttpUtils.operateDevice(
                        Tools.getSNO(mContext), Config.key, "play", "mine_story",
                        sid, -1, -1, -1);
            }

            @Override
            public void onRecieveData(Activity at, ResponseResult rst) {
                if (rst.isSuccess()) {
                    showToast("推送成功!");
                } else {
                    showToast(rst.data);
                }
            }
        }).execute();
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Runs each time the surface appears: onPreExecute drops any players, doInBackground prepares
     * the video and the audio from local paths, and onPostExecute starts them along with the
     * progress thread. Errors while preparing are only printed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                mPlayImageView.setVisibility(View.GONE);
                showloading("");
                if (videoMediaPlayer != null) {
                    videoMediaPlayer.release();
                    videoMediaPlayer = null;
                }
                if (audioMediaPlayer != null) {
                    audioMediaPlayer.release();
                    audioMediaPlayer = null;
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    videoMediaPlayer = new MediaPlayer();
                    videoMediaPlayer.setDisplay(surfaceHolder);
                    // The video is muted so that only the audio player's track is heard.
                    videoMediaPlayer.setVolume(0,0);
                    videoMediaPlayer.setDataSource(getLocalPath(videoStreamingURL));
                    videoMediaPlayer.prepare();

                    audioMediaPlayer = new MediaPlayer();
                    audioMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                    audioMediaPlayer.setDataSource(getLocalPath(audioStreamingURL));
                    //Prepare video and audio player
                    audioMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissLoading();
                mIsPlaying = true;
                mPlayImageView.setVisibility(View.GONE);
                // Without reslen the timeline comes from the video length, in seconds to match
                // message 5.
                if (reslen == null) {
                    if (videoMediaPlayer != null) {
                        int duration = videoMediaPlayer.getDuration() / 1000;
                        end.setText(DateUtils.getTime(duration));
                        pBar.setMax(duration);
                    }
                }
                // The progress thread starts with playback; it reports only while the video is
                // playing.
                if (videoMediaPlayer != null && audioMediaPlayer != null) {
                    new Thread(new UIUpdateThread()).start();
                    // The first surface starts playback. On later surfaces, such as after
                    // returning to the screen, both players start and are paused at once, so the
                    // play button waits for a tap.
                    if (mIsFirstTime) {
                        videoMediaPlayer.start();
                        audioMediaPlayer.start();
                        mIsFirstTime = false;
                    } else {
                        videoMediaPlayer.start();
                        audioMediaPlayer.start();
                        previewRecord(id, "pause");
                    }
                }
            }
        }.execute((Void) null);
    }

    /**
     * Polls the shared video player and posts its position twice a second while it plays and the
     * activity is in front.
     */
    class UIUpdateThread implements Runnable {
        long time = 500;

        @Override
        public void run() {
            //Video media player timer, posts the played time to the UI
            // onPause releases and nulls the player on the UI thread: it is read once per pass, and a
            // player released meanwhile ends the loop.
            MediaPlayer player;
            while ((player = videoMediaPlayer) != null) {
                try {
                    if (!mIsPause && player.isPlaying()) {
                        mPlayedTime = player.getCurrentPosition();
                        mHandler.sendEmptyMessage(5);
                        Thread.sleep(time);
                    }
                } catch (IllegalStateException e) {
                    break;
                } catch (InterruptedException e) {
                    // An interrupt clears the shared video field, so the loop ends at its next
                    // check.
                    videoMediaPlayer = null;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only stops the players; releasing them is left to onPause or the next surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (videoMediaPlayer != null) {
            videoMediaPlayer.stop();
        }
        if (audioMediaPlayer != null) {
            audioMediaPlayer.stop();
        }
    }
}
