/*
 * Starts the camera preview in onCreate, flips between the back and front cameras on demand, and
 * releases the camera in onDestroy. mCameraIndex records which camera CameraCore is currently
 * using, so the next tap asks for the other one. The flip takes effect in the index only when
 * CameraCore accepts it.
 */
package com.letv.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.dorrobex.A6961908129125.R;

import org.droidparts.annotation.inject.InjectView;

import cn.soldafen.CameraCore;

/**
 * Live video: CameraCore shows the camera's preview and feeds its frames to LiveEncoder. The
 * switch button changes between the back and the front camera.
 */
public class VideoRecordActivity extends BaseActivity {
	/**
	 * The preview frame rate handed to CameraCore.
	 */
	private static final int PREVIEW_FPS = 15;
	/**
	 * The display orientation, in degrees, handed to CameraCore.
	 */
	private static final int DISPLAY_ORIENTATION = 90;

	@InjectView(id = R.id.mVideoView)
	private SurfaceView mVideoView;
	@InjectView(id = R.id.switch_btn)
	private Button mSwitchButton;

	private CameraCore mCameraCore;
	/**
	 * The camera in use; it starts as the back camera, and only a switch that CameraCore accepts
	 * changes it.
	 */
	private int mCameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record_layout);
		setTitle(getString(R.string.title_activity_video_record));

		mCameraCore = new CameraCore(mCameraIndex, PREVIEW_FPS, DISPLAY_ORIENTATION);
		mCameraCore.startPreview(mVideoView);
		mSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int next = mCameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK
						? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
				// SwitchCamera leaves the camera as it was when there is only one
				if (mCameraCore.SwitchCamera(next) != -1) {
					mCameraIndex = next;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The camera is released before the activity finishes tearing down.
		mCameraCore.releaseCamera();
		super.onDestroy();
	}
}
