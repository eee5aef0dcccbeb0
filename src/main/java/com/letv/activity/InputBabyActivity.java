/*
 * Collects a baby profile: avatar, nickname, birthday and gender. The birthday comes from a
 * YearMonthDayPicker dialog and is held in mBabyBirthDay. The avatar comes back from
 * SelectPicPopupWindow, is shown cropped and is uploaded, and its URI is saved in the
 * "com.letv.user" preferences under "baby_image" so that setBabyAvatar can restore it on the next
 * onCreate. The next button plays a press animation. When the animation ends, the nickname is
 * checked and the profile is posted through HttpUtils.updateBabyInfo. On success,
 * SplashActivity.isBabyInfoFilled is set and HomeActivity opens.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ImageUtils;
import com.letv.util.PathUtil;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.YearMonthDayPicker;

import org.droidparts.annotation.inject.InjectView;

public class InputBabyActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult uses to recognise the avatar picker's reply.
	 */
	private final static int		REQUEST_BABY_IMAGE	= 301;
	private final static String		TAG					= InputBabyActivity.class.getSimpleName();

	@InjectView(id = R.id.babyImageView)
	private ImageView				mBabyImageView;
	@InjectView(id = R.id.babyNicknameEditText)
	private EditText				mBabyNicknameEditText;
	@InjectView(id = R.id.babyBirthdayLayout)
	private RelativeLayout			mBabyBirthdayRelativelayout;
	@InjectView(id = R.id.next_img)
	private ImageView				mNextStepImageView;
	@InjectView(id = R.id.radioGroup1)
	private RadioGroup				mRadioGroup;
	@InjectView(id = R.id.babyBirthdayTextview)
	private TextView				mBabyBirthdayTextView;

	private Uri						mBabyUri;
	/**
	 * Gender code sent to the server: 1 or 2, recomputed from the radio group on each submit.
	 */
	private int						mBabyGender;
	/**
	 * Read once in onCreate from mLePreferences and sent as a string.
	 */
	private int						mBabyId;
	/**
	 * Sent unchanged if the user never confirms a date in the picker.
	 */
	private String					mBabyBirthDay		= "2010-01-01";
	private Animation				pressedAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_baby_layout);
		setTitle("添加宝宝信息");

		mBabyId = mLePreferences.getBabyId();
		pressedAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_pressed);
		mBabyBirthdayRelativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final YearMonthDayPicker ymdp = new YearMonthDayPicker(InputBabyActivity.this);

				ymdp.build(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateBabyBirthDay(ymdp.getSelectedDate());
					}
				}, null);
				ymdp.show();

				// The platform title divider is looked up by its resource name in the dialog's own
				// resources.
				int dividerId = ymdp.getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null); // 找到分割线的id
				View divider = ymdp.getDialog().findViewById(dividerId);
				// the title divider does not exist in every dialog theme
				if (divider != null) {
					divider.setBackgroundColor(getResources().getColor(R.color.setting_top_background)); // 分割线背景颜色
				}
			}
		});
		mBabyImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InputBabyActivity.this, SelectPicPopupWindow.class);
				intent.putExtra("avatar_path", PathUtil.getBabyAvatarPath(getApplicationContext()));
				startActivityForResult(intent, REQUEST_BABY_IMAGE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		mNextStepImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(pressedAnimation);
				// The listener is set on the shared animation on every click, replacing the
				// previous one; onAnimationEnd then does the validation and the submit.
				pressedAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// A nickname made only of spaces is rejected, but the name that is sent is
						// the untrimmed text.
						if (!mBabyNicknameEditText.getText().toString().trim().equals("")) {
							new CustomAsyncTask(InputBabyActivity.this, new IAsyncTask() {

								@Override
								public void onRecieveData(Activity activity, ResponseResult result) {
									if (result.isSuccess()) {
										SplashActivity.isBabyInfoFilled = true;
										startActivity(new Intent(InputBabyActivity.this, HomeActivity.class));
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									} else {
										Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
									}

								}

								@Override
								public ResponseResult doInbackground(Activity activity) {

									String babyName = mBabyNicknameEditText.getText().toString();
									// getBabyGender returns the checked button's index. Index 1
									// maps to 1, and any other index maps to 2, including -1 when
									// nothing is checked.
									if (getBabyGender() == 1) {
										mBabyGender = 1;
									} else {
										mBabyGender = 2;
									}
									return HttpUtils.updateBabyInfo(String.valueOf(mBabyId), mLePreferences.getSNO(), babyName, mBabyBirthDay, String.valueOf(mBabyGender), "YOUR_AUTHORIZATION_KEY",true);
								}
							}).execute();
						} else {
							Toast.makeText(getApplicationContext(), "宝宝昵称不能为空", Toast.LENGTH_SHORT).show();
						}
					}

				});
			}
		});
		setBabyAvatar();
	}

	private void setBabyAvatar() {
		// An empty default means no avatar was saved, so the placeholder image stays.
		String babyImagePath = getSharedPreferences("com.letv.user", Context.MODE_PRIVATE).getString("baby_image", "");

		if (Tools.isNotEmpty(babyImagePath)) {
			Uri babyUri = Uri.parse(babyImagePath);
			Bitmap originalBitmap = ImageUtils.getBitmapFromUri(this, babyUri);
			if (originalBitmap != null) {
				Bitmap bm = ImageUtils.scaleCropToFit(originalBitmap, 300, 300, true);
				// The URI source is cleared before the scaled bitmap is set, so the view shows
				// only the bitmap.
				mBabyImageView.setImageURI(null);
				mBabyImageView.setImageBitmap(bm);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		switch (requestCode) {
			case REQUEST_BABY_IMAGE:
				if (resultCode == RESULT_OK) {
					// The picker returns the chosen image as a URI string in the "image" extra.
					mBabyUri = Uri.parse(returnedIntent.getExtras().getString("image"));

					if (mBabyUri != null) {
						setImageViewContent(mBabyImageView, mBabyUri);

						// Only the path part of the URI goes to the upload; the full URI string is
						// what gets saved for setBabyAvatar.
						uploadBabyAvatar(mBabyUri.getPath());
						storeUserInfo("baby_image", mBabyUri.toString());
					}
				}
				break;

			default:
				break;
		}

	}

	/**
	 * apply() writes in the background. The same "com.letv.user" file is cleared by
	 * LeXiaoBaoApplication.forgetUser.
	 */
	private void storeUserInfo(String key, String value) {
		SharedPreferences prefs = getSharedPreferences("com.letv.user", Context.MODE_PRIVATE);
		prefs.edit().putString(key, value).apply();
	}

	private Bitmap setImageViewContent(ImageView imageView, Uri original) {
		// Compared by reference with Uri.EMPTY. The method returns null for that or for an
		// unreadable image, and otherwise returns the 300x300 bitmap it showed.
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

	private void uploadBabyAvatar(final String filePath) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.uploadBabyImage(mLePreferences.getSNO(), filePath, "YOUR_AUTHORIZATION_KEY");
			}
		}).execute();

	}

	/**
	 * Called from the picker's confirm button; the string is stored as the picker formats it and
	 * later sent as is.
	 */
	private void updateBabyBirthDay(String babyBirthday) {
		mBabyBirthDay = babyBirthday;
		mBabyBirthdayTextView.setText(mBabyBirthDay);
	}

	/**
	 * Finds the checked button by id and returns its position among the group's children.
	 */
	private int getBabyGender() {
		int radioButtonID = mRadioGroup.getCheckedRadioButtonId();
		View radioButton = mRadioGroup.findViewById(radioButtonID);
		return mRadioGroup.indexOfChild(radioButton);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.input_baby_layout, menu);
		return true;
	}

}
