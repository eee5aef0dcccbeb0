/*
 * Opens an Android camera on a SurfaceView, previews NV21 frames, and passes those frames to
 * LiveEncoder.putVideoData at about the configured rate. startPreview registers this object as the
 * holder's callback. surfaceCreated stores the holder and opens the camera through initCamera, and
 * surfaceDestroyed releases it. Frames arrive through a single preallocated buffer, which
 * onPreviewFrame hands back after every frame. SwitchCamera closes the current camera and reopens
 * another index, but only once a surface holder has been stored.
 */
package cn.soldafen;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.List;

public class CameraCore implements Camera.PreviewCallback,
        SurfaceHolder.Callback {

    final private String subTAG = "SoldaFen.CameraCore";
    /**
     * Static fields, so the size most recently chosen by initCamera is shared by every instance of
     * the class.
     */
    public static int preWidth = 0;
    public static int preHeight = 0;
    /**
     * The target frame rate. It must be positive, because onPreviewFrame divides 1000 by it and
     * zero would throw ArithmeticException.
     */
    private int preFps;
    private int mDisOrientation=0;
    private Camera mCamera = null;
    private byte[] mPreviewBuffer;
    private SurfaceHolder currentHolder = null;
    private int camIdx = 0;
    /**
     * These hold millisecond wall-clock times that onPreviewFrame uses for throttling. Zero means
     * that no frame has been seen yet.
     */
    private long now, lastSentTime;

    public CameraCore(int cameraindex, int previewFrameRate, int mDisOrientation) {
        camIdx = cameraindex;
        preFps = previewFrameRate;
        this.mDisOrientation = mDisOrientation;
    }

    /**
     * The camera is not opened here. It opens later, when the holder reports surfaceCreated, so
     * the view must still be attached for preview to start.
     */
    public void startPreview(SurfaceView mSurfaceView) {
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.getHolder().setKeepScreenOn(true);
        mSurfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap requests autofocus with no callback. Taps that arrive before the camera
                // opens or after it is released are ignored.
                if (mCamera != null) {
                    mCamera.autoFocus(null);
                }
            }
        });

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With setPreviewCallbackWithBuffer, frames stop arriving once no buffer is queued. The
        // buffer is handed back on every frame, but only after the encoder has read it, since the
        // camera writes the next frame into it.
        now = System.currentTimeMillis();
        // The first frame only sets the clock, so its elapsed time is 0 and it is usually dropped.
        if (lastSentTime == 0)
            lastSentTime = now;
        // Worked example: with preFps 25 the threshold is 1000/25 - 10 = 30 ms. With preFps above
        // 100 the threshold is negative, so every frame passes.
        long elapsed = now - lastSentTime;
        // Throttle frames passed to the encoder to roughly the configured frame rate
        if (elapsed >= (1000 / preFps) - 10) {
            lastSentTime = now;
            LiveEncoder.putVideoData(data);
        }
        camera.addCallbackBuffer(data);
    }

    /**
     * Returns 0 on success, -2 if open fails, -3 if the preview display cannot be set (the camera
     * is then released), and -4 if setting parameters or starting preview fails. currentHolder
     * must already be set.
     */
    private int initCamera() {
        try {
            mCamera = Camera.open(camIdx);
        } catch (Exception e) {
            Log.e(subTAG, "摄像头开启失败，权限未打开");
            return -2;
        }

        try {
            mCamera.setPreviewDisplay(currentHolder);
        } catch (IOException e) {
            e.printStackTrace();
            releaseCamera();
            Log.e(subTAG, "摄像头设置预览失败");
            return -3;
        }

        mCamera.setDisplayOrientation(mDisOrientation);

        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);

            // The starting size is the camera's default preview size. It is kept unless the loop
            // below finds a supported 1280x720 size.
            preWidth = parameters.getPreviewSize().width;
            preHeight = parameters.getPreviewSize().height;
            Log.i(subTAG, "Default Camera Preview width:" + preWidth
                    + " height:" + preHeight);

            List<Camera.Size> pSizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : pSizes) {
                Log.i(subTAG, "getSupportedPreviewSizes:" + size.width + " x "
                        + size.height);
                if (size.width == 1280 && size.height == 720) {
                    preWidth = 1280;
                    preHeight = 720;
                    break;
                }
            }

            if (mPreviewBuffer != null) {
                mPreviewBuffer = null;
            }
            // NV21 uses 12 bits per pixel, so width*height*3/2 bytes hold one frame. For 1280x720
            // that is 1,382,400 bytes.
            int previewBufferSize = preWidth * preHeight * 3 / 2;
            mPreviewBuffer = new byte[previewBufferSize];

            Log.i(subTAG, "Camera Preview set to width:" + preWidth
                    + " height:" + preHeight + " PreviewBufferSize:"
                    + previewBufferSize);
            parameters.setPreviewSize(preWidth, preHeight);
            mCamera.setParameters(parameters);
            // The buffer must be queued before setPreviewCallbackWithBuffer and startPreview;
            // otherwise no frames are delivered.
            mCamera.addCallbackBuffer(mPreviewBuffer);
            mCamera.setPreviewCallbackWithBuffer(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(subTAG, "摄像头预览分辨率设置失败");
            return -4;
        }
        return 0;

    }

    public void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first, so no frame is delivered while the camera is stopping
            // or after it is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Returns -1 without touching the camera when the device has only one camera or no surface
     * exists yet. Otherwise it returns the initCamera code for the new index.
     */
    public int SwitchCamera(int cameraindex) {
        int result = -1;
        if (Camera.getNumberOfCameras() == 1 || currentHolder == null)
            return result;
        camIdx = cameraindex;
        releaseCamera();
        result = initCamera();
        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        currentHolder = holder;
        // The return code is discarded, so a failure here appears only in the log.
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        currentHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

}
