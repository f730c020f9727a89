/*
 * Puts an OutgoingPreviewCallback on the preview surface. It also holds helpers for opening a
 * camera by id, sending dialer commands by local broadcast, and releasing the camera as the screen
 * closes.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * Shows the caller's own camera while an outgoing video call is set up.
 */
public class OutgoingVideoCallerAcitivity extends Activity {
	static int cameraId;
	SurfaceHolder surfaceHolder;
	Camera camera;
	boolean previewing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outgoing_video_call);
		((SurfaceView) findViewById(R.id.previewSurface)).getHolder().addCallback(new OutgoingPreviewCallback(this));
	}

	static boolean hasCamera(int id) {
		return CameraManager.hasCamera(id);
	}

	final boolean openCamera(int id) {
		// A camera that does not exist returns false without an attempt to open it.
		if (!hasCamera(id))
			return false;
		try {
			// Camera.open throws a RuntimeException when the camera is in use or cannot be opened;
			// that is logged and reported as false.
			camera = Camera.open(id);
		} catch (RuntimeException e) {
			Log.e("cameraLog", "open camera " + id, e);
			camera = null;
		}
		return camera != null;
	}

	/** Sends a command to the dialer, the key naming it (from_call, send_dtmf). */
	final void sendMessage(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** Frees the camera for the call's own screen and closes this one; the call goes on. */
	static void disconnectActivity(OutgoingVideoCallerAcitivity activity) {
		if (activity.camera != null) {
			// The preview is stopped before release, and only if it was started.
			if (activity.previewing)
				activity.camera.stopPreview();
			activity.camera.release();
			// Cleared so that a second call skips the release.
			activity.camera = null;
		}
		activity.previewing = false;
		activity.finish();
	}
}
