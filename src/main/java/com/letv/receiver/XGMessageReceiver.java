/*
 * Receives push callbacks from the push library and turns notification clicks into in-app
 * navigation. When a notification is shown, it records its details and broadcasts
 * NOTIFICATION_SHOW. On a click with action type 0, it parses the JSON custom content, sends
 * logged-out users to login, and otherwise picks a screen from the "d" field. The radio, story and
 * collection targets first fetch details with an AsyncTask and start their screen from
 * onPostExecute. The other callbacks only log or do nothing.
 */
package com.letv.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.letv.activity.HomeActivity;
import com.letv.activity.LoginActivity;
import com.letv.activity.SliderActivity;
import com.letv.activity.SplashActivity;
import com.letv.activity.StoryDetailActivity;
import com.letv.activity.TalkToBabyActivity;
import com.letv.util.Config;
import com.letv.util.HttpUtils;
import com.letv.util.LePreferences;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.orange_box.storebox.StoreBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类说明 信鸽推送消息接收器
 * 
 */

public class XGMessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	/**
	 * A single broadcast intent, created once per receiver instance and reused for every shown
	 * notification.
	 */
	private final Intent intent = new Intent(
			"com.letv.activity.NOTIFICATION_SHOW");

	private void show(Context context, String text) {
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		// Either argument being null ends the callback before anything is recorded or broadcast.
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		XGNotification notific = new XGNotification();
		notific.setMsg_id(notifiShowedRlt.getMsgId());
		notific.setTitle(notifiShowedRlt.getTitle());
		notific.setContent(notifiShowedRlt.getContent());
		notific.setNotificationActionType(notifiShowedRlt
				.getNotificationActionType());
		notific.setActivity(notifiShowedRlt.getActivity());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stamps the record with the local time the notification was shown, as yyyy-MM-dd
		// HH:mm:ss.
		notific.setUpdate_time(sdf.format(Calendar.getInstance().getTime()));
		// The broadcast carries no extras, only the action string.
		context.sendBroadcast(intent);
	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Only action type 0 navigates. Type 2 only logs, and any other type logs an empty string.
		if (message.getActionType() == 0) {
			// 通知在通知栏被点击啦。。。。。
			// APP自己处理点击的相关动作
			text = "通知被打开 :" + message;
			String customContent = message.getCustomContent();
			if (customContent != null && customContent.length() != 0) {

				try {
					JSONObject customJson = new JSONObject(customContent);
					// The login state is read from SplashActivity's static flag. Logged-out users
					// go to LoginActivity no matter what "d" contains.
					if (SplashActivity.isLogin) {

						if (!customJson.isNull("d")) {
							String value = customJson.getString("d");
							if (Tools.isNotEmpty(value)) {
								// The checks are substring matches tried in order, and the first
								// hit wins. For example, "chat_story" opens the chat screen, and a
								// value matching none of them does nothing except log.
								if (value.contains("chat")) {
									// toBabay
									Intent it = new Intent(context,
											TalkToBabyActivity.class);
									it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(it);

								} else if (value.contains("cartoon")) {
									// A missing, zero or negative id falls back to HomeActivity. A
									// non-numeric id makes getInt throw, which lands in the catch
									// below.
									if (customJson.has("id") && customJson.getInt("id") > 0) {
										int itemId = customJson.getInt("id");
										toCollectionStoryDetail(context, itemId);
									} else {
										toHomeActivity(context);
									}

								}

								else if (value.contains("radio")) {

									if (customJson.has("id") && customJson.getInt("id") > 0) {
										int itemId = customJson.getInt("id");
										toRadioPage(context, itemId);

									} else {
										toHomeActivity(context);
									}

								}

								else if (value.contains("story")) {
									if (customJson.has("id") && customJson.getInt("id") > 0) {
										int itemId = customJson.getInt("id");
										toDubDetail(context, itemId);
									} else {
										toHomeActivity(context);
									}

								} else if (value.contains("h5")
										|| value.contains("H5")) {
									// For h5 the id field is read as a string and passed on as the
									// page link. An empty or missing id falls back to
									// HomeActivity.
									if (customJson.has("id")
											&& Tools.isNotEmpty(customJson
													.getString("id"))) {
										String targetUrl = customJson.getString("id");
										toWebPage(context, targetUrl);
									} else {
										toHomeActivity(context);
									}
								}

							}
							Log.d(LogTag, "get custom value:" + value);
						}
					} else {

						Intent it = new Intent(context, LoginActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}

				} catch (JSONException e) {
					// Returning here skips the final debug log of the click text.
					Log.e(LogTag, e.toString());
					return;
				}
			}
		} else if (message.getActionType() == 2) {
			// 通知被清除啦。。。。
			text = "通知被清除 :" + message;
		}
		Log.d(LogTag, text);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is set on every start from this receiver, because the context passed
	 * to it is not an Activity.
	 */
	private void toHomeActivity(Context context) {

		Intent it = new Intent(context, HomeActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/**
	 * Fetches the radio item in the background, then copies its fields into a bundle and starts
	 * the implicit com.letv.radiodetails action. A failed or empty response, or any missing field,
	 * means nothing is started.
	 */
	private void toRadioPage(final Context context, final int radioId) {

		// Created on the calling thread and captured for doInBackground, which reads getSNO from
		// it.
		final LePreferences le = StoreBox.create(context, LePreferences.class);
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPostExecute(ResponseResult result) {
				if (Tools.isNotEmpty(result) && result.isSuccess()) {

					try {
						JSONObject jsonObject = new JSONObject(result.data);
						Bundle resultBundle = new Bundle();
						resultBundle.putString("id", jsonObject.getString("id"));
						resultBundle.putString("author",
								jsonObject.getString("author"));
						resultBundle
								.putString("tittle", jsonObject.getString("name"));
						// The image path from the response is prefixed with Config.HTTP_DOMAIN to
						// form the full address.
						resultBundle.putString(
								"pic2",
								new StringBuilder(Config.HTTP_DOMAIN)
										.append(jsonObject.getString("pic2"))
										.toString());
						resultBundle
								.putString("content", jsonObject.getString("content"));

						resultBundle
								.putString("sumcount", jsonObject.getString("sumcount"));
						resultBundle.putString("sumhit", jsonObject.getString("sumhit"));
						resultBundle.putString("sumzan", jsonObject.getString("sumzan"));

						resultBundle.putString("type", jsonObject.getString("type"));
						// The radio screen is reached by an action string rather than a class, so
						// a component must declare that action for startActivity to resolve.
						Intent details = new Intent("com.letv.radiodetails");
						details.putExtras(resultBundle);
						details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(details);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected ResponseResult doInBackground(Void... params) {
				return HttpUtils.getRadioDetail(radioId, le.getSNO(),
						"SECRET_KEY_PLACEHOLDER");
			}
		}.execute();

	}

	private void toWebPage(Context context, String targetUrl) {

		Intent it = new Intent(context, SliderActivity.class);
		it.putExtra("link", targetUrl);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);

	}

	/**
	 * Fetches the story in the background and opens the com.letv.storyrecode action with its name,
	 * lines, reslen, url and pic2. The story id is passed as an int extra, not a string.
	 */
	private void toDubDetail(final Context context, final int storyId) {

		final LePreferences le = StoreBox.create(context, LePreferences.class);

		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPostExecute(ResponseResult result) {
				if (Tools.isNotEmpty(result) && result.isSuccess()) {

					try {
						JSONObject jsonObject = new JSONObject(result.data);
						Intent recode = new Intent("com.letv.storyrecode");
						recode.putExtra("id", storyId);
						// get throws JSONException for a missing key, which aborts the whole
						// launch. The value is then turned into text with toString.
						recode.putExtra("name", jsonObject.get("name").toString());
						recode.putExtra("lines", jsonObject.get("lines").toString());
						recode.putExtra("reslen", jsonObject.get("reslen")
								.toString());
						recode.putExtra("url", jsonObject.get("url").toString());
						// This image path is prefixed with Config.url, whereas the radio and
						// collection paths use Config.HTTP_DOMAIN.
						recode.putExtra(
								"pic2",
								new StringBuilder(Config.url).append(
										jsonObject.get("pic2").toString())
										.toString());
						recode.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(recode);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			protected ResponseResult doInBackground(Void... params) {
				return HttpUtils.getStoryDetails(storyId, le.getSNO(),
						"SECRET_KEY_PLACEHOLDER");
			}

		}.execute();

	}

	/**
	 * Fetches the collection entry and opens StoryDetailActivity. Every bundle value is a string,
	 * including the numeric id.
	 */
	private void toCollectionStoryDetail(final Context context,
			final int storyId) {
		final LePreferences le = StoreBox.create(context, LePreferences.class);
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPostExecute(ResponseResult result) {

				if (Tools.isNotEmpty(result) && result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(result.data);
						String title = jsonObject.getString("name");
						Bundle bundle = new Bundle();
						bundle.putString("id", String.valueOf(storyId));
						// The episode is always "0" when the screen is opened from a notification.
						bundle.putString("episodeId", String.valueOf(0));
						bundle.putString("name", title);
						bundle.putString("sumhit", jsonObject.getString("sumhit"));

						bundle.putString("sumcount",
								jsonObject.getString("sumcount"));
						bundle.putString("agemin",
								jsonObject.getString("agemin"));
						bundle.putString("agemax",
								jsonObject.getString("agemax"));
						bundle.putString("ctime", jsonObject.getString("ctime"));
						bundle.putString("sort", jsonObject.getString("sort"));
						bundle.putString("content",
								jsonObject.getString("content"));

						// pic1 takes precedence over pic2: only one image key is added, and
						// neither is added when both are null.
						if (!jsonObject.isNull("pic1")) {
							bundle.putString(
									"pic1",
									new StringBuilder(Config.HTTP_DOMAIN)
											.append(jsonObject.getString("pic1"))
											.toString());
						} else if (!jsonObject.isNull("pic2")) {
							bundle.putString(
									"pic2",
									new StringBuilder(Config.HTTP_DOMAIN)
											.append(jsonObject.getString("pic2"))
											.toString());
						}

						Intent toActivityIntent = new Intent(context,
								StoryDetailActivity.class);
						toActivityIntent.putExtras(bundle);
						toActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(toActivityIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			protected ResponseResult doInBackground(Void... params) {
				// Here getSNO comes before the id, which is the reverse of the argument order in
				// the radio and story requests.
				return HttpUtils.getCollectionDetail(le.getSNO(), storyId,
						"SECRET_KEY_PLACEHOLDER");
			}
		}.execute();
	}

	// 反注册回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	// 设置标签回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	// 删除标签回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	// 注册回调
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		// A null context or result makes the callback return without logging.
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// An errorCode of 0 is treated as a successful registration, and any other value is logged
		// with the code.
		if (errorCode == 0) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
	}

	// 消息透传回调
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {

		String text = "收到消息:" + message.toString();
		// Pass-through messages are parsed only to log the "d" value. No screen is opened, whether
		// or not the user is logged in.
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {

			try {
				JSONObject customJson = new JSONObject(customContent);
				// isNull is true both for an absent "d" key and for an explicit JSON null, so both
				// cases skip the log.
				if (!customJson.isNull("d")) {
					String value = customJson.getString("d");

					Log.d(LogTag, "get custom value:" + value);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
	}
}
