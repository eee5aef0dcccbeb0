/*
 * Lets the user change the baby's nickname and save it on the server. onCreate fills the field
 * from the saved baby name and wires the title bar's button. The click handler trims and checks
 * the text, stores it in mNewBabyNickName and starts modifyBabyNickName. That method's task sends
 * the request in doInbackground and handles the answer in onRecieveData; both read the same field.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;

import org.droidparts.annotation.inject.InjectView;

/**
 * Edits the baby's nickname. The title bar's button saves it on the server; on success the new
 * name goes back to the caller as the "newBabyNickName" extra.
 */
public class AlterBabyNickNameActivity extends BaseActivity {

	/**
	 * Injector fills this field during BaseActivity.setContentView, so it stays null until
	 * onCreate has called setContentView.
	 */
	@InjectView(id = R.id.newBabyNickNameEditText)
	private EditText	mNewBabyNickNameEditText;

	/**
	 * Set on each click before the task starts. The background request and the result handler both
	 * read it, so they send and return the same name.
	 */
	private String		mNewBabyNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_baby_nick_name_layout);
		setTitle("宝宝昵称");
		// mUprightButton exists only after setContentView has built the title bar above the
		// layout.
		mUprightButton.setText("保存");
		mNewBabyNickNameEditText.setText(mLePreferences.getBabyName());

		mUprightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes a name of only spaces empty, so the check below refuses it.
				mNewBabyNickName = mNewBabyNickNameEditText.getText().toString().trim();
				if (Tools.isEmpty(mNewBabyNickName)) {
					showToast(AlterBabyNickNameActivity.this, "宝宝昵称不能为空");
					return;
				}
				modifyBabyNickName();
			}
		});
	}

	/**
	 * The server takes the whole baby record, so the stored gender and birthday go along with the
	 * new name. The screen stays open when the server refuses.
	 */
	private void modifyBabyNickName() {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// The server's text is shown whether it accepted the name or refused it.
				Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
				if (result.isSuccess()) {
					Intent returnedIntent = new Intent();
					// The preferences are not written here; the caller gets the new name only
					// through this extra.
					returnedIntent.putExtra("newBabyNickName", mNewBabyNickName);
					setResult(RESULT_OK, returnedIntent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.updateBabyInfo(String.valueOf(mLePreferences.getBabyId()), Tools.getSNO(activity), mNewBabyNickName,
						mLePreferences.getBabyBirthday(), String.valueOf(mLePreferences.getBabyGender()), "YOUR_API_KEY", true);
			}
		}).execute();
	}
}
