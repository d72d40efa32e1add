/*
 * Opens the camera on resume and releases it on pause, and starts the preview once both the camera
 * and the preview surface exist, whichever of the two comes second. Each preview frame is decoded
 * in the frame callback, and the first frame that holds a code ends the screen with its text.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Barcode scanner: shows the camera preview and reads each preview frame (YUV, luminance first)
 * with ZXing until a code is found. The code is returned with RESULT_OK in the String extra
 * "barcode"; without a usable camera the screen closes with RESULT_CANCELED.
 */
public class ActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set and cleared by the surface callbacks, because the surface can be created before or after
	 * onResume opens the camera.
	 */
	private boolean hasSurface = false;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		setContentView(preview);
		holder = preview.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() can throw when the camera is busy or returns null when there is no
			// back camera, and both cases end the screen below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		// If the surface does not exist yet, surfaceCreated starts the preview later.
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null)
			startPreview();
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	public void onPreviewFrame(byte[] data, Camera previewCamera) {
		// Frames can still arrive after a result was set and finish() was called; they are
		// ignored.
		if (isFinishing())
			return;
		Camera.Size size = previewCamera.getParameters().getPreviewSize();
		// The whole frame is read, with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_OK, new Intent().putExtra("barcode", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame, try the next one
		} finally {
			// decodeWithState keeps state between calls, so it is reset after every frame, whether
			// or not a code was found.
			reader.reset();
		}
	}
}
