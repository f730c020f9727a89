/*
 * Runs the camera preview shown while an outgoing video call is placed. On surface creation it
 * stores the holder, picks camera 1 if the device has it (else camera 0), opens it and starts the
 * preview into the surface. If the camera won't open, or the preview can't start, it sends a
 * reject message and ends the activity. Destroying the surface disconnects the activity. It shares
 * surfaceHolder, camera, previewing and the static cameraId with OutgoingVideoCallerAcitivity.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class OutgoingPreviewCallback implements SurfaceHolder.Callback
{
	final OutgoingVideoCallerAcitivity outgoingActivity;
	
	OutgoingPreviewCallback(OutgoingVideoCallerAcitivity activity) {
		outgoingActivity = activity;
	}

	/**
	 * Size changes are ignored; the preview keeps whatever was set up at creation.
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.d("VideoCallerAcitivity", "initialCameraPreview surface created");
		// The holder is stored on the activity before the camera is tried, so it is kept even when
		// opening fails.
		outgoingActivity.surfaceHolder = holder;

		// Prefer camera 1 when the device has it, otherwise fall back to camera 0
		if (OutgoingVideoCallerAcitivity.hasCamera(1))
			OutgoingVideoCallerAcitivity.cameraId = 1;
		else
			OutgoingVideoCallerAcitivity.cameraId = 0;

		if (!outgoingActivity.openCamera(OutgoingVideoCallerAcitivity.cameraId))
		{
			Log.e("cameraLog", "Could not open Camera!!");
			Toast.makeText(
					outgoingActivity,
					R.string.failed_camera_open,
					Toast.LENGTH_SHORT).show();
			// The reject message goes out before the activity finishes.
			outgoingActivity.sendMessage("from_call", "reject");
			outgoingActivity.finish();
		}
		else
		{
			try {
				outgoingActivity.camera.setPreviewDisplay(holder);
				outgoingActivity.camera.startPreview();
				// The previewing flag is set only after startPreview returns without throwing.
				outgoingActivity.previewing = true;
			} catch (Exception e) {
				Log.e("cameraLog", "error while setting null in setPreviewDisplay of camera");
				e.printStackTrace();
				// No preview, nothing to send: as when no camera opens, but the camera is freed.
				Toast.makeText(outgoingActivity, R.string.failed_camera_open, Toast.LENGTH_SHORT).show();
				outgoingActivity.sendMessage("from_call", "reject");
				OutgoingVideoCallerAcitivity.disconnectActivity(outgoingActivity);
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Teardown uses the same disconnectActivity path as a failed preview start.
		OutgoingVideoCallerAcitivity.disconnectActivity(outgoingActivity);
	}
}
