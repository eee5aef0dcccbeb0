/*
 * Activates the device with a service card code typed into three text fields. When the submit
 * ripple finishes, a CustomAsyncTask joins the fields with hyphens and sends them, with the stored
 * SNO and MAC, to HttpUtils.activateDevice in the background. The server's message is always
 * toasted. On success the screen starts getExpiredDate, sets the static
 * SplashActivity.isDeviceActivated flag and opens HomeActivity. getExpiredDate fetches the device
 * detail, decrypts it and stores its expiry in Config.expiredAt. That fetch runs asynchronously
 * and is not awaited, so Config.expiredAt may be set only after HomeActivity has started.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.domain.LeMac2;
import com.letv.parse.JsonSerializer;
import com.letv.util.AES128;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.RippleView;

import org.droidparts.annotation.inject.InjectView;

import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.util.async.Async;

public class InputActivationActivity extends BaseActivity {

	@InjectView(id = R.id.editText1)
	private EditText		mEditText1;
	@InjectView(id = R.id.editText2)
	private EditText		mEditText2;
	@InjectView(id = R.id.editText3)
	private EditText		mEditText3;

	@InjectView(id = R.id.submitRippleView)
	private RippleView		mSubmitRippleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_activation_layout);
		setTitle("使用服务卡");

		initView();
	}

	private void initView() {

		mSubmitRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				// 网络访问，跳转

				new CustomAsyncTask(InputActivationActivity.this, new IAsyncTask() {

					@Override
					public void onRecieveData(Activity activity, ResponseResult result) {
						Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
						if (result.isSuccess()) {

							getExpiredDate();

							SplashActivity.isDeviceActivated = true;
							startActivity(new Intent(InputActivationActivity.this, HomeActivity.class));
						}
						// The transition is applied on failure as well, even though no new
						// activity was started then.
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}

					@Override
					public ResponseResult doInbackground(Activity activity) {
					    // The three parts are joined in field order, so "12", "34" and "56" become
					    // "12-34-56"; empty fields still add their hyphens, giving "--".
					    String sno = mEditText1.getText().toString()+"-"+mEditText2.getText().toString()+"-"+mEditText3.getText().toString();
						return HttpUtils.activateDevice(mLePreferences.getSNO(), mLePreferences.getMac(), sno,  "YOUR_AUTHORIZATION_KEY");
					}
				}).execute();

			}
		});
	}

	private void getExpiredDate() {
		// Fetch, filter, map and subscribe form one chain; a response that fails the filter never
		// reaches the decrypt step, and no error is shown.
		Async.start(new Func0<ResponseResult>() {

			@Override
			public ResponseResult call() {

				return HttpUtils.getDeviceDetail(mLePreferences.getMac(), mLePreferences.getSNO(), "YOUR_AUTHORIZATION_KEY", true);
			}
		}).filter(new Func1<ResponseResult, Boolean>() {

			@Override
			public Boolean call(ResponseResult response) {
				// Null, empty or unsuccessful responses are dropped here, which leaves
				// Config.expiredAt unchanged.
				if (response != null && Tools.isNotEmpty(response) && response.isSuccess()) {
					return true;
				}
				return false;
			}
		}).map(new Func1<ResponseResult, String>() {

			@Override
			public String call(ResponseResult response) {
				return response.data;
			}
		}).subscribe(new Action1<String>() {

			@Override
			public void call(String encryptedData) {

				// The data field holds ciphertext; only the decrypted text is JSON that can be
				// read as a LeMac2.
				String decrypted = AES128.decrypt(encryptedData);
				LeMac2 macInfo = JsonSerializer.getInstance().deserialize(decrypted, LeMac2.class);
				Config.expiredAt = macInfo.getExpiredAt();

			}
		});
	}

}
