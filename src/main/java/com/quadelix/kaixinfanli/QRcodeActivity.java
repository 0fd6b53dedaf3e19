/*
 * Scans QR codes from the camera preview and returns the decoded text. The camera is opened in
 * onResume and released in onPause, while the SurfaceHolder callbacks track whether the preview
 * surface exists. The preview starts from whichever of the two arrives second. Each frame goes
 * through zxing's QRCodeReader, and the first successful decode sets the result and closes the
 * screen. From API 23 the camera permission is asked for first, and a denial closes the screen.
 */
package com.quadelix.kaixinfanli;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quadelix.utils.L;

import java.io.IOException;
import java.util.List;

/**
 * Decodes the camera's preview frames with zxing. The first QR code found goes back to the caller
 * as the "result" extra with RESULT_OK.
 */
public class QRcodeActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Null while paused; only onResume opens it.
	 */
	Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set while the surface exists, so onResume knows whether it can start the preview at once.
	 */
	private boolean hasSurface;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request dialog pauses this screen, so after a grant the following onResume passes
		// this check and opens the camera.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(android.Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			// After a denial finish() has already run, so the request is not shown again while the
			// screen closes.
			if (!isFinishing()) {
				requestPermissions(new String[] { android.Manifest.permission.CAMERA }, 0);
			}
			return;
		}
		// Camera.open() returns null when the device has no back-facing camera, and the screen
		// then closes.
		camera = Camera.open();
		if (camera == null) {
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && !sizes.isEmpty()) {
			// Takes the first size the device lists; onPreviewFrame reads the size back from the
			// parameters, so decoding follows whatever size is set.
			parameters.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
			camera.setParameters(parameters);
		}
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array, which occurs when the request is interrupted, counts as a denial.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Clearing the callback before stopping and releasing means no frame arrives for a
		// released camera, and nulling the field stops surfaceCreated from starting a preview on
		// it.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			// Needs both the camera and the surface; a failure to attach the display is only
			// logged.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			L.d("preview failed: " + e.getMessage());
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Reads the luminance over the whole frame, from (0, 0) with the full preview width and
		// height, without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame
		} finally {
			// Clears the reader's state after every attempt, found or not, so each frame is
			// decoded on its own.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
