/*
 * Runs a camera preview on a SurfaceView and tries to decode a QR code from every preview frame,
 * moving on to AddDeviceActivity at the first success. The camera can open only once both the
 * surface and the camera permission exist, and these arrive in no fixed order. So openCamera() is
 * called from onResume, from the permission result and from each surface callback, and it does
 * nothing until all conditions hold. closeCamera() is the single release path: on pause, when the
 * surface goes, after an open error and after a successful read.
 */
package com.lansaTro.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lansaTro.camera.R;
import com.lansaTro.camera.activity.AddDeviceActivity;

/**
 * Reads a camera's QR code from the phone camera's preview and opens AddDeviceActivity with the
 * text as "scanResult". The button opens AddDeviceActivity without a scan, to type the ID.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final int REQUEST_CAMERA = 1;

	private SurfaceHolder holder;
	/**
	 * Set and cleared by the surface callbacks; openCamera checks it because the preview needs a
	 * surface to draw on.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	/**
	 * Size of the preview frames, read after the parameters are applied; decode needs it to
	 * interpret the frame bytes.
	 */
	private int previewWidth, previewHeight;
	/**
	 * One reader serves all frames, and decode resets it after every attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		holder = preview.getHolder();
		holder.addCallback(this);

		Button manualBtn = (Button) findViewById(R.id.capture_manual_btn);
		manualBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CaptureActivity.this, AddDeviceActivity.class));
				finish();
			}
		});

		// Without the permission, the camera opens later from onRequestPermissionsResult once it
		// is granted.
		if (!hasCameraPermission()) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// An empty result array means the request was interrupted, and it is handled as a refusal;
		// the manual button still works without the camera.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			Toast.makeText(this, R.string.capture_no_permission, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		openCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
		closeCamera();
	}

	private boolean hasCameraPermission() {
		return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/** Starts the preview once there is a surface and the permission; does nothing if running. */
	private void openCamera() {
		if (camera != null || !hasSurface || !hasCameraPermission()) {
			return;
		}
		try {
			camera = Camera.open();
			// Rotates only the on-screen preview for portrait; the frame bytes given to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only when the device lists it; otherwise the camera's
			// default focus mode stays.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// No back camera (open returns null), the camera is in use, or the surface is gone.
			closeCamera();
			Toast.makeText(this, R.string.capture_camera_error, Toast.LENGTH_LONG).show();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no further frames arrive for a camera
			// that is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		String text = decode(data, previewWidth, previewHeight);
		if (text == null) {
			return;
		}
		// The camera is released first, so no later frame can start a second AddDeviceActivity.
		closeCamera();
		Intent intent = new Intent(this, AddDeviceActivity.class);
		intent.putExtra("scanResult", text);
		startActivity(intent);
		finish();
	}

	/** The text of a QR code in an NV21 preview frame, or null if none is found. */
	String decode(byte[] data, int width, int height) {
		// Reads the whole frame, not mirrored; only the first width*height bytes are used, which
		// are the luminance plane of an NV21 frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
