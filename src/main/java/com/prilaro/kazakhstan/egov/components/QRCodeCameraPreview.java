package com.prilaro.kazakhstan.egov.components;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview surface for the QR reader. Once the surface exists the preview runs with the
 * given frame and auto-focus callbacks. The camera is opened and released by the activity.
 */
public class QRCodeCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	private Camera.PreviewCallback mPreviewCallback;
	private Camera.AutoFocusCallback mAutoFocusCallback;

	public QRCodeCameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		mCamera = camera;
		mPreviewCallback = previewCallback;
		mAutoFocusCallback = autoFocusCallback;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			Log.d("QRCodeCameraPreview", "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null) {
			return;
		}
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// no preview was running
		}
		try {
			// The reader runs in portrait, the camera sensor in landscape.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			mCamera.autoFocus(mAutoFocusCallback);
		} catch (Exception e) {
			Log.d("QRCodeCameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
