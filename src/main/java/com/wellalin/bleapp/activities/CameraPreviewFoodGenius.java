package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Live preview of one camera; takePicture() writes the next shot as a JPEG to cacheFile.
 */
public class CameraPreviewFoodGenius extends SurfaceView implements SurfaceHolder.Callback {
	public enum LayoutMode {
		/** The whole preview fits inside the parent, keeping the camera's aspect ratio. */
		FitToParent
	}

	/** The last shot; set when the shot is asked for, filled when the camera hands it over. */
	public static File cacheFile;
	/** Run on the UI thread once cacheFile holds the shot; may stay null. */
	public Runnable onPictureSaved;

	private final Activity mActivity;
	private final int mCameraId;
	private final LayoutMode mLayoutMode;
	private Camera mCamera;

	public CameraPreviewFoodGenius(Activity activity, int cameraId, LayoutMode layoutMode) {
		super(activity);
		mActivity = activity;
		mCameraId = cameraId;
		mLayoutMode = layoutMode;
		getHolder().addCallback(this);
		openCamera();
	}

	private void openCamera() {
		if (mCamera != null) return;
		try {
			mCamera = Camera.open(mCameraId);
			// The screens using the preview are portrait.
			mCamera.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			Log.e("CameraPreview", "camera not available", e);
			mCamera = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mCamera != null && mLayoutMode == LayoutMode.FitToParent && width > 0 && height > 0) {
			Camera.Size size = mCamera.getParameters().getPreviewSize();
			if (size != null && size.width > 0) {
				// Turned by 90 degrees, so the preview's height is the view's width.
				float ratio = (float) size.height / size.width;
				if (width > height * ratio) {
					width = (int) (height * ratio);
				} else {
					height = (int) (width / ratio);
				}
			}
		}
		setMeasuredDimension(width, height);
	}

	public void takePicture() {
		if (mCamera == null) return;
		File dir = mActivity.getExternalCacheDir();
		if (dir == null) dir = mActivity.getCacheDir();
		final File target = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		cacheFile = target;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(target);
					out.write(data);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (onPictureSaved != null) {
					mActivity.runOnUiThread(onPictureSaved);
				}
			}
		});
	}

	/** Restarts the preview, reopening the camera after stop(). */
	public void refreshCamera() {
		openCamera();
		if (mCamera == null || getHolder().getSurface() == null) return;
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// not previewing yet
		}
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e("CameraPreview", "preview failed", e);
		}
	}

	/** Stops the preview and releases the camera for other apps. */
	public void stop() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		refreshCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		refreshCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
