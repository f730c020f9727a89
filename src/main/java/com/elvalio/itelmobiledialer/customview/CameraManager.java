/*
 * Keeps the opened Camera in a static field, so every instance drives the same device and isOpened
 * reports it for all of them. After openCamera succeeds, configurePreview sets NV21 frames at the
 * size, setPreviewDisplay and setEncoder attach the surface and the codec, and startPreview starts
 * frames flowing into onPreviewFrame. stopPreview and release detach the callback before they stop
 * the camera. Every method except openCamera, hasCamera and isOpened needs the camera to be open
 * already.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Opens and configures the device camera, shows its preview on a surface and hands every preview
 * frame to the video encoder.
 */
public class CameraManager implements Camera.PreviewCallback
{
	// The camera is a device of the process: it stays open across managers until released.
	private static Camera camera;
	private MediaCodec encoder;

	public CameraManager(Context context) {
	}

	public static boolean isOpened() {
		return camera != null;
	}

	/** Camera ids run from 0 to the number of cameras less one. */
	public static boolean hasCamera(int cameraId) {
		// Only the upper bound is checked: with two cameras, ids 0 and 1 pass and 2 fails.
		return cameraId < Camera.getNumberOfCameras();
	}

	public boolean openCamera(int cameraId) {
		if (!hasCamera(cameraId))
			return false;
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e("CameraManager", "open camera " + cameraId, e);
			camera = null;
		}
		return camera != null;
	}

	/** Frames come in NV21 at the given size, the layout the encoder is configured for. */
	public boolean configurePreview(int width, int height) {
		try {
			// With no open camera, the NullPointerException is a RuntimeException as well, so it
			// is caught and false is returned.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
			return true;
		} catch (RuntimeException e) {
			Log.e("CameraManager", "configure preview", e);
			return false;
		}
	}

	public void setEncoder(MediaCodec encoder) {
		this.encoder = encoder;
		// The callback is registered here, so frames reach onPreviewFrame only once an encoder is
		// set.
		camera.setPreviewCallback(this);
	}

	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		camera.startPreview();
	}

	public void stopPreview() {
		// The callback is removed first so that no frame reaches the encoder while the camera
		// stops.
		camera.setPreviewCallback(null);
		camera.stopPreview();
	}

	public void release() {
		camera.setPreviewCallback(null);
		camera.release();
		// Clearing the static field makes isOpened false and lets openCamera run again.
		camera = null;
	}

	/**
	 * Queues the frame into a free input buffer of the encoder (a frame is dropped when none is
	 * free) and takes the encoded frames it has made.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		// A timeout of zero never blocks the camera callback; a negative index means no input
		// buffer is free.
		int index = encoder.dequeueInputBuffer(0);
		if (index >= 0) {
			ByteBuffer input = encoder.getInputBuffers()[index];
			input.clear();
			input.put(data);
			// MediaCodec takes presentation times in microseconds, hence nanoTime / 1000.
			encoder.queueInputBuffer(index, 0, data.length, System.nanoTime() / 1000, 0);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int output;
		// Drains the output until dequeueOutputBuffer returns a negative code.
		while ((output = encoder.dequeueOutputBuffer(info, 0)) >= 0)
			encoder.releaseOutputBuffer(output, false);
	}
}
