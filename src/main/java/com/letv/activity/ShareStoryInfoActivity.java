/*
 * Shows one shared story recording: it loads the share and story details, downloads an audio file
 * and a video file to external storage, and plays them together, with the video muted on a
 * SurfaceView and the sound coming from a separate MediaPlayer. It also lists comments, posts
 * comments and replies from a bottom input dialog, likes the share and pushes the story to a
 * device. Background threads never touch views; they post numbered messages to mHandler, whose
 * cases 1 to 10 do all UI updates on the main thread. Playback follows mMediaState from
 * NotDownload to Downloaded, then between Playing and Pause. checkFile can jump straight to
 * Downloaded when both files already exist. onCreate must run initView before setupDialog, and the
 * input dialog is only used after both have run.
 */
package com.letv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.adapter.ShareCommentListAdapter;
import com.letv.net.HttpClientHelper;
import com.letv.parse.JsonTool;
import com.letv.service.DeviceMonitorService2;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareStoryInfoActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		ShareCommentListAdapter.ShareAnswerListener {

	/**
	 * Looked up and shown only on the first play tap in the Downloaded state; registering this
	 * class as its callback is what later creates mp4Player in surfaceCreated.
	 */
	private SurfaceView surfaceView;
	
	@InjectView(id = R.id.end)
	private TextView end;
	
	@InjectView(click = true, id = R.id.playstatus)
	private ImageView playstatus;
	
	/**
	 * Story length text made by DateUtils.getTime from the story's "reslen" value; the detail
	 * thread writes it and message 6 shows it.
	 */
	private String reslen;
	
	@InjectView(id = R.id.download_progress)
	private DonutProgress mDownloadProgressbar;
	
	/**
	 * Audio player. The play tap creates it and surfaceCreated replaces it; surfaceDestroyed
	 * releases it and sets it to null.
	 */
	MediaPlayer mp3Player;
	/**
	 * Video player, muted with setVolume(0, 0) so sound comes only from mp3Player; while it is
	 * playing, UIUpdateThread keeps running.
	 */
	MediaPlayer mp4Player;
	
	@InjectView(id = R.id.start)
	private TextView start;
	
	@InjectView(id = R.id.playbar)
	private ProgressBar pBar;
	
	@InjectView(id = R.id.shareplaylayout)
	private RelativeLayout mVideoRelativeLayout;
	@InjectView(id = R.id.shareCommentlessImage)
	private View mShowLessView;
	
	/**
	 * Holds the comment dialog and its views, so that handler and the listeners can reach them;
	 * setupDialog builds it once.
	 */
	private static class DialogHolder {
	    public ImageView img;
	    public EditText editText;
	    public Dialog dialog;
	}
	
	@InjectView(click = true, id = R.id.like_linearlayout)
	private LinearLayout mLikeLayout;
	
	@InjectView(click = true, id = R.id.pushstory_linearlayout)
	private LinearLayout mPushStoryLayout;
	
	@InjectView(id = R.id.tell_another_linearlayout)
	private LinearLayout mTellAnotherStoryLinearLayout;
	
	@InjectView(id = R.id.share_story_comment_edit)
	private ImageView mCommentEditImage;
	
	/**
	 * 0 means a new top-level comment; any other value is the id of the comment being replied to.
	 * onPrepareReplyEdit sets it, and both a dismiss and a send result reset it.
	 */
	private int replyid = 0;
	
	private DialogHolder dialogHolder;
	
	/**
	 * Message 0 focuses the comment field and asks for the keyboard; any other value hides it.
	 * Only openCodeInputDialog posts here, with what 0.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dialogHolder.editText.requestFocus();
				openInputMethod(dialogHolder.editText);
			} else {
				closeInputMethod(dialogHolder.editText.getWindowToken());
			}
		}
	};

	/**
	 * Any exception is swallowed, so if the keyboard cannot be hidden it stays up without an
	 * error.
	 */
	@SuppressWarnings("deprecation")
	public void closeInputMethod(IBinder token) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the bottom comment dialog once per activity. It can be cancelled with back but not by
	 * a touch outside.
	 */
	private void setupDialog() {
		dialogHolder = new DialogHolder();
		Dialog mUserInputDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		mUserInputDialog.setCancelable(true);
		mUserInputDialog.setCanceledOnTouchOutside(false);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.widget_input_comment, null);
		final EditText editext = (EditText) layout.findViewById(R.id.edit_code);
		ImageView img = (ImageView) layout.findViewById(R.id.btn_action);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The send button and the keyboard's Done action take the same path: non-empty
				// text is sent for idShare, the keyboard is hidden and the dialog dismissed. Empty
				// text shows a toast and leaves the dialog open.
				String code = editext.getText().toString();
				if (Tools.isNotEmpty(code)) {
					// sendComment copies replyid before the dismiss below resets it to 0; if these
					// two calls swapped places, a reply would be posted as a new comment.
					sendComment(idShare, code);
					closeInputMethod(editext.getWindowToken());
					if(null != dialogHolder && null != dialogHolder.dialog){
						dialogHolder.dialog.dismiss();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		editext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action is handled here; returning false for any other action
				// leaves it to the EditText's default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String code = editext.getText().toString();
					if (Tools.isNotEmpty(code)) {
						sendComment(idShare, code);
						closeInputMethod(editext.getWindowToken());
						if(null != dialogHolder && null != dialogHolder.dialog){
							dialogHolder.dialog.dismiss();
						}
					} else {
						Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return false;
			}
		});
		// The layout fills the dialog, and the window is full width with bottom gravity, so the
		// input bar sits at the bottom of the screen.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.gravity = Gravity.BOTTOM;
		mUserInputDialog.addContentView(layout, contentParams);
		Window dialogWindow = mUserInputDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = LayoutParams.FILL_PARENT;
		dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER);
		dialogWindow.setAttributes(lp);
		dialogHolder.dialog = mUserInputDialog;
		// On show the dialog starts DeviceMonitorService2 with "root_visiblity" 404, and on
		// dismiss with 403.
		dialogHolder.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Intent intent = new Intent(ShareStoryInfoActivity.this, DeviceMonitorService2.class);
				intent.putExtra("root_visiblity", 404);
				startService(intent);
			}
		});
		dialogHolder.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override 
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent(ShareStoryInfoActivity.this, DeviceMonitorService2.class);
				intent.putExtra("root_visiblity", 403);
				startService(intent);
				// A dismiss by back key also clears a pending reply, so the next open writes a new
				// comment.
				replyid = 0;
			}
		});
		dialogHolder.img = img;
		dialogHolder.editText = editext;
	}
	

	/**
	 * Requests the keyboard with SHOW_IMPLICIT; exceptions are swallowed in the same way as in
	 * closeInputMethod.
	 */
	@SuppressWarnings("deprecation")
	public void openInputMethod(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
			
		}
	}
	/**
	 * Fills in the text, shows the dialog, and 60 ms later has handler focus the field and request
	 * the keyboard, so that request comes after the dialog window is up.
	 */
	private void openCodeInputDialog(String code) {
		dialogHolder.editText.setText(code);
		dialogHolder.dialog.show();
		handler.sendEmptyMessageDelayed(0, 60);
	}
	private void openCodeInputDialog() {
		openCodeInputDialog("");
	}
	
	/**
	 * The title is the "usrName" extra followed by a fixed suffix. setupDialog runs after initView
	 * and creates dialogHolder.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_story_info_layout);
		setTitle(getIntent().getStringExtra("usrName") + " 的分享");
		initView();
		setupDialog();
	}
	
	@InjectView(id = R.id.share_story_zan_count)
	private TextView zannum;
	
	@InjectView(id = R.id.shareimg)
	private ImageView shareimg;
	
	@InjectView(id = R.id.plusOneTextView)
	private TextView plusOneTextView;
	
	/**
	 * These come from the intent only when isLogin is true; otherwise they stay null or 0 and no
	 * detail is ever fetched.
	 */
	private String SNO;
	private int idShare;
	private int idStory;
	private int uid;
	
	/**
	 * The story's "data" object; the detail thread sets it and the tell-another tap reads it.
	 */
	private JSONObject mJsonData;
	
	private ListView mList;
	
	private boolean isLogin;
	
	private ImageLoader mImageLoader;
	
	private Animation pressedAnimation;
	private Animation mLikeAnimation;
	
	/**
	 * Loads animations and the image loader, then, only when logged in, reads the intent extras,
	 * shows the cover, wires the comment and video taps and starts the detail fetch. When not
	 * logged in, only the tell-another listener is set.
	 */
	private void initView() {
		pressedAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_pressed);
		mLikeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_up_out);
		mImageLoader = new ImageLoader(this);
		
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		if(isLogin) {
			SNO = getIntent().getStringExtra("SNO");
			idShare = getIntent().getIntExtra("idShare", 0);
			idStory = getIntent().getIntExtra("idStory", 0);
			uid = getIntent().getIntExtra("uid", 0);
			String cover = getIntent().getStringExtra("cover");
			
			mList = (ListView) findViewById(R.id.lv_share_story_comment);
			
			mImageLoader.DisplayImage(cover, shareimg, false);
			start.setText("0:00");
			mCommentEditImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openCodeInputDialog();
				}
			});
			
			mShowLessView.setVisibility(View.GONE);
			// Must exist before getShareStoryDetail, because the detail thread calls checkFile,
			// which uses it.
			fileutils = new FileUtils();
			getShareStoryDetail();
			mVideoRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap before surfaceCreated has made the video player does nothing.
					if(mp4Player == null) {
						return;
					}
					// Pause stops both players and shows the play icon; resume starts both again.
					if(mMediaState.equals(MediaState.Playing)) {
						mMediaState = MediaState.Pause;
						playstatus.setVisibility(View.VISIBLE);
						mp3Player.pause();
						mp4Player.pause();
					}else if(mMediaState.equals(MediaState.Pause)) {
						mMediaState = MediaState.Playing;
						playstatus.setVisibility(View.GONE);
						mp3Player.start();
						mp4Player.start();
						// The update thread ended with the pause.
						new Thread(new UIUpdateThread()).start();
					}
				}
			});
		}
		// The extras come from mJsonData, which the detail thread fills in; until it has, or if it
		// failed, a tap does nothing. pic2 is prefixed with Config.url.
		mTellAnotherStoryLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if (mJsonData == null) {
						return;
					}
					try {
						Intent recode = new Intent("com.letv.storyrecode");
						recode.putExtra("id", idStory);
						recode.putExtra("name", mJsonData.get("name").toString());
						recode.putExtra("lines", mJsonData.get("lines").toString());
						recode.putExtra("reslen", mJsonData.get("reslen").toString());
						recode.putExtra("url", mJsonData.get("url").toString());	
						recode.putExtra("pic2", Config.url + mJsonData.get("pic2").toString());
						startActivity(recode);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
	}
	
	/**
	 * One background thread makes two GETs in turn: the share detail, then the story. The story's
	 * "data" gives mJsonData and its length (message 6). The share's "data" fills mShareDetail and
	 * the two media URLs, then checkFile runs. Message 1 is sent even if parsing failed; the
	 * handler then finds no "zan" key and does nothing.
	 */
	private void getShareStoryDetail() {
		if (isLogin) {
			new Thread(new Runnable() {
				public void run() {
					String url = Config.HTTP_DOMAIN + "api/share/" + idShare
							+ "?sno=" + SNO + "&id=" + idStory
							+ "&key=" + Config.key;
					String result = HttpClientHelper.doGet(url);
					System.out.println("====share story detail = " + result);
					
					String story = Config.HTTP_DOMAIN + "api/story/" + idStory + "?sno="
							+ SNO + "&key=" + Config.key;
					String storydata = HttpClientHelper.doGet(story);
					try {
						// The "data" value is turned back into a string and parsed again as its
						// own object.
						mJsonData = new JSONObject(new JSONObject(storydata).get("data").toString());
						int len = mJsonData.getInt("reslen");
						reslen = DateUtils.getTime(len);
						Message message = new Message();
						message.what = 6;
						mHandler.sendMessage(message);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					mShareDetail = new HashMap<String, Object>();
					try {
						JSONObject jo = new JSONObject(new JSONObject(result).getString("data"));
						mShareDetail.put("id", jo.getInt("uid"));
						mShareDetail.put("uid", jo.getInt("uid"));
						mShareDetail.put("rid", jo.getInt("rid"));
						mShareDetail.put("ctime", jo.getInt("ctime"));
						mShareDetail.put("match_path", jo.getString("match_path"));
						mShareDetail.put("zan", jo.getInt("zan"));
						mShareDetail.put("cai", jo.getInt("cai"));
						mShareDetail.put("pnum", jo.getInt("pnum"));
						mShareDetail.put("video_url", jo.getString("video_url"));
						
						video_url = jo.getString("video_url");
						mp3_url = jo.getString("match_path");
						
						System.out.println("=======video_url====" + video_url);
						
						// Runs on this thread and may set mMediaState to Downloaded, so a later
						// play tap skips the download.
						checkFile();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			}).start();
		}
	}
	
	/**
	 * If the response or its data is empty, no message is sent and the view stays as it is. A
	 * "null" data string or an empty array sends message 3, which shows the no-comments image.
	 * Otherwise each item becomes a row; an item missing a field is skipped. For example, three
	 * items with one lacking "head" send message 2 with two rows.
	 */
	private void getShareStoryCommentList() {
		new Thread(new Runnable() {
			public void run() {
				String url = Config.HTTP_DOMAIN + "api/share/comment?id=" + idShare + "&key=" + Config.key;
				
				String result = HttpClientHelper.doGet(url);
				System.out.println("====story comment list = " + result);
				if(!Tools.isEmpty(result) && !Tools.isEmpty(JsonTool.fromJson(result).getData())){
					String data = JsonTool.fromJson(result).getData().toString();
						if(!Tools.isEmpty(data) && !"null".equals(data)) {
							JSONArray array = JsonTool.fromJson(result).getArray();
							// Rows are appended to the existing list by message 2, on the UI thread, as
							// the adapter shows that list. sendComment clears it before reloading, so
							// the list is not filled twice.
							if(mArrayList == null){
								mArrayList = new ArrayList<HashMap<String,Object>>();
							}
							ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
							for(int i = 0; i < array.length(); i ++){
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								try {
									JSONObject jo = new JSONObject(array.opt(i).toString());
									hashMap.put("id", jo.getInt("id"));
									hashMap.put("uid", jo.getInt("uid"));
									hashMap.put("nickname", jo.getString("nickname"));
									hashMap.put("head", jo.getString("head"));
									hashMap.put("content", jo.getString("content"));
									hashMap.put("ctime", jo.getInt("ctime"));
									hashMap.put("replies", jo.getJSONArray("replies"));
									rows.add(hashMap);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if(array.length() > 0){
								Message message = new Message();
								message.what = 2;
								message.obj = rows;
								mHandler.sendMessage(message);
							} else{
								Message message = new Message();
								message.what = 3;
								mHandler.sendMessage(message);
							}
						} else {
							Message message = new Message();
							message.what = 3;
							mHandler.sendMessage(message);
						}
				}
			}
		}).start();
		
	}
	/**
	 * Null until the detail thread parses the share; handler cases 1 and 9 check it for a "zan"
	 * key.
	 */
	private HashMap<String, Object> mShareDetail;
	
	/**
	 * Runs on the main thread. Every UI change asked for by the download, detail, comment and
	 * playback threads comes through these cases.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the like count, then starts the comment load, so comments are always fetched
			// after a successful share detail.
			case 1:
				if(mShareDetail != null && mShareDetail.containsKey("zan")){
					zannum.setText(mShareDetail.get("zan").toString() + "");
					getShareStoryCommentList();
				}
				break;
			case 2:
				// Appends the rows, then builds a new adapter over the whole list each time,
				// resets the list's height with Tools.setListViewHeightBasedOnChildren and moves
				// focus to the like count.
				mArrayList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				TextView count = (TextView) findViewById(R.id.share_story_comment_count);
				// The count is the size of the whole list; for example, five rows give "共5条评论".
				count.setText("共" + mArrayList.size() + "条评论");
				mListViewAdapter = new ShareCommentListAdapter(ShareStoryInfoActivity.this, mArrayList);
				mListViewAdapter.setShareAnswerListener(ShareStoryInfoActivity.this);
				mList.setAdapter(mListViewAdapter);
				Tools.setListViewHeightBasedOnChildren(mList);
				zannum.setFocusable(true);
				zannum.setFocusableInTouchMode(true);
				zannum.requestFocus();
				mShowLessView.setVisibility(View.GONE);
				mListViewAdapter.notifyDataSetChanged();
				break;
			case 3:
				mShowLessView.setVisibility(View.VISIBLE);
				break;
			// Both files are present: the progress ring is hidden and the play icon shown.
			case 4:
				mDownloadProgressbar.setVisibility(View.GONE);
				playstatus.setVisibility(View.VISIBLE);
				mMediaState = MediaState.Downloaded;
				break;
			// playtime is in milliseconds; for example, 65432 becomes 65 seconds for both the time
			// text and the bar.
			case 5:
				start.setText(DateUtils.getTime(playtime/1000));
				pBar.setProgress(playtime/1000);
				break;
			case 6:
				end.setText(reslen);
				break;
			// A real download is starting: the ring is shown on a 0–100 scale and the play icon
			// hidden.
			case 7:
				mDownloadProgressbar.setMax(100);
				mDownloadProgressbar.setVisibility(View.VISIBLE);
				playstatus.setVisibility(View.GONE);
				break;
			case 8:
				// Each file fills half of the ring, and arg1 picks the half: 0 for audio, 1 for
				// video. Video at 500 of 1000 bytes gives 25 + 50 = 75. The cover's alpha follows
				// only the current file, so at 50% it is 127 and it starts again from 0 for the
				// second file.
				mDownloadProgressbar.setProgress((int) (((double)downloadedSize/fileSize) * 50) + (50 * msg.arg1));
				// 封面图透明度随下载进度逐渐变化
				int progress = (int) (((double)downloadedSize/fileSize) * 100);
				int alpha = (int) (progress * 255 / (double)100);
				shareimg.setAlpha(alpha);
				break;
			// Shows the stored like count plus one; mShareDetail itself is left unchanged.
			case 9:
				if(mShareDetail != null && mShareDetail.containsKey("zan")){
					int nzan = Integer.parseInt(mShareDetail.get("zan").toString())+1;
					zannum.setText(String.valueOf(nzan));
				}
				break;
			// Sent when either download returns -1 or a connection cannot be opened.
			case 10:
				Toast.makeText(getApplicationContext(), "下载失败，请检查磁盘空间或者网络", Toast.LENGTH_SHORT).show();
				mDownloadProgressbar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	
	private FileUtils fileutils;
	private String mp3_url;
	private String video_url;
	/**
	 * Written by the download thread and read by handler case 8 on the main thread.
	 */
	private int fileSize;
	private int downloadedSize;
	
	/**
	 * Returns 1 if the file already exists, 0 after a full download and rename, and -1 for a null
	 * URL, a write error or a failed rename. An IOException while opening the connection or its
	 * stream goes to the caller. path is relative for FileUtils and uses the same folder name that
	 * getLocalPath joins to external storage.
	 */
	public int downloadFile(String urlStr, String path, boolean isMp3) throws IOException {
		if(urlStr != null){
			URL downloadurl = new URL(Tools.encodeUrl(urlStr));
			// The local name is the last segment of the decoded URL. It must match checkFile and
			// getLocalPath, or a downloaded file will not be found for playback.
			String out[] = URLDecoder.decode(urlStr, "UTF-8").split("/");
			String videoname = out[out.length-1];
			if(fileutils.isFileExist(path+videoname))
				return 1;
			else {
				HttpURLConnection urlconn = (HttpURLConnection) downloadurl.openConnection();
				InputStream inputstream = urlconn.getInputStream();
				fileSize = urlconn.getContentLength();
				// Sent only when a download really starts, not when the file already exists.
				mHandler.sendEmptyMessage(7);
				File file = null;
				try {
					if (!fileutils.isFileExist(path)) {
						fileutils.createSDDir(path);
					}
					// The download goes to a .part file that takes the real name only when complete,
					// so a download cut off midway is not taken for the file.
					file = fileutils.createSDFile(path+videoname+".part");
					OutputStream outputStream = new FileOutputStream(file);
					byte buffer[] = new byte[1024*4];
					int count =-1;
					// Reset for each file, so the second file's progress counts from 0 against its
					// own fileSize.
					downloadedSize = 0;
						while ((count = inputstream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, count);
							downloadedSize += count;
							System.out.println("=======downloadSize=====" + count);
							Message msg = new Message();
							msg.what = 8;
							if(isMp3)
								msg.arg1 = 0;
							else
								msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
						
					outputStream.flush();
					System.out.println("=======download_end======");
					if (file != null) {
						inputstream.close();
						outputStream.close();
						// The streams are closed before the rename; a failed rename leaves the
						// .part file and reports -1.
						return file.renameTo(new File(file.getParent(), videoname)) ? 0 : -1;
					}

				} catch (IOException e) {
					return -1;
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * The play icon's action depends on mMediaState; the like and push buttons each start a
	 * network task.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playstatus:
			// Starts the audio at once; the video starts in surfaceCreated once the surface
			// exists. surfaceCreated then rebuilds the audio player and seeks it to
			// mPreservedMp3Pos, which is 0 on a first play.
			if(mMediaState.equals(MediaState.Downloaded)) {
				playstatus.setVisibility(View.GONE);
				
				surfaceView = (SurfaceView) this.findViewById(R.id.myvideo);
				surfaceView.setVisibility(View.VISIBLE);
			    surfaceHolder = surfaceView.getHolder();
			    surfaceHolder.addCallback(this);
			    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			    
			    mp3Player = new MediaPlayer();
			    try {
			    	mp3Player.setDataSource(getLocalPath(mp3_url));
					mp3Player.prepare();
					mp3Player.start();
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
				
			} else if(mMediaState.equals(MediaState.NotDownload)){
				// Downloads audio and then video on one thread. Each result must be 0 or 1 (new or
				// already present); a -1 from either shows the failure toast.
				new Thread() {
					public void run() {
						try {
							int mp3_status = downloadFile(mp3_url, "lexiaobao/share/", true);
							int mp4_status = downloadFile(video_url, "lexiaobao/share/", false);
							if (mp3_status != -1 && mp4_status != -1) {
								mMediaState = MediaState.Downloaded;
								mHandler.sendEmptyMessage(4);
							} else {
								mHandler.sendEmptyMessage(10);
							}
						} catch (IOException e) {
							// The connection or its stream could not be opened.
							e.printStackTrace();
							mHandler.sendEmptyMessage(10);
						}
					};
				}.start();
			}else if(mMediaState.equals(MediaState.Playing)) {
				mMediaState = MediaState.Pause;
				playstatus.setVisibility(View.VISIBLE);
				if(mp3Player != null){
					mp3Player.pause();
				}
				if(mp4Player != null){
					mp4Player.pause();
				}
			} else if(mMediaState.equals(MediaState.Pause)) {
				mMediaState = MediaState.Playing;
				playstatus.setVisibility(View.GONE);
				if(mp3Player != null){
					mp3Player.start();
				}
				if(mp4Player != null){
					mp4Player.start();
					// The update thread ended with the pause.
					new Thread(new UIUpdateThread()).start();
				}
			}
			break;
		case R.id.like_linearlayout:
			zanvideo(idShare);
			break;
		case R.id.pushstory_linearlayout:
			// The listener is set again on every tap and replaces the previous one; the push
			// request is made when the press animation ends.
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
					playvideo(idStory);
				}
			});
			break;
		}
	}

	SurfaceHolder surfaceHolder;

	/** surfaceView的回调函数 **/
	public void surfaceCreated(SurfaceHolder holder) {
		mp4Player = new MediaPlayer();
		mp4Player.setDisplay(surfaceHolder);
		try {
			mp4Player.setDataSource(getLocalPath(video_url));
			mp4Player.prepare();
			mp4Player.seekTo(mPreservedMp4Pos);
			mp4Player.start();
			mp4Player.setVolume(0, 0);
			if (mp3Player != null) {
				mp3Player.release();
				mp3Player = null;
			}
			mp3Player = new MediaPlayer();
			mp3Player.setDataSource(getLocalPath(mp3_url));
			mp3Player.prepare();
			mp3Player.seekTo(mPreservedMp3Pos);
			mp3Player.start();
			new Thread(new UIUpdateThread()).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Playback positions in milliseconds, saved in onPause and used by surfaceCreated.
	 */
	private int mPreservedMp3Pos = 0;
	private int mPreservedMp4Pos = 0;
	
	/**
	 * Only records positions; the players themselves are released in surfaceDestroyed.
	 */
	public void onPause() {
		super.onPause();
		if (mp3Player != null) {
			mPreservedMp3Pos = mp3Player.getCurrentPosition();
		}
		if (mp4Player != null) {
			mPreservedMp4Pos = mp4Player.getCurrentPosition();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Releases both players together so audio and video end at the same time; surfaceCreated makes
	 * new ones. The fields are cleared first, so the update thread ends at its next check.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		MediaPlayer video = mp4Player;
		MediaPlayer audio = mp3Player;
		mp4Player = null;
		mp3Player = null;
		if (video != null) {
			video.release();
		}
		if (audio != null) {
			audio.release();
		}
	}

	/**
	 * Current video position in milliseconds, written by UIUpdateThread and read by message 5.
	 */
	private int playtime;

	/**
	 * Each play, resume or surface creation starts a fresh one.
	 */
	class UIUpdateThread implements Runnable {
		/**
		 * Poll interval in milliseconds.
		 */
		long time = 500;

		
		/**
		 * Polls every 500 ms and posts message 5 with the position in milliseconds. The loop ends
		 * once mp4Player is no longer playing, or has been released.
		 */
		public void run() {
			MediaPlayer player;
			// The field is read once per pass into player, so the check and the position read use
			// the same object even if surfaceDestroyed clears the field meanwhile.
			while ((player = mp4Player) != null && player.isPlaying()) {
				playtime = player.getCurrentPosition();
				mHandler.sendEmptyMessage(5);
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets Downloaded only if both final file names exist; otherwise the state stays as it is.
	 * Leftover .part files do not count.
	 */
	public void checkFile() {
		try {
			String mp3[] = URLDecoder.decode(mp3_url, "UTF-8").split("/");
			String mp4[] = URLDecoder.decode(video_url, "UTF-8").split("/");
			System.out.println("=====mp3===" + mp3[mp3.length - 1]
					+ ";;mp4==" + mp4[mp4.length - 1]);
			if (fileutils.isFileExist("lexiaobao/share/" + mp3[mp3.length - 1])
					&& fileutils.isFileExist("lexiaobao/share/"
							+ mp4[mp4.length - 1]))
				mMediaState = MediaState.Downloaded;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the external storage directory, the share folder and the last segment of the decoded
	 * URL. For example, "a/b%20c.mp3" gives ".../share/b c.mp3". Returns null if decoding fails.
	 */
	public String getLocalPath(String url) {
		String out[] = null;
		try {
			out = URLDecoder.decode(url, "UTF-8").split("/");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String path = null;
		if(out != null && out.length != 0){
			path = Environment.getExternalStorageDirectory() + "/lexiaobao/share/"
				+ out[out.length - 1];
		} 
		return path;
	}
	
	/**
	 * Playback flow states; mMediaState decides what the play icon does.
	 */
	private enum MediaState {
		None,
		// sdcard中没有音频文件
		NotDownload,
		// 已下载完成，准备播放
		Downloaded,
		// 正在播放
		Playing,
		// 暂停播放
		Pause
	}

	/**
	 * Starts as NotDownload; checkFile or a finished download moves it to Downloaded.
	 */
	private MediaState mMediaState = MediaState.NotDownload;
	
	private ShareCommentListAdapter mListViewAdapter;
	
	private ArrayList<HashMap<String, Object>> mArrayList;
	
	/**
	 * Asks HttpUtils.operateDevice to play this story for uid, then shows success or the server's
	 * message.
	 */
	private void playvideo(int sid) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					showToast("推送成功");
				} else {
					showToast(result.data);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.operateDevice(Tools.getSNO(activity),
						Config.key, "play", "story", sid, uid, -1, -1);
			}

		}).execute();
	}
	
	/**
	 * replyid is captured when the call is made, and a reply is sent if it is not 0. On success
	 * the list is cleared and the adapter notified before the reload, so message 2 appends to an
	 * empty list. replyid is reset whatever the result.
	 */
	private void sendComment(final int sid, final String comments){
		final int replyid = this.replyid;
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					showToast(result.data);
					if(mArrayList != null){
						mArrayList.clear();
						if(mListViewAdapter != null){
							mListViewAdapter.notifyDataSetChanged();
						}
					}
					getShareStoryCommentList();
				} else {
					showToast(result.data);
				}
				ShareStoryInfoActivity.this.replyid = 0;
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return replyid != 0 
						? HttpUtils.replyComment(sid, replyid, Tools.getSNO(activity), comments, Config.key) 
						: HttpUtils.addComment(sid, Tools.getSNO(activity), comments, Config.key);
			}

		}).execute();
	}

	/**
	 * Shows plusOneTextView for the length of the fade-up animation and hides it when the
	 * animation ends.
	 */
	private void startLikeAnimation() {
		plusOneTextView.setVisibility(View.VISIBLE);
		plusOneTextView.startAnimation(mLikeAnimation);
		mLikeAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				plusOneTextView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Sends a like through evaluateDubStory. On success the count and animation update; the
	 * server's message is shown in every case.
	 */
	private void zanvideo(final int sid) {
		new CustomAsyncTask(this, new IAsyncTask() {
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					Message message = new Message();
					message.what = 9;
					mHandler.sendMessage(message);
					startLikeAnimation();
				}
				showToast(result.data);
			}

			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.evaluateDubStory(
						Tools.getSNO(activity), sid, true, Config.key);
			}
		}).execute();
	}
	
	private void showToast(String result) {
		Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Drops messages still queued on both handlers, so they are not handled after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * replyid is set before the dialog opens, so the next send posts a reply to this comment.
	 */
	@Override
	public void onPrepareReplyEdit(int id) {
		this.replyid = id;
		openCodeInputDialog();
	}

	/**
	 * Opens the dialog for a new comment; replyid is normally 0 here because dismiss and send both
	 * reset it.
	 */
	@Override
	public void onPrepareEdit() {
		openCodeInputDialog();
	}
	
}
