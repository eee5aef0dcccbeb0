/*
 * Shows a full-screen panel with three buttons. The photo buttons start the camera or the gallery
 * with startActivityForResult, and onActivityResult tells the two answers apart by request code. A
 * camera result is already in mAvatarFile. A gallery pick is first copied there by
 * copyToAvatarFile. returnImage then hands back the file's URI and closes the panel.
 */
package com.letv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.dorrobex.A6961908129125.R;
import com.letv.util.LeXiaoBaoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.droidparts.annotation.inject.InjectView;

/**
 * Avatar picker: takes a photo with the camera or picks one from the gallery, saves it to the
 * file the caller names in the "avatar_path" extra and returns that file's URI as the "image"
 * extra with RESULT_OK. Cancel, or a tap outside the panel (the panel is clickable, so its own
 * taps never reach onTouchEvent), closes it without a result.
 */
public class SelectPicPopupWindow extends BaseActivity implements View.OnClickListener {

	private static final String	TAG				= SelectPicPopupWindow.class.getSimpleName();
	/**
	 * The request codes only need to differ so that onActivityResult can tell the camera from the
	 * gallery.
	 */
	private static final int	REQUEST_CAMERA	= 1;
	private static final int	REQUEST_GALLERY	= 2;

	@InjectView(id = R.id.button1, click = true)
	private Button				mTakePhotoButton;
	@InjectView(id = R.id.button2, click = true)
	private Button				mPickPhotoButton;
	@InjectView(id = R.id.cancelButton, click = true)
	private Button				mCancelButton;

	/**
	 * The caller must supply avatar_path: new File with a null path throws NullPointerException in
	 * onCreate.
	 */
	private File				mAvatarFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_selector);
		// The panel is shown without the app's title bar.
		hideTitleView();
		// The window fills the screen, so taps outside the panel still reach this activity's
		// onTouchEvent.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mAvatarFile = new File(getIntent().getStringExtra("avatar_path"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		// Returning true marks the touch as handled.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button1:
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full picture to the avatar file, so its
				// result intent carries nothing that is needed.
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mAvatarFile));
				startActivityForResult(camera, REQUEST_CAMERA);
				break;
			case R.id.button2:
				Intent gallery = new Intent(Intent.ACTION_PICK);
				gallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(gallery, REQUEST_GALLERY);
				break;
			case R.id.cancelButton:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the camera or gallery is cancelled, the panel stays open for another choice.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CAMERA:
				// The camera wrote the photo to the avatar file itself.
				returnImage();
				break;
			case REQUEST_GALLERY:
				// The checks short-circuit, so a missing intent or URI never reaches the copy and
				// shows the failure toast instead.
				if (data != null && data.getData() != null && copyToAvatarFile(data.getData())) {
					returnImage();
				} else {
					showToast(this, "读取图片失败");
				}
				break;
			default:
				break;
		}
	}

	private void returnImage() {
		Intent returnedIntent = new Intent();
		returnedIntent.putExtra("image", Uri.fromFile(mAvatarFile).toString());
		setResult(RESULT_OK, returnedIntent);
		finish();
	}

	/** Copies the picked picture into the avatar file, so the caller can upload it by its path. */
	private boolean copyToAvatarFile(Uri picked) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(picked);
			if (in == null) {
				return false;
			}
			// Opening the stream overwrites any picture that was already in the avatar file.
			out = new FileOutputStream(mAvatarFile);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// The finally block still runs after this return, so both streams are closed before
			// the caller uses the file.
			return true;
		} catch (Exception e) {
			LeXiaoBaoLog.e(TAG, "copy " + picked + " failed: " + e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}
}
