/*
 * Puts a CameraPreviewFoodGenius into the camera_preview frame, wires the two buttons to
 * takePicture() and finish(), and ties the camera to the activity's lifecycle. The result is set
 * only from the onPictureSaved callback, which the preview runs on the UI thread after writing the
 * JPEG.
 */
package com.wellalin.bleapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.wellalin.bleapp.R;

/**
 * In-run photo screen: a camera preview and a shutter; the shot goes back to the caller as the
 * result's data Uri (RESULT_OK), which RunActivity shares.
 */
public class CameraActivity extends Activity implements View.OnClickListener {
	private CameraPreviewFoodGenius mPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		mPreview = new CameraPreviewFoodGenius(this, 0, CameraPreviewFoodGenius.LayoutMode.FitToParent);
		mPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((FrameLayout) findViewById(R.id.camera_preview)).addView(mPreview);
		mPreview.onPictureSaved = new Runnable() {
			@Override
			public void run() {
				// Reads the static cacheFile, which takePicture() pointed at the file it has just
				// written.
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(CameraPreviewFoodGenius.cacheFile)));
				finish();
			}
		};
		((Button) findViewById(R.id.btn_take_photo)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_close_camera)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			mPreview.takePicture();
			break;
		case R.id.btn_close_camera:
			// No result is set, so the caller gets RESULT_CANCELED.
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the camera, because onPause's stop() released it.
		mPreview.refreshCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the camera so other apps can use it while this screen is hidden.
		mPreview.stop();
	}
}
