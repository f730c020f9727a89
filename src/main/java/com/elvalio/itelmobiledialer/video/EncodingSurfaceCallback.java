/*
 * Ties the video call's camera and encoder to the life of the encoding surface. When the surface
 * appears, it opens and configures a camera if none is open, builds a fresh encoder, hands it to
 * the camera manager and starts the preview into the surface. When the surface goes away, it stops
 * the preview and stops and releases the encoder. It reads and writes the activity's
 * cameraManager, encoder and static cameraId, and finishes the activity on each setup failure.
 */
package com.elvalio.itelmobiledialer.video;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback 
{
	final VideoCallFrameActivity frameActivity;
	
	EncodingSurfaceCallback(VideoCallFrameActivity activity) {
		frameActivity = activity;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
		// Each size or format change sets the encoding surface to draw above other surfaces again.
		VideoCallFrameActivity.encodingSurface.setZOrderOnTop(true);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)	
	{
		Log.i("encodingCallback", "surfaceCreated");
		// The camera is set up only when there is no manager or no open camera; otherwise the open
		// one is reused and only the encoder is rebuilt.
		if(frameActivity.cameraManager == null
		 || !CameraManager.isOpened())
		{
			frameActivity.cameraManager = new CameraManager(frameActivity.getApplicationContext());
			if (CameraManager.hasCamera(1))
				VideoCallFrameActivity.cameraId = 1;
			else
			{
				// Only one camera available, so switching makes no sense
				VideoCallFrameActivity.cameraId = 0;
				((ImageView) frameActivity.findViewById(R.id.cameraSwitchButton))
				.setVisibility(View.GONE);
			}

			// Returning here stops the method before an encoder is built for a camera that never
			// opened.
			if(!frameActivity.cameraManager.openCamera(VideoCallFrameActivity.cameraId)) {
				Log.e("Camera", "Failed to open camera");
				frameActivity.finish();
				return;
			}

			if(!frameActivity.cameraManager.configurePreview(frameActivity.previewWidth, frameActivity.previewHeight)) {
				Log.e("Camera", "Failed to access camera");
				frameActivity.finish();
				return;
			}
		}
		
		// The encoder is rebuilt on every surface creation, even when the camera was reused.
		frameActivity.encoder = frameActivity.createEncoder();
		
		if(frameActivity.encoder == null) {
			Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
			Toast.makeText(frameActivity.getApplicationContext(), R.string.could_not_load_encoder, Toast.LENGTH_LONG).show();
			frameActivity.finish();
		}
		else
		{
			Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");

			try {
				// The encoder is attached before the display and preview start.
				frameActivity.cameraManager.setEncoder(frameActivity.encoder);
				frameActivity.cameraManager.setPreviewDisplay(holder);
				frameActivity.cameraManager.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
				frameActivity.finish();
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
		try {
			// The manager is only stopped, not dropped, so the next surfaceCreated may reuse an
			// open camera.
			if(frameActivity.cameraManager != null)
				frameActivity.cameraManager.stopPreview();
			if (frameActivity.encoder != null) {
				// The encoder is stopped before it is released.
				frameActivity.encoder.stop();
				frameActivity.encoder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while stopping is reported through the activity with an empty message.
			VideoCallFrameActivity.reportError(frameActivity, "");
		}
	}
}
