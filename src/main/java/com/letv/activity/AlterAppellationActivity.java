/*
 * Lets the user change the parent's appellation, either by tapping one of six preset TextViews or
 * by typing a value in a dialog. The choice is sent with HttpUtils.updateParentInfo in the
 * background, and the result goes back to the calling activity. The InjectView annotations bind
 * each view and, with click = true, route its clicks to onClick. The request also sends the
 * nickname and head image stored in the inherited mLePreferences, so those two values are resent
 * unchanged.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.letv.widget.CustomDialog;

import org.droidparts.annotation.inject.InjectView;

public class AlterAppellationActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(id = R.id.papaTextView, click = true)
	TextView papaTextView;
	@InjectView(id = R.id.mamaTextView, click = true)
	TextView mamaTextView;
	@InjectView(id = R.id.grandpapaTextView, click = true)
	TextView grandPapaTextView;
	@InjectView(id = R.id.grandmamaTextView, click = true)
	TextView grandMamaTextView;
	@InjectView(id = R.id.maternalGrandpapaTextView, click = true)
	TextView maternalPapaTextView;
	@InjectView(id = R.id.maternalGrandmamaTextView, click = true)
	TextView maternalMamaTextView;
	@InjectView(id = R.id.editableTextView, click = true)
	TextView editAppellationTextView;

	private String mNewAppellation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_appellation_layout);
		setTitle("修改称呼");
		// The papa string is the starting value. Every path that sends a request overwrites it
		// first.
		mNewAppellation = getString(R.string.appellation_papa);
	}

	/**
	 * Opens a dialog with a text field. Cancel only dismisses the dialog, and confirm sends the
	 * text unless it is empty.
	 */
	private void alterAppellation() {
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				this);
		customBuilder
				.setTitle("请输入新昵称")
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// mNewAppellation is overwritten even when the text is empty. In
								// that case the dialog stays open and a toast asks for a value.
								mNewAppellation = customBuilder.getEditText();
								if (Tools.isNotEmpty(mNewAppellation)) {
									modifyAppellation();
									dialog.dismiss();
								} else {
									AlterAppellationActivity
											.this.showToast(
													AlterAppellationActivity.this,
													"昵称不能为空!");
								}
							}
						});
		customBuilder.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alter_appellation_layout, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.papaTextView:
			// For a preset, the label shown on screen becomes the new appellation and is sent at
			// once, with no confirmation.
			mNewAppellation = papaTextView.getText().toString();
			modifyAppellation();
			break;
		case R.id.mamaTextView:
			mNewAppellation = mamaTextView.getText().toString();
			modifyAppellation();
			break;
		case R.id.grandpapaTextView:
			mNewAppellation = grandPapaTextView.getText().toString();
			modifyAppellation();
			break;
		case R.id.grandmamaTextView:
			mNewAppellation = grandMamaTextView.getText().toString();
			modifyAppellation();
			break;
		case R.id.maternalGrandpapaTextView:
			mNewAppellation = maternalPapaTextView.getText().toString();
			modifyAppellation();
			break;
		case R.id.maternalGrandmamaTextView:
			mNewAppellation = maternalMamaTextView.getText().toString();
			modifyAppellation();
			break;
		case R.id.editableTextView:
			alterAppellation();
			break;
		default:
			break;
		}
	}

	private void modifyAppellation() {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity,
					ResponseResult result) {
				// On success the server's message is toasted and RESULT_OK carries the new value.
				// On failure RESULT_CANCELED is set. In both cases the activity closes with a
				// slide-right animation.
				if (result.isSuccess()) {
					Toast.makeText(getApplicationContext(),
							result.data, Toast.LENGTH_SHORT)
							.show();
					setIntentResult(true);
				} else {
					setIntentResult(false);
				}
				AlterAppellationActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				String sno = Tools.getSNO(activity);
				// The id type is fixed at 1 for this request.
				int idType = 1;
				String nickName = mLePreferences.getParentNickname();
				String headImage = mLePreferences.getParentHeadImage();

				return HttpUtils.updateParentInfo(sno, "YOUR_API_KEY",
						idType, mNewAppellation, nickName, headImage);
			}
		}).execute();
	}

	/**
	 * setResult must run before finish for the caller to receive the result. Only a success adds
	 * the "newAppellation" extra.
	 */
	private void setIntentResult(boolean isSucceed) {
		Intent returnedIntent = new Intent();
		if (isSucceed) {
			returnedIntent.putExtra("newAppellation", mNewAppellation);
			setResult(RESULT_OK, returnedIntent);
		} else {
			setResult(RESULT_CANCELED, returnedIntent);
		}
	}
}
