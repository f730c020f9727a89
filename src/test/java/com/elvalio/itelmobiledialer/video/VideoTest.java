/*
 * Runs the outgoing-call preview and call-frame screens under Robolectric, with cameras and an
 * encoder supplied by the VideoDevice stub and its camera shadow. Each test adds devices, starts
 * the screen through an ActivityController, then creates surfaces on the decor view so the
 * screen's surface callbacks open and preview a camera. Whatever the screens broadcast on the
 * dialerguiintent action is collected in sent as key=value strings. Static shadow state is cleared
 * before each test, and the controller is destroyed after, unless the test already did so.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;
import com.elvalio.stubs.VideoDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoDevice.DeviceCamera.class)
public class VideoTest {
    /**
     * Filled by the receiver registered in playDialer: one key=value entry per broadcast extra, in
     * delivery order.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Set by start; closeScreen dereferences it, so every test must call start.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void playDialer() {
        // Camera info, codecs and the map of opened cameras are static, so they are cleared here
        // or they would carry over from the previous test.
        ShadowCamera.clearCameraInfo();
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodecList.reset();
        VideoDevice.opened.clear();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every extra is read as a string, so an extra of another type would be recorded
                // as key=null.
                for (String key : intent.getExtras().keySet())
                    sent.add(key + "=" + intent.getStringExtra(key));
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    @After
    public void closeScreen() {
        // Skips tests that already destroyed the controller themselves.
        if (!controller.get().isDestroyed())
            controller.destroy();
    }

    /**
     * Cameras and the encoder must be added before setup, because the screen looks for them as it
     * starts. Surfaces are created only after setup, and that is what starts the camera preview in
     * these tests.
     */
    private <T extends Activity> T start(Class<T> screen, int cameras, boolean encoder) {
        VideoDevice.addCameras(cameras);
        if (encoder)
            VideoDevice.addEncoder();
        controller = Robolectric.buildActivity(screen).setup();
        VideoDevice.createSurfaces(controller.get().getWindow().getDecorView());
        return screen.cast(controller.get());
    }

    /** What the screen sent the dialer (LocalBroadcastManager delivers on the main looper). */
    private List<String> sent() {
        ShadowLooper.idleMainLooper();
        return sent;
    }

    /**
     * Asserts that exactly one camera is open and that it has the given id: 1 when two cameras
     * exist, 0 when there is only one.
     */
    private static ShadowCamera onlyCamera(int id) {
        assertEquals(1, VideoDevice.opened.size());
        Camera camera = VideoDevice.opened.keySet().iterator().next();
        assertEquals(id, (int) VideoDevice.opened.get(camera));
        return shadowOf(camera);
    }

    @Test
    public void outgoingCall_previewsFrontCameraUntilTheSurfaceGoes() {
        OutgoingVideoCallerAcitivity activity = start(OutgoingVideoCallerAcitivity.class, 2, false);

        ShadowCamera camera = onlyCamera(1);
        assertTrue(camera.isPreviewing());
        assertEquals(activity.surfaceHolder, camera.getPreviewDisplay());
        assertTrue(activity.previewing);

        // Covered by the call's own screen: the camera is freed for it, the call is not ended
        VideoDevice.destroySurfaces(activity.getWindow().getDecorView());
        // Destroying the surface releases the camera and finishes the screen without sending
        // anything, so the call itself is not ended.
        assertTrue(camera.isReleased());
        assertTrue(activity.isFinishing());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void outgoingCall_noCamera_rejectsAndCloses() {
        OutgoingVideoCallerAcitivity activity = start(OutgoingVideoCallerAcitivity.class, 0, false);

        assertTrue(VideoDevice.opened.isEmpty());
        // With no camera, nothing is opened; a toast is shown and a single from_call=reject
        // broadcast is sent before the screen finishes.
        assertEquals(activity.getString(R.string.failed_camera_open), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("from_call=reject"), sent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callFrame_cameraFramesGoToTheEncoder() {
        VideoCallFrameActivity activity = start(VideoCallFrameActivity.class, 2, true);

        ShadowCamera camera = onlyCamera(1);
        assertTrue(camera.isPreviewing());
        // The preview goes to the static encodingSurface, not to the activity's own holder.
        assertEquals(VideoCallFrameActivity.encodingSurface.getHolder(), camera.getPreviewDisplay());
        assertNotNull(activity.encoder);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraSwitchButton).getVisibility());

        // One 4:2:0 YUV frame at 320 by 240: 76800 bytes of luma plus half that in chroma, 115200
        // bytes in all.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        camera.invokePreviewCallback(frame);
        camera.invokePreviewCallback(frame);
        // VideoDevice counts one encoded frame per preview callback.
        assertEquals(2, VideoDevice.framesEncoded);
        assertFalse(activity.isFinishing());

        // The surface goes and comes back: the open camera is kept, a new encoder is made
        VideoDevice.destroySurfaces(activity.getWindow().getDecorView());
        // Destroying the surface stops the preview but keeps the camera open; recreating it
        // restarts the preview on the same camera, and the next frame brings the count to 3.
        assertFalse(camera.isPreviewing());
        VideoDevice.createSurfaces(activity.getWindow().getDecorView());
        assertEquals(1, VideoDevice.opened.size());
        assertTrue(camera.isPreviewing());
        camera.invokePreviewCallback(frame);
        assertEquals(3, VideoDevice.framesEncoded);

        controller.destroy();
        // Destroying the activity releases the camera, and CameraManager then reports none open.
        assertTrue(camera.isReleased());
        assertFalse(CameraManager.isOpened());
    }

    @Test
    public void callFrame_oneCamera_hidesSwitch() {
        VideoCallFrameActivity activity = start(VideoCallFrameActivity.class, 1, true);

        assertTrue(onlyCamera(0).isPreviewing());
        // With only one camera, id 0 is opened and the switch button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.cameraSwitchButton).getVisibility());
    }

    @Test
    public void callFrame_noEncoder_closes() {
        VideoCallFrameActivity activity = start(VideoCallFrameActivity.class, 2, false);

        assertNull(activity.encoder);
        assertEquals(activity.getString(R.string.could_not_load_encoder), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The camera is opened even without an encoder; after destroy, it is released.
        controller.destroy();
        assertTrue(onlyCamera(1).isReleased());
    }

    @Test
    public void callFrame_dtmfPadSendsDigitsAndClosingRestoresItsButton() {
        VideoCallFrameActivity activity = start(VideoCallFrameActivity.class, 2, true);
        ViewGroup pad = activity.findViewById(R.id.dtmfPad);

        activity.dtmfPadButton.performClick();
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(R.drawable.ic_callframe_dtmfpad_open, shadowOf(activity.dtmfPadButton.getDrawable()).getCreatedFromResId());
        // Child 4 is the key for 5 and child 11 the key for #, as the expected broadcasts show for
        // a pad laid out 1 to 9, then *, 0, #.
        pad.getChildAt(4).performClick();
        pad.getChildAt(11).performClick();
        assertEquals(List.of("send_dtmf=5", "send_dtmf=#"), sent());

        // A second click hides the pad and switches the button icon back; after closing, the
        // container background is btn_rec_pressed.
        activity.dtmfPadButton.performClick();
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(R.drawable.ic_callframe_dtmfpad_close, shadowOf(activity.dtmfPadButton.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_rec_pressed, shadowOf(activity.dtmfPadContainer.getBackground()).getCreatedFromResId());
    }
}
