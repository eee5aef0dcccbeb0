/*
 * Sets the baby's gender to 1 (boy) or 2 (girl) from two TextViews and sends it with
 * HttpUtils.updateBabyInfo in the background. The same request resends the baby id, name and
 * birthday read from the inherited mLePreferences. On success the server message is toasted,
 * RESULT_OK with a "gender" extra is set, and the activity closes. On failure RESULT_CANCELED is
 * set, but the activity stays open.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;

import org.droidparts.annotation.inject.InjectView;

public class AlterBabyGenderActivity extends BaseActivity implements
		View.OnClickListener {
	@InjectView(id = R.id.boyGenderTextView, click = true)
	TextView boyGenderTextView;
	@InjectView(id = R.id.girlGenderTextView, click = true)
	TextView girlGenderTextView;

	/**
	 * Defaults to 1 (boy). onClick overwrites it before each request.
	 */
	private int gender = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_baby_gender_layout);
		setTitle("宝宝性别");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alter_baby_gender_layout, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.girlGenderTextView:
			gender = 2;
			modifyGender();
			break;
		case R.id.boyGenderTextView:
			gender = 1;
			modifyGender();
			break;
		default:
			break;
		}
	}

	private void modifyGender() {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity,
					ResponseResult result) {
				// finish is called only on success, yet overridePendingTransition runs in both
				// cases.
				if (result.isSuccess()) {
					Toast.makeText(getApplicationContext(),
							result.data, Toast.LENGTH_SHORT)
							.show();
					setIntentResult(true);
					finish();
				} else {
					setIntentResult(false);
				}
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				String babyId = String.valueOf(mLePreferences.getBabyId());
				String displayName = mLePreferences.getBabyName();
				String birthdayTime = mLePreferences.getBabyBirthday();
				String token = "YOUR_API_KEY";
				boolean isChange = true;

				return HttpUtils.updateBabyInfo(babyId,
						Tools.getSNO(activity), displayName, birthdayTime,
						String.valueOf(gender), token, isChange);

			}
		}).execute();
	}

	/**
	 * Only a success includes the "gender" extra, and it is sent as an int.
	 */
	private void setIntentResult(boolean isSucceed) {
		Intent returedIntent = new Intent();
		if (isSucceed) {
			returedIntent.putExtra("gender", gender);
			setResult(RESULT_OK, returedIntent);
		} else {
			setResult(RESULT_CANCELED, returedIntent);
		}
	}
}
