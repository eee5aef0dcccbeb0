/*
 * Lets the user change the parent's nickname and save it on the server. onCreate fills the field
 * from the saved nickname and wires the title bar's button. A click trims and checks the text,
 * keeps it in mNewParentNickName and calls modifyParentNickName. That method's task sends the
 * update in the background, then shows the server's answer on the main thread.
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
 * Edits the parent's nickname. The title bar's button saves it on the server; on success the new
 * name goes back to the caller as the "newParentNickName" extra.
 */
public class AlterParentNickNameActivity extends BaseActivity {

	/**
	 * Filled by Injector inside setContentView; it is null before that call.
	 */
	@InjectView(id = R.id.newParentNickNameTextView)
	private EditText	mNewParentNickNameEditText;

	/**
	 * Written by the click handler before the task starts, then read by both the request and the
	 * result, so they always use the same value.
	 */
	private String		mNewParentNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_parent_nick_name_layout);
		setTitle("修改昵称");
		mUprightButton.setText("保存");
		mNewParentNickNameEditText.setText(mLePreferences.getParentNickname());

		mUprightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A nickname of only spaces trims to empty and is refused below.
				mNewParentNickName = mNewParentNickNameEditText.getText().toString().trim();
				if (Tools.isEmpty(mNewParentNickName)) {
					showToast(AlterParentNickNameActivity.this, "昵称不能为空!");
					return;
				}
				modifyParentNickName();
			}
		});
	}

	/**
	 * Like AlterAppellationActivity: age type 1, the stored appellation and head image go along
	 * with the new nickname. The screen stays open when the server refuses.
	 */
	private void modifyParentNickName() {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// The server's message is shown for success and for refusal alike.
				Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
				if (result.isSuccess()) {
					Intent returnedIntent = new Intent();
					// Only the caller learns the new name here; the preferences keep the old
					// nickname.
					returnedIntent.putExtra("newParentNickName", mNewParentNickName);
					setResult(RESULT_OK, returnedIntent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// The appellation and head image come from the preferences, so the update sends
				// them back unchanged.
				return HttpUtils.updateParentInfo(Tools.getSNO(activity), "YOUR_API_KEY", 1, mLePreferences.getParentCallname(),
						mNewParentNickName, mLePreferences.getParentHeadImage());
			}
		}).execute();
	}
}
