package com.elvalio.stubs;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the phone's video hardware on Robolectric's shadows: its cameras (0 faces back, 1 front),
 * its H.264 encoder (on the codec shadows; it counts the frames it is given and makes no output,
 * which the app does not read: the dialer engine that sends the video is not in these files) and
 * the window system that creates the surfaces of a started screen.
 */
public class VideoDevice {
    public static final String ENCODER = "stub.h264.encoder";
    public static int framesEncoded;
    public static final Map<Camera, Integer> opened = new LinkedHashMap<>();

    /** The camera device, keeping the cameras opened (a screen started with @Config(shadows = ...)). */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            Camera camera = ShadowCamera.open(cameraId);
            opened.put(camera, cameraId);
            return camera;
        }
    }

    /** One line for each camera opened: its id and whether it previews on a surface. */
    public static String describeCameras() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<Camera, Integer> camera : opened.entrySet()) {
            ShadowCamera shadow = Shadow.extract(camera.getKey());
            text.append("camera ").append(camera.getValue()).append(shadow.isReleased() ? ": released"
                    : shadow.isPreviewing() && shadow.getPreviewDisplay() != null ? ": previewing on a surface" : ": open")
                    .append('\n');
        }
        return text.toString();
    }

    public static void addCameras(int count) {
        for (int i = 0; i < count; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(i, info);
        }
    }

    public static void addEncoder() {
        framesEncoded = 0;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        int frameSize = 640 * 480 * 3 / 2;
        ShadowMediaCodec.addEncoder(ENCODER, new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> framesEncoded++));
    }

    /** Creates every surface under the view, as the window system does once a screen is laid out. */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            // Only surfaceCreated is sent here, whereas Android's window system always follows it
            // with at least one surfaceChanged call carrying the surface's format, width and
            // height, so no callback gets that call from this stub.
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
                callback.surfaceCreated(holder);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                createSurfaces(((ViewGroup) view).getChildAt(i));
    }

    /** Takes every surface under the view away, as the window system does when a screen is hidden. */
    public static void destroySurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
                callback.surfaceDestroyed(holder);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                destroySurfaces(((ViewGroup) view).getChildAt(i));
    }
}
