/*
 * Shows the user's profile screen: a header background, membership expiry text, account name and
 * avatar, and a row of entries that each open another screen with a slide transition. onCreate
 * sets up only the layout, the scaled header image, the shared press animation and the close
 * button's touch tint. All user data is rebound in onResume through initView, so changes made on
 * the login, settings or avatar screens appear on return. initView reads shared state from
 * SplashActivity.isDeviceActivated, Config.expiredAt and the BaseActivity preferences, and loads
 * the avatar only when a session number exists. Each click handler is a public method taking a
 * View that checks the view id before acting.
 */
package com.letv.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.pay.MembershipPackagesIntroductionActivity;
import com.letv.util.Config;
import com.letv.util.ImageUtils;
import com.letv.util.Tools;
import com.letv.view.SvgMaskedImageView;

import org.droidparts.annotation.inject.InjectView;

/**
 * 用户界面（我的）
 * 
 * @category ProfileActivity extends BaseActivity
 */
public class ProfileActivity extends BaseActivity {

	private static final String TAG = ProfileActivity.class.getSimpleName();
	@InjectView(id = R.id.home_top_background)
	private RelativeLayout mHometopBackground;
	@InjectView(id = R.id.home_face_img)
	private SvgMaskedImageView mHomeFaceImageView;
	@InjectView(id = R.id.expired_at_textview)
	private TextView mExpiredAtTextView;
	@InjectView(id = R.id.member_to_imageview)
	private ImageView mMemberToImageView;
	@InjectView(id = R.id.parentAccountIdTextView)
	private TextView mAccountIdTextView;
	/**
	 * The close image is tinted by the touch listener in onCreate and is also the id that
	 * backButtonClicked matches.
	 */
	@InjectView(id = R.id.imageView2)
	private ImageView mCloseImageView;

	/**
	 * Loaded once in onCreate and reused for every avatar press; addFacePhotoImageClicked attaches
	 * its end listener to this same object.
	 */
	private Animation mPressedAnimation;

	/** （非 Javadoc） 重写 Activity 生命周期 onCreate */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);
		// Decodes the header at inSampleSize 2, which halves each side and leaves about a quarter
		// of the pixels; for example, a 1080x600 resource becomes 540x300.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Bitmap bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.profile_top_background, options);
		Drawable bd = new BitmapDrawable(getResources(), bg);
		mHometopBackground.setBackgroundDrawable(bd);

		hideTitleView();

		mPressedAnimation = AnimationUtils.loadAnimation(ProfileActivity.this,
				R.anim.anim_pressed);

		// On ACTION_DOWN a multiply colour filter darkens the close image, and on ACTION_UP the
		// filter is cleared. Returning false leaves the event unconsumed, so the view's normal
		// click handling still runs.
		mCloseImageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCloseImageView.setColorFilter(0x99C7C7C7,
							PorterDuff.Mode.MULTIPLY);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mCloseImageView.setColorFilter(null);
				}
				return false;
			}
		});
	}

	/**
	 * 设置用户头像
	 */
	private void setUserAvatar() {
		// Home Face Image
		SharedPreferences sp = getSharedPreferences("com.letv.user", MODE_PRIVATE);
		// The empty default means nothing is stored, and in that case the current avatar image is
		// left untouched.
		String parentImagePath = sp.getString("parent_image", "");
		if (Tools.isNotEmpty(parentImagePath)) {
			Uri parentUri = Uri.parse(parentImagePath);
			Bitmap originalBitmap = ImageUtils.getBitmapFromUri(
					ProfileActivity.this, parentUri);

			// If the URI cannot be read into a bitmap, nothing changes; otherwise the bitmap is
			// scaled and cropped to 300x300 before display.
			if (originalBitmap != null) {
				Bitmap bm = ImageUtils.scaleCropToFit(originalBitmap, 300, 300,
						true);
				// Clearing any URI-based image first ensures the bitmap set next is what the view
				// shows.
				mHomeFaceImageView.setImageURI(null);
				mHomeFaceImageView.setImageBitmap(bm);
			}
		}
	}

	/** （非 Javadoc） 重写 Activity 生命周期 onResume */
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding here rather than in onCreate picks up membership, nickname and avatar changes
		// made on screens opened from this one.
		initView();
	}

	/**
	 * 初始化界面元素 绑定数据
	 */
	private void initView() {
		// The expiry text appears only when the device is activated and Config.expiredAt is
		// non-empty; otherwise the sign-up prompt is shown. An expiry containing "2038" gets a
		// fixed label and hides the member-to image. Any other value is shown as itself followed
		// by the expiry suffix, with the image visible.
		if (SplashActivity.isDeviceActivated && Tools.isNotEmpty(Config.expiredAt)) {
			if (Tools.isNotEmpty(Config.expiredAt)
					&& Config.expiredAt.contains("2038")) {
				mExpiredAtTextView.setText("终身会员");
				mMemberToImageView.setVisibility(View.GONE);
			} else {
				mMemberToImageView.setVisibility(View.VISIBLE);
				mExpiredAtTextView.setText(Config.expiredAt + " 到期");
			}
		} else {
			mExpiredAtTextView.setText("开通会员，尊享特权");
		}
		// Without a session number, the user is sent to LoginActivity and the name and avatar are
		// not bound. This activity is not finished, so coming back from login runs onResume and
		// this check again.
		if (Tools.getSNO(mContext) == null) {
			Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(ProfileActivity.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			// With no stored nickname, the label falls back to a prefix plus the parent id; for
			// example, id 42 shows the prefix followed by "42".
			if (Tools.isEmpty(mLePreferences.getParentNickname())) {
				mAccountIdTextView.setText("用户"
						+ String.valueOf(mLePreferences.getParentId()));
			} else {
				mAccountIdTextView.setText(mLePreferences.getParentNickname());
			}
			setUserAvatar();
		}
	}

	/**
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile_layout, menu);
		return true;
	}

	/**
	 * 返回按钮事件 View事件Handler 栈底
	 * 
	 * @param v
	 */
	public void backButtonClicked(View v) {
		// Finishes and then overrides the transition so the screen slides out to the right, the
		// reverse of the left slide used when child screens open.
		if (v.getId() == R.id.imageView2) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * 设置按钮事件 View事件Handler 进入设置界面
	 * 
	 * @param v
	 */
	public void settingButtonClicked(View v) {
		if (v.getId() == R.id.setting_imageivew) {
			Intent toSettingIntent = new Intent(ProfileActivity.this,
					SettingActivity.class);
			startActivity(toSettingIntent);

			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 编辑头像按钮事件 View事件Handler 进入编辑头像界面
	 * 
	 * @param v
	 */
	public void addFacePhotoImageClicked(View v) {
		if (v.getId() == R.id.home_face_img) {
			// The press animation plays first, and the avatar-editing screen opens only in
			// onAnimationEnd, so navigation waits for the animation to finish. Because the
			// animation object is shared, each click replaces its listener.
			v.startAnimation(mPressedAnimation);

			mPressedAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {

							Intent toPersonalInformationIntent = new Intent(
									ProfileActivity.this,
									PersonalInformationActivity.class);
							startActivity(toPersonalInformationIntent);

							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}

					});
		}
	}

	/**
	 * 会员信息按钮事件 View事件Handler 进入会籍套餐界面
	 * 
	 * @param v
	 */
	public void membershipPackageIntroButtonClicked(View v) {
		// The packages screen opens only when no expiry is known or the expiry lacks "2038"; with
		// a "2038" expiry this click does nothing.
		if (!Tools.isNotEmpty(Config.expiredAt)
				|| !Config.expiredAt.contains("2038")) {
			if (v.getId() == R.id.membershipPackageIntroLinearLayout) {
				Intent toMembership = new Intent(ProfileActivity.this,
						MembershipPackagesIntroductionActivity.class);
				startActivity(toMembership);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * 我的录音按钮事件 View事件Handler 进入我的录音界面
	 * 
	 * @param v
	 */
	public void recordButtonClicked(View v) {
		// This handler and the ones below share one pattern: check the id, start the target
		// activity, then apply the left-slide transition that pairs with the right slide used by
		// back and exit.
		if (v.getId() == R.id.recordLinearLayout) {

			Intent toDub = new Intent(ProfileActivity.this,
					MyRecordingsActivity.class);
			startActivity(toDub);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 我的收藏按钮事件 View事件Handler 进入我的收藏界面
	 * 
	 * @param v
	 */
	public void favoriteButtonClicked(View v) {
		if (v.getId() == R.id.favoriteLinearLayout) {

			Intent toFavorite = new Intent(ProfileActivity.this, MyFavoriteActivity.class);
			startActivity(toFavorite);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 下载管理按钮事件 View事件Handler 进入下载管理界面
	 * 
	 * @param v
	 */
	public void downloadedButtonClicked(View v) {
		if (v.getId() == R.id.downloadedLinearLayout) {

			Intent toDownloaded = new Intent(ProfileActivity.this,
					MyDownloadedActivity.class);
			startActivity(toDownloaded);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 播放历史按钮事件 View事件Handler 进入播放记录界面
	 * 
	 * @param v
	 */
	public void playlistButtonClicked(View v) {
		if (v.getId() == R.id.playlistLinearLayout) {

			Intent toPlaylist = new Intent(ProfileActivity.this,
					MyPlaylistActivity.class);
			startActivity(toPlaylist);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 我的设备按钮事件 View事件Handler 进入我的设备界面
	 * 
	 * @param v
	 */
	public void deviceButtonClicked(View v) {
		if (v.getId() == R.id.deviceLinearLayout) {

			Intent toDevice = new Intent(ProfileActivity.this,
					DevicePropertyActivity.class);
			startActivity(toDevice);

			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * 退出按钮事件 View事件Handler
	 * 
	 * @param v
	 */
	public void exitButtonClicked(View v) {
		// Behaves like the close button: finishes with the right-slide transition.
		if (v.getId() == R.id.exitRelativeLayout) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

    @Override
    public void onBackPressed() {
        // The transition is overridden after super.onBackPressed, so the default back finish also
        // uses the right slide.
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
