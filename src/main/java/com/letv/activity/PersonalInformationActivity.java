/*
 * Shows and edits a caregiver's and a baby's profile: avatars, nicknames, appellation, baby gender
 * and birthday. On create, initView reads the avatar URIs from the "com.letv.user" shared
 * preferences file and the other fields from mLePreferences, and fetches baby details from the
 * server when no baby name is stored. Each row opens a sub-screen through startActivityForResult
 * with its own request code, and onActivityResult updates the matching view and stores the new
 * value; avatar results are also uploaded. Birthday edits go through a date picker and are saved
 * locally only after the server reports success. Network calls use CustomAsyncTask: doInbackground
 * builds the request and onRecieveData handles its ResponseResult.
 */
package com.letv.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.A6961908129125.R;
import com.letv.domain.LeBaby2;
import com.letv.util.AES128;
import com.letv.util.CustomAsyncTask;
import com.letv.util.HttpUtils;
import com.letv.util.IAsyncTask;
import com.letv.util.ImageUtils;
import com.letv.util.PathUtil;
import com.letv.util.ResponseResult;
import com.letv.util.Tools;
import com.letv.view.YearMonthDayPicker;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields used here but not declared, such as mLePreferences, mUprightButton and mPressedAnimation,
 * are inherited from BaseActivity.
 */
public class PersonalInformationActivity extends BaseActivity {
	
	/**
	 * The InjectView fields must be bound to their layout views before initView runs, since
	 * initView reads or sets listeners on every one of them.
	 */
	@InjectView(id = R.id.parentImageView)
	private ImageView mParentImageView;
	@InjectView(id = R.id.babyImageView)
	private ImageView mBabyImageView;
	@InjectView(id = R.id.parentNickNameTextView)
	private TextView mParentNickNameTextView;
	@InjectView(id = R.id.babyNickNameTextView)
	private TextView babyNickNameTextView;
	@InjectView(id = R.id.babyGenderTextView)
	private TextView babyGenderTextView;
	@InjectView(id = R.id.babyBirthdayTextview)
	private TextView babyBirthdayTextView;
	@InjectView(id = R.id.appellationTextView)
	private TextView mAppellationTextView;
	private final String TAG = "PersonalInformationActivity";
	/**
	 * These hold the URI of the avatar currently shown; they are saved as strings under
	 * "parent_image" and "baby_image" so the next start can show them again.
	 */
	private Uri ParentUri;
	private Uri BabyUri;
	/**
	 * Each sub-screen gets a distinct code so onActivityResult can route its result; a new screen
	 * needs a new unused value.
	 */
	private final static int REQUEST_PARENT_IMAGE = 100;
	private final static int REQUEST_BABY_IMAGE = 101;
	private final static int REQUEST_BABY_NICKNAME = 102;
	private final static int REQUEST_BABY_GENDER = 103;
	private final static int REQUEST_BABY_BIRTHDAY = 104;
	private final static int REQUEST_PARENT_NICKNAME = 105;
	private final static int REQUEST_PARENT_APPELLATION = 106;
	/**
	 * Target size in pixels passed to scaleCropToFit for both avatar images.
	 */
	private static final int REQUIRED_WIDTH = 300;
	private static final int REQUIRED_HEIGHT = 300;
	
	
	// 宝宝信息
	@InjectView(id = R.id.babyImageLayout)
	private RelativeLayout mBabyImageLayout;
	@InjectView(id = R.id.babyNameLayout)
	private RelativeLayout mBabyNameLayout;
	@InjectView(id = R.id.babyGenderLayout)
	private RelativeLayout mBabyGenderLayout;
	@InjectView(id = R.id.babyBirthdayLayout)
	private RelativeLayout mBabyBirthdayLayout;
	
	//照顾者信息
	@InjectView(id = R.id.parentImageLayout)
	private RelativeLayout mParentImageLayout;
	@InjectView(id = R.id.parentNameLayout)
	private RelativeLayout mParentNameLayout;
	@InjectView(id = R.id.parentAppellationLayout)
	private RelativeLayout mParentAppellationLayout;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, which works on the views inside it.
		setContentView(R.layout.personal_information_layout);
		setTitle("个人信息");
		mUprightButton.setText("首页");
		
		initView();
		
	}

	/**
	 * No reload happens here, so values changed elsewhere while this activity stays alive are not
	 * picked up until it is recreated.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Decrypts result.data with AES128, maps it to LeBaby2, and keeps only the name and sex in
	 * mLePreferences before refreshing the baby rows. The birthday row still shows whatever
	 * mLePreferences already holds. A parse failure only prints a stack trace and leaves the views
	 * unchanged. A failed request shows result.data as a toast.
	 */
	private void getBabyDetails() {
		new CustomAsyncTask(this, new IAsyncTask() {
			
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					try {
						// The decrypted text is first parsed as a JSONObject and then
						// re-serialized, so malformed text fails with JSONException before Jackson
						// sees it.
						JSONObject json = new JSONObject(AES128.decrypt(result.data));
						
						ObjectMapper mapper = new ObjectMapper();
						LeBaby2 baby = mapper.readValue(json.toString() , LeBaby2.class);
						
						mLePreferences.setBabyName(baby.babyname);
						mLePreferences.setBabyGender(baby.sex);
						
						setViewByBaby();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.getBabyDetails(String.valueOf(mLePreferences.getBabyId()), mLePreferences.getSNO(), "YOUR_REQUEST_KEY" , true);
			}
		}).execute();
	}
	
	private void initView(){

		// Avatar paths live in this separate preferences file, the same one storeUserInfo writes;
		// all other profile fields come from mLePreferences.
		SharedPreferences preferences = getSharedPreferences(
				"com.letv.user", MODE_PRIVATE);
		String bambyImagePath = preferences
				.getString("baby_image", "");
		// An empty path means no avatar has been picked yet, so the view keeps its layout default.
		if (Tools.isNotEmpty(bambyImagePath)){
			BabyUri = Uri.parse(bambyImagePath);
			setImageViewContent(mBabyImageView, BabyUri);
		}

		String parentImagePath = preferences.getString("parent_image",
				"");
		if (Tools.isNotEmpty(parentImagePath)) {
			ParentUri = Uri.parse(parentImagePath);
			setImageViewContent(mParentImageView, ParentUri);
		}
		
		// Without a nickname (or with the literal "null") the parent is shown as 用户 followed by
		// the parent id, for example 用户42.
		if (Tools.isEmpty(mLePreferences.getParentNickname()) || "null".equals(mLePreferences.getParentNickname())) {
			mParentNickNameTextView.setText("用户" + mLePreferences.getParentId());			
		}else {
			mParentNickNameTextView.setText(mLePreferences.getParentNickname());
		}
		
		// The appellation is shown as stored, with no fallback text when it is empty.
		mAppellationTextView.setText(mLePreferences.getParentCallname());
		
		// An empty baby name is taken to mean the baby record was never loaded, which triggers the
		// network fetch; otherwise the local values are shown.
		if (Tools.isEmpty(mLePreferences.getBabyName())) {
			getBabyDetails();
		} else {
			setViewByBaby();
		}
		
		//点击事件
		mUprightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is installed on the shared animation each time the button is
				// clicked. Navigation waits for onAnimationEnd so the press animation finishes
				// before HomeActivity starts.
				v.startAnimation(mPressedAnimation);
				mPressedAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent(PersonalInformationActivity.this,HomeActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					}
				});	
			}
		});
		
		mBabyImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInformationActivity.this, SelectPicPopupWindow.class);
				// avatar_path tells the picker where to write the chosen image; the picker returns
				// that image's URI in the "image" extra.
				intent.putExtra("avatar_path", PathUtil.getBabyAvatarPath(getApplicationContext()));
				startActivityForResult(intent, REQUEST_BABY_IMAGE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mBabyNameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PersonalInformationActivity.this, AlterBabyNickNameActivity.class), REQUEST_BABY_NICKNAME);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			}
		});
		
		mBabyGenderLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PersonalInformationActivity.this, AlterBabyGenderActivity.class), REQUEST_BABY_GENDER);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
		});
		
		mBabyBirthdayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final YearMonthDayPicker ymdp = new YearMonthDayPicker(PersonalInformationActivity.this);
				// Only the first listener is given; confirming it sends the selected date to
				// updateBabyBirthDay. The second argument is null.
				ymdp.build(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateBabyBirthDay(ymdp.getSelectedDate());
					}
				}, null);

				ymdp.show();
				// The divider is looked up by its framework name after show(), once the dialog's
				// view hierarchy has been built.
				int titleDividerId = ymdp.getDialog().getContext().getResources()
						.getIdentifier("android:id/titleDivider", null, null);
				View titleDivider = ymdp.getDialog().findViewById(titleDividerId);
				// the title divider does not exist in every dialog theme
				if (titleDivider != null) {
					titleDivider.setBackgroundColor(getResources().getColor(R.color.setting_top_background));
				}
				
			}
		});
		
		mParentImageLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInformationActivity.this, SelectPicPopupWindow.class);
				intent.putExtra("avatar_path", PathUtil.getElderAvatarPath(getApplicationContext()));
		    	startActivityForResult(intent, REQUEST_PARENT_IMAGE);
		    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		mParentAppellationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PersonalInformationActivity.this, AlterAppellationActivity.class), REQUEST_PARENT_APPELLATION);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
		});
		
		mParentNameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PersonalInformationActivity.this, AlterParentNickNameActivity.class), REQUEST_PARENT_NICKNAME);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Gender 1 and 2 each select a label; any other value, such as 0, leaves the gender text as it
	 * was.
	 */
	private void setViewByBaby() {
		babyNickNameTextView.setText(mLePreferences.getBabyName());
		if (mLePreferences.getBabyGender() == 1) 
			babyGenderTextView.setText("王子");
		else if(mLePreferences.getBabyGender() == 2) 
			babyGenderTextView.setText("公主");
		
		babyBirthdayTextView.setText(mLePreferences.getBabyBirthday());
	}
	
	/**
	 * Sends the whole baby record, with name and gender taken from mLePreferences and the new
	 * birthday. Only on success are the server's message shown, the text updated and the date
	 * stored. On failure nothing is shown and the old birthday remains.
	 */
	private void updateBabyBirthDay(final String newBirthday) {
		new CustomAsyncTask(this, new IAsyncTask() {
			
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					
					Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
					
					babyBirthdayTextView.setText(newBirthday);
					mLePreferences.setBabyBirthday(newBirthday);
				}
			}
			
			@Override
			public ResponseResult doInbackground(Activity activity) {
				// The server receives the gender as text, for example 2 becomes "2".
				return HttpUtils.updateBabyInfo(String.valueOf(mLePreferences.getBabyId()), mLePreferences.getSNO(), mLePreferences.getBabyName(), newBirthday, String.valueOf(mLePreferences.getBabyGender()), "YOUR_REQUEST_KEY", true);
			}
		}).execute();
	}
	
	/**
	 * Any non-null result, success or not, has its data shown as a toast. Unlike the other tasks,
	 * this one passes the upload-failure text to execute and reads the SNO through Tools rather
	 * than mLePreferences.
	 */
	private void uploadBabyAvatar(final String filePath) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result != null) {
					Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				return HttpUtils.uploadBabyImage(Tools.getSNO(activity), filePath, "YOUR_REQUEST_KEY");
			}

		}).execute("上传头像失败，请检查网络连接!");
	}
	private void uploadParentAvatar(final String filePath) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result != null) {
					Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// The key comes before the file path here, the reverse of the order used by
				// uploadBabyImage.
				return HttpUtils.uploadParentImage(Tools.getSNO(activity), "YOUR_REQUEST_KEY", filePath);
			}

		}).execute("上传头像失败，请检查网络连接!");
	}
	
	/**
	 * Every case acts only on RESULT_OK, so a cancelled sub-screen changes nothing. On success the
	 * returned intent is expected to carry extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) { 
		super.onActivityResult(requestCode, resultCode, returnedIntent); 
		
		switch(requestCode) { 
		case REQUEST_PARENT_IMAGE:
			if (resultCode == RESULT_OK) {
				// The picked image is shown, uploaded from the URI's file path, and stored in
				// preferences. Because the store does not wait for the upload, the new avatar is
				// still shown on the next start even if the upload fails.
				ParentUri = Uri.parse(returnedIntent.getExtras().getString("image"));
				setImageViewContent(mParentImageView, ParentUri);
				uploadParentAvatar(ParentUri.getPath());
				storeUserInfo("parent_image",
						ParentUri.toString());
			}
			break;
		case REQUEST_BABY_IMAGE:
			if (resultCode == RESULT_OK){
				BabyUri = Uri.parse(returnedIntent.getExtras().getString("image"));
				setImageViewContent(mBabyImageView, BabyUri);
				uploadBabyAvatar(BabyUri.getPath());
				storeUserInfo("baby_image", BabyUri.toString());
			}
			break;
		case REQUEST_BABY_NICKNAME:
			if (resultCode == RESULT_OK){
				String newName = returnedIntent.getExtras().getString("newBabyNickName");
				babyNickNameTextView.setText(newName);
				// The new baby name is kept only in mLePreferences; no server call is made here.
				mLePreferences.setBabyName(newName);
			}
			break;
		case REQUEST_BABY_GENDER:
			if (resultCode == RESULT_OK){
				// getInt yields 0 when "gender" is missing. That leaves the label unchanged but
				// still stores 0.
				int gender = returnedIntent.getExtras().getInt("gender");
				if (gender == 1) 
					babyGenderTextView.setText("王子");
				else if(gender == 2) 
					babyGenderTextView.setText("公主");
				mLePreferences.setBabyGender(gender);
			}
			break;
		case REQUEST_PARENT_NICKNAME:
			if (resultCode == RESULT_OK){
				String newParentName = returnedIntent.getExtras().getString("newParentNickName");
				
				// This is the same fallback as initView. The raw value, even when empty or "null",
				// is stored, so initView applies the fallback again on the next start.
				if (Tools.isEmpty(newParentName) || "null".equals(newParentName)) {
					mParentNickNameTextView.setText("用户" + mLePreferences.getParentId());
				}else {
					mParentNickNameTextView.setText(newParentName);
				}
				
				mLePreferences.setParentNickname(newParentName);
			}
			break;
		case REQUEST_PARENT_APPELLATION:
			if (resultCode == RESULT_OK){
				String newAppellationName = returnedIntent.getExtras().getString("newAppellation");
				mAppellationTextView.setText(newAppellationName);
				// The appellation is stored as returned, with no empty check, matching how
				// initView displays it.
				mLePreferences.setParentCallname(newAppellationName);
			}
			break;
		} 
	} 
	
	/**
	 * apply updates the in-memory preferences at once and writes to disk asynchronously, so a
	 * following getSharedPreferences read in this process already sees the new value.
	 */
	private void storeUserInfo(String key, String value) {
		SharedPreferences preferences = getSharedPreferences(
				"com.letv.user", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	//矫正图片至指定大小
	private Bitmap setImageViewContent(ImageView imageView, Uri uri) {
		Bitmap bitmap = null;
		if (uri != Uri.EMPTY) {
			Bitmap original = ImageUtils.getBitmapFromUri(this, uri);
			if (original == null)
				return null;
			bitmap = ImageUtils.scaleCropToFit(original, REQUIRED_WIDTH, REQUIRED_HEIGHT, true);
			imageView.setImageURI(null);
			imageView.setImageBitmap(bitmap);
		}

		return bitmap;
	}
}
