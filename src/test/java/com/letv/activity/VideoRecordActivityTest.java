/*
 * Drives VideoRecordActivity under Robolectric. It fires surfaceCreated on the preview surface's
 * callbacks and pulls the camera out of CameraCore by reflection. It then feeds two fake preview
 * frames through the camera shadow and checks LiveEncoder's frame counter around each one.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorrobex.A6961908129125.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

import cn.soldafen.CameraCore;
import cn.soldafen.LiveEncoder;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

	/**
	 * The preview starts once the surface exists, and preview frames reach the encoder at the
	 * frame rate: the first frame only sets the time base.
	 */
	@Test
	public void previewFramesGoToTheEncoder() throws Exception {
		VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.mVideoView);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
		CameraCore core = null;
		// Every registered callback is told the surface exists; the cast takes the last callback
		// to be the CameraCore, and fails with ClassCastException if it is not one.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			core = (CameraCore) callback;
		}

		// CameraCore keeps its camera to itself; the shadow needs the instance to send frames.
		Field field = CameraCore.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(core);
		assertTrue(shadowOf(camera).isPreviewing());

		// The counter is read as a base rather than assumed to be zero, because getFrameCount is
		// static and other code in the same run may already have fed it.
		int frames = LiveEncoder.getFrameCount();
		// One YUV 4:2:0 frame at the preview size, 1.5 bytes per pixel.
		byte[] frame = new byte[CameraCore.preWidth * CameraCore.preHeight * 3 / 2];
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals(frames, LiveEncoder.getFrameCount());
		// CameraCore times frames with the wall clock, which Robolectric leaves running.
		Thread.sleep(70);
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals(frames + 1, LiveEncoder.getFrameCount());
	}
}
