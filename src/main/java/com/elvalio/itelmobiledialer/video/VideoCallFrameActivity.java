/*
 * Sets up the video call screen: an EncodingSurfaceCallback on the static encoding surface, a DTMF
 * pad that can be toggled and whose keys go to the dialer by local broadcast, and a helper that
 * builds a started H.264 encoder. The camera manager is released when the screen is destroyed, if
 * it is open.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.customview.DialpadCloseListener;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The video call: the own camera is encoded while the call lasts; the DTMF pad sends digits.
 */
public class VideoCallFrameActivity extends Activity {
	static final String VIDEO_TYPE = "video/avc";
	/**
	 * Static, so the last screen created replaces it for every reader.
	 */
	static SurfaceView encodingSurface;
	static int cameraId;
	CameraManager cameraManager;
	MediaCodec encoder;
	final int previewWidth = 320;
	final int previewHeight = 240;
	ImageView dtmfPadButton;
	View dtmfPadContainer;
	private ViewGroup dtmfPad;
	private final DialpadCloseListener dialpadCloseListener = new FrameDialpadCloseListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_call_frame);
		encodingSurface = (SurfaceView) findViewById(R.id.encodingSurface);
		encodingSurface.getHolder().addCallback(new EncodingSurfaceCallback(this));
		dtmfPadButton = (ImageView) findViewById(R.id.dtmfPadButton);
		dtmfPadContainer = findViewById(R.id.dtmfPadContainer);
		dtmfPad = (ViewGroup) findViewById(R.id.dtmfPad);
	}

	@Override
	protected void onDestroy() {
		// Released only when one was made and it is still open.
		if (cameraManager != null && CameraManager.isOpened())
			cameraManager.release();
		super.onDestroy();
	}

	/**
	 * Serves the pad toggle and the pad's keys; any view that reaches the default branch must be a
	 * Button, or the cast throws.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dtmfPadButton:
				if (dtmfPad.getVisibility() == View.VISIBLE) {
					dtmfPad.setVisibility(View.GONE);
					// Closing hands the rest of the change to dialpadCloseListener, while opening
					// sets the open icon and background here.
					dialpadCloseListener.onDialpadClosed();
				} else {
					dtmfPad.setVisibility(View.VISIBLE);
					dtmfPadButton.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
					dtmfPadContainer.setBackgroundResource(R.drawable.btn_rec_normal);
				}
				break;
			default:
				// The pad's keys
				sendMessage("send_dtmf", ((Button) v).getText().toString());
				break;
		}
	}

	final void sendMessage(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Makes a started H.264 encoder for the camera's NV21 frames, or null when the device has none
	 * or it cannot be started.
	 */
	final MediaCodec createEncoder() {
		String name = null;
		// Stops at the first codec that names an encoder for video/avc; the inner loop checks
		// every type of each codec.
		for (int i = 0; i < MediaCodecList.getCodecCount() && name == null; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			for (String type : info.getSupportedTypes())
				if (info.isEncoder() && type.equalsIgnoreCase(VIDEO_TYPE))
					name = info.getName();
		}
		if (name == null)
			return null;
		MediaFormat format = MediaFormat.createVideoFormat(VIDEO_TYPE, previewWidth, previewHeight);
		// 320x240 frames in semi-planar YUV 4:2:0, 256000 bits per second, 15 frames per second,
		// and a key frame every second.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 256000);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		try {
			MediaCodec codec = MediaCodec.createByCodecName(name);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			return codec;
		} catch (Exception e) {
			// Any failure in create, configure or start is logged with the codec name and gives
			// null, so callers must check for it.
			Log.e("VideoCallFrameActivity", "encoder " + name, e);
			return null;
		}
	}

	static void reportError(Activity activity, String message) {
		Log.e("VideoCallFrameActivity", "video error " + message);
		// Must run on a thread with a Looper, as Toast requires; the message follows the
		// video_error string.
		Toast.makeText(activity, activity.getString(R.string.video_error) + message, Toast.LENGTH_LONG).show();
	}
}
