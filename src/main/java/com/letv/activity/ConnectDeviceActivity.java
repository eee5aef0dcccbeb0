/*
 * Binds a device id, typed in or taken from the saved mac, to the logged-in account on the server.
 * The click handler checks the field and passes the id to bindDevice. That method sends the
 * request in the background. On success it records the mac in the preferences, in Config and in
 * SplashActivity's flags, then chooses the next screen from isBabyInfoFilled.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.util.Config;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;

import org.droidparts.annotation.inject.InjectView;

/**
 * Binds a device to the account by its id (the mac). On a first use (InputElderActivity) the
 * baby's screen follows; from the device's page (bind another device) the screen closes.
 */
public class ConnectDeviceActivity extends BaseActivity {

	@InjectView(id = R.id.input_deviceid)
	private EditText	mDeviceIdEditText;
	@InjectView(id = R.id.btn_next)
	private Button		mBindButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_connect);
		setTitle(getString(R.string.connect_device));

		// The account's device id from the login, if any, is offered.
		if (Tools.isNotEmpty(mLePreferences.getMac())) {
			mDeviceIdEditText.setText(mLePreferences.getMac());
		}

		mBindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed so that an id of only spaces counts as empty.
				final String mac = mDeviceIdEditText.getText().toString().trim();
				if (Tools.isEmpty(mac)) {
					showToast(ConnectDeviceActivity.this, "请输入设备ID");
					return;
				}
				bindDevice(mac);
			}
		});
	}

	private void bindDevice(final String mac) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
				// On refusal, nothing is saved and the user stays here to try again.
				if (!result.isSuccess()) {
					return;
				}
				// The mac is saved three times: in the preferences, so SplashActivity.loadAccount
				// finds it on the next launch; in Config.MAC_ID, for this process; and as the
				// bound flag.
				mLePreferences.setMac(mac);
				Config.MAC_ID = mac;
				SplashActivity.isDeviceBinded = true;
				if (SplashActivity.isBabyInfoFilled) {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					// This screen is not finished here, so Back from the baby screen returns to
					// it.
					startActivity(new Intent(ConnectDeviceActivity.this, InputBabyActivity.class));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// The account number comes from the preferences saved at login.
				return HttpUtils.bindDevice(mLePreferences.getSNO(), mac, "YOUR_ACCESS_CODE");
			}
		}).execute();
	}
}
