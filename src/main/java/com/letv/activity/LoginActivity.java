/*
 * Sends the phone number and password to the server as encrypted JSON. If the reply decrypts to a
 * user, the account is stored in the preferences and the static login state, and the next screen
 * opens. login checks the input, encrypts it, shows the loading dialog and queues the Retrofit
 * call. Both callbacks dismiss the dialog before doing anything else.
 */
package com.letv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dorrobex.A6961908129125.R;
import com.letv.domain.LeUser2;
import com.letv.http.EncryptedCommonDataModel;
import com.letv.http.LoginService;
import com.letv.http.RetrofitHelper;
import com.letv.util.AES128;
import com.letv.util.Tools;
import com.letv.view.RippleView;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Logs in with the phone number and password: the login data goes to the server encrypted, the
 * account it returns is saved in LePreferences, and HomeActivity opens.
 */
public class LoginActivity extends BaseActivity {
	@InjectView(id = R.id.input_tel)
	private EditText mTelEditText;
	@InjectView(id = R.id.password)
	private EditText mPasswordEditText;
	@InjectView(id = R.id.loginRippleView)
	private RippleView mLoginRippleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		setTitle("登录");
		// Login starts only when the ripple animation completes.
		mLoginRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				login();
			}
		});
	}

	private void login() {
		String telephone = mTelEditText.getText().toString().trim();
		String password = mPasswordEditText.getText().toString().trim();
		// Both fields are trimmed and both are required, so leading or trailing spaces in a
		// password are dropped.
		if (Tools.isEmpty(telephone) || Tools.isEmpty(password)) {
			showToast(this, "请输入手机号和密码");
			return;
		}
		String data;
		try {
			// put with String values throws only for a null name, which cannot happen here. If the
			// checked exception ever does occur, login stops without any message.
			data = AES128.encrypt(new JSONObject().put("telephone", telephone).put("password", password).toString());
		} catch (JSONException e) {
			return;
		}
		showloading("正在登录...");
		RetrofitHelper.getInstance(this).create(LoginService.class).login(data)
				.enqueue(new Callback<EncryptedCommonDataModel<LeUser2>>() {
					@Override
					public void onResponse(Response<EncryptedCommonDataModel<LeUser2>> response, Retrofit retrofit) {
						dismissLoading();
						EncryptedCommonDataModel<LeUser2> body = response.body();
						// Retrofit gives a null body for a non-success HTTP status, which shows
						// the generic message. A body that does not decrypt to a user shows the
						// server's own data text instead.
						LeUser2 user = body == null ? null : body.getDecryptedData(LeUser2.class);
						if (user == null) {
							showToast(LoginActivity.this, body == null ? "登录失败，请稍后再试" : body.getData());
							return;
						}
						// This must run first: loadAccount inside saveUser refreshes
						// isBabyInfoFilled, and the next line uses that flag to choose the screen.
						saveUser(user);
						startActivity(new Intent(LoginActivity.this, SplashActivity.isBabyInfoFilled ? HomeActivity.class : InputElderActivity.class));
						// Finishing means Back from the next screen does not return to the login
						// form.
						finish();
					}

					@Override
					public void onFailure(Throwable t) {
						dismissLoading();
						showToast(LoginActivity.this, "登录失败，请检查网络连接");
					}
				});
	}

	private void saveUser(LeUser2 user) {
		mLePreferences.setSNO(user.sno);
		mLePreferences.setMac(user.mac);
		mLePreferences.setTelephone(user.telephone);
		mLePreferences.setParentId(user.parent_id);
		mLePreferences.setParentNickname(user.nickname);
		mLePreferences.setParentCallname(user.callname);
		mLePreferences.setParentHeadImage(user.head);
		mLePreferences.setBabyId(user.baby_id);
		mLePreferences.setBabyName(user.babyname);
		mLePreferences.setBabyGender(user.sex);
		mLePreferences.setBabyBirthday(user.birthday);
		// Refreshes SplashActivity's flags and Config from the values just saved.
		SplashActivity.loadAccount(mLePreferences);
	}
}
