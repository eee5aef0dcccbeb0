/*
 * Collects the parent's profile: avatar, nickname and an appellation picked from a spinner. Views
 * are looked up with findViewById in onCreate. The avatar view and the next button share one press
 * animation, and each click installs its own end listener before the animation runs. A picked
 * avatar is shown cropped, uploaded, and saved under "parent_image" in the "com.letv.user"
 * preferences, where setUserAvatar reads it on the next launch. Submit validates the nickname and
 * calls HttpUtils.updateParentInfo; success moves on to ConnectDeviceActivity.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ImageUtils;
import com.letv.util.PathUtil;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;

public class InputElderActivity extends BaseActivity {

	/**
	 * Request code matched in onActivityResult for the avatar picker.
	 */
	private final static int		REQUEST_PARENT_IMAGE	= 300;
	private final static String		TAG						= InputElderActivity.class.getSimpleName();

	private EditText				mElderNickNameEditText;
	private ImageView				mNextstepImageView;
	private ImageView				mElderImageView;
	private Spinner					mAppellationsSpinner;
	private Animation				pressedAnimation;

	/**
	 * Replaced by the spinner's current selection on each submit.
	 */
	private String					mApellationName			= "爸爸";
	private Uri						mParentUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_elder_layout);
		setTitle("添加家长信息");

		pressedAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_pressed);

		mElderImageView = (ImageView) findViewById(R.id.elderImageView1);

		mNextstepImageView = (ImageView) findViewById(R.id.next_img);
		mElderNickNameEditText = (EditText) findViewById(R.id.editText1);
		mAppellationsSpinner = (Spinner) findViewById(R.id.appellations_spinner);

		mElderImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(pressedAnimation);
				// pressedAnimation is shared with the next button, so this replaces whatever
				// listener that button set last.
				pressedAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent(InputElderActivity.this, SelectPicPopupWindow.class);
						// The picker gets the parent's avatar path to write the chosen image to.
						intent.putExtra("avatar_path", PathUtil.getElderAvatarPath(getApplicationContext()));
						startActivityForResult(intent, REQUEST_PARENT_IMAGE);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}

				});
			}
		});

		mNextstepImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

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
						// A nickname made only of spaces counts as empty; the untrimmed text is
						// what gets sent.
						if (!mElderNickNameEditText.getText().toString().trim().equals("")) {
							new CustomAsyncTask(InputElderActivity.this, new IAsyncTask() {

								@Override
								public void onRecieveData(Activity activity, ResponseResult result) {
									if (result.isSuccess()) {
										startActivity(new Intent(InputElderActivity.this, ConnectDeviceActivity.class));
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									} else {
										Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public ResponseResult doInbackground(Activity activity) {

									String nickname = mElderNickNameEditText.getText().toString();
									mApellationName = mAppellationsSpinner.getSelectedItem().toString();
									// The age is always sent as 1.
									int age = 1;

									// The head image argument is read from mLePreferences, not
									// taken from mParentUri.
									return HttpUtils.updateParentInfo(Tools.getSNO(activity), "YOUR_AUTHORIZATION_KEY", age, mApellationName, nickname, mLePreferences.getParentHeadImage());
								}
							}).execute();
						} else {
							Toast.makeText(getApplicationContext(), "请输入您的昵称!", Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		});

		setUserAvatar();
	}

	private void setUserAvatar() {
		// An empty default means no saved avatar, so the layout's image stays.
		String parentImagePath = getSharedPreferences("com.letv.user", Context.MODE_PRIVATE).getString("parent_image", "");

		if (Tools.isNotEmpty(parentImagePath)) {
			Uri parentUri = Uri.parse(parentImagePath);
			Bitmap originalBitmap = ImageUtils.getBitmapFromUri(this, parentUri);
			if (originalBitmap != null) {
				Bitmap bm = ImageUtils.scaleCropToFit(originalBitmap, 300, 300, true);
				mElderImageView.setImageURI(null);
				mElderImageView.setImageBitmap(bm);
			}

		}
	}

	private void storeUserInfo(String key, String value) {
		SharedPreferences prefs = getSharedPreferences("com.letv.user", Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).apply();
	}

	private Bitmap setImageViewContent(ImageView imageView, Uri original) {
		// Returns null for Uri.EMPTY or for an image that cannot be decoded; otherwise shows and
		// returns a 300x300 crop.
		if (original != Uri.EMPTY) {
			Bitmap originalBitmap = ImageUtils.getBitmapFromUri(this, original);
			if (originalBitmap == null) {
				return null;
			} else {
				Bitmap bitmap = ImageUtils.scaleCropToFit(originalBitmap, 300, 300, true); // crop to fit
				imageView.setImageURI(null);
				imageView.setImageBitmap(bitmap);

				return bitmap;
			}
		}

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		switch (requestCode) {
			case REQUEST_PARENT_IMAGE:
				if (resultCode == RESULT_OK) {
					// The picker returns the image URI as a string in the "image" extra.
					mParentUri = Uri.parse(returnedIntent.getExtras().getString("image"));

					if (mParentUri != null) {
						setImageViewContent(mElderImageView, mParentUri);
						// The upload gets the URI's path part, while the saved value is the full
						// URI string.
						uploadParentAvatar(mParentUri.getPath());
						storeUserInfo("parent_image", mParentUri.toString());
					}
				}
				break;

			default:
				break;
		}
	}

	private void uploadParentAvatar(final String filePath) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// The argument order differs from the baby upload: SNO, key, then the file path.
				return HttpUtils.uploadParentImage(Tools.getSNO(activity), "YOUR_AUTHORIZATION_KEY", filePath);
			}
		}).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.input_elder_layout, menu);
		return true;
	}

}
