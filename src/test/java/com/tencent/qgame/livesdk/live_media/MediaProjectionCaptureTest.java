/*
 * Drives a live broadcast through screen capture under Robolectric. setUp first makes the capture
 * intent resolvable. Each live test then logs in, starts a live and waits until the state
 * machine's thread starts ProjectionPermissionGrantActivity for a result. It builds that activity,
 * feeds its capture request a canceled or granted answer, and waits on the machine's state. The
 * frame test instead shadows ImageReader.acquireNextImage with a static queue of hand-built images
 * and calls the grabber's image callback directly, checking that each frame's bytes reach the
 * listener.
 */
package com.tencent.qgame.livesdk.live_media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.qgame.livesdk.activity.ProjectionPermissionGrantActivity;
import com.tencent.qgame.shadows.ShadowTXRtmpApi;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MediaProjectionCaptureTest {

    @Rule
    public final LiveHost host = new LiveHost();

    @Before
    public void setUp() {
        // the device offers screen capture: something answers the capture permission intent
        Intent capture = ((MediaProjectionManager) host.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        // Registers the component named by the manager's capture intent with the shadow package
        // manager, so a lookup for that intent finds an activity.
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(capture.getComponent());
    }

    @Test
    public void screenCaptureAsksPermissionAndARefusalEndsInError() {
        // A refusal is RESULT_CANCELED with no data intent; the test then waits for ERROR_STATE
        // and expects an error code of -1.
        answerCapturePermission(Activity.RESULT_CANCELED, null);
        host.awaitState(LiveStateMachine.ERROR_STATE);
        assertEquals(-1, host.manager.getErrorCode());
    }

    @Test
    public void aGrantedProjectionStartsTheLive() {
        // the system hands back a projection binder that answers every call with its default
        Class<?>[] binder = {IBinder.class, IMediaProjection.class};
        // The dynamic proxy answers boolean calls with false and int calls with 0. Calls whose
        // return type the proxy itself satisfies get the proxy back: asBinder returns IBinder,
        // which the proxy implements. Every other call gets null.
        Object projection = Proxy.newProxyInstance(getClass().getClassLoader(), binder, (proxy, method, args) ->
                method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? 0
                        : method.getReturnType().isInstance(proxy) ? proxy : null);
        Intent granted = new Intent();
        // The binder travels in the result intent under MediaProjectionManager's projection extra,
        // which is how a granted answer carries the projection.
        granted.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, (IBinder) projection);
        answerCapturePermission(Activity.RESULT_OK, granted);

        // Once STARTED_STATE is reached, the fake backend's last live must be started and its push
        // URL must equal the one the RTMP shadow was given to publish to.
        host.awaitState(LiveStateMachine.STARTED_STATE);
        assertTrue(LiveBackend.getLastLive().started);
        assertEquals(LiveBackend.getLastLive().pushUrl, ShadowTXRtmpApi.getPublishUrl());
    }

    /** The screen's frames as the system's image reader hands them out, in order. */
    @Implements(ImageReader.class)
    public static class ShadowFrameReader extends ShadowImageReader {
        /**
         * Static, so it is shared by every ImageReader the shadow wraps. The test queues one frame
         * just before each callback, so each poll hands out exactly that frame; an empty queue
         * yields null.
         */
        static final Queue<Image> sFrames = new ArrayDeque<>();

        @Implementation
        protected Image acquireNextImage() {
            return sFrames.poll();
        }
    }

    /** A 4x2 RGBA frame of one byte value. */
    private static Image frame(int value) {
        // 32 bytes: 4 pixels wide, 2 high, 4 bytes per pixel. This matches the row stride of 16 (4
        // pixels x 4 bytes), so rows have no padding.
        byte[] pixels = new byte[4 * 2 * 4];
        Arrays.fill(pixels, (byte) value);
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return 16; }
            public int getPixelStride() { return 4; }
            // Each call wraps the same array in a new buffer, so every caller starts at position 0
            // and sees all 32 bytes.
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(pixels); }
        };
        return new Image() {
            // Returns the same format value, 1, that the reader below is created with.
            public int getFormat() { return 1; }
            public int getWidth() { return 4; }
            public int getHeight() { return 2; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[] {plane}; }
            public void close() { }
        };
    }

    @Test
    @Config(shadows = ShadowFrameReader.class)
    public void eachFrameReachesTheListenerWhole() {
        MediaProjectionGrabber grabber = new MediaProjectionGrabber();
        // setup is called with 4 and 2 twice and a null last argument; the test needs it to report
        // true before any frame is fed.
        assertTrue(grabber.setup(host.activity, 4, 2, 4, 2, null));
        List<byte[]> frames = new ArrayList<>();
        // The listener reads each frame it is handed.
        grabber.setOnFrameAvailableListener((buffer, format) -> {
            byte[] pixels = new byte[buffer.remaining()];
            buffer.get(pixels);
            frames.add(pixels);
        }, new Handler(Looper.getMainLooper()));
        // The reader is only what onImageAvailable receives; acquireNextImage on it is shadowed to
        // poll sFrames.
        ImageReader reader = ImageReader.newInstance(4, 2, 1, 2);
        // Two rounds: a frame filled with byte 1, then one filled with byte 2. Each is queued just
        // before its callback, so the grabber consumes them in order.
        for (int value = 1; value <= 2; value++) {
            ShadowFrameReader.sFrames.add(frame(value));
            grabber.onImageAvailable(reader);
        }
        assertEquals(2, frames.size());
        // The second frame must arrive as all 32 bytes of value 2, showing the listener got the
        // whole plane of the right image.
        byte[] second = new byte[4 * 2 * 4];
        Arrays.fill(second, (byte) 2);
        assertArrayEquals(second, frames.get(1));
    }

    /** A live is started with screen capture and the system's capture permission screen answers. */
    private void answerCapturePermission(int resultCode, Intent data) {
        host.login("anchor-projection");
        host.setup();
        // Starts a live for GAME_ID through the manager after signing in an anchor and setting the
        // host up; this must lead to the grant screen being started for a result.
        host.manager.startLiveBroadcast(host.activity, "title", "desc", LiveHost.GAME_ID, 60);
        // The machine's thread starts the grant screen and Robolectric records the start in more
        // than one list: its record for a result is taken, so that start is fully recorded and
        // the grant screen's own request below is the one left for a result.
        AtomicReference<IntentForResult> asked = new AtomicReference<>();
        // The await keeps the first non-null record. getNextStartedActivityForResult removes what
        // it returns, so polling again after a hit would lose the record.
        host.await(() -> asked.updateAndGet(i -> i != null ? i : shadowOf(host.activity).getNextStartedActivityForResult()) != null);
        // The request must name ProjectionPermissionGrantActivity in the host activity's package.
        assertEquals(new ComponentName(host.activity, ProjectionPermissionGrantActivity.class), asked.get().intent.getComponent());

        // The grant screen is built from the very intent it was started with. Its setup starts the
        // system capture dialog for a result, and that request is taken on the next line.
        ActivityController<ProjectionPermissionGrantActivity> grant =
                Robolectric.buildActivity(ProjectionPermissionGrantActivity.class, asked.get().intent).setup();
        Intent dialog = shadowOf(grant.get()).getNextStartedActivityForResult().intent;
        // Delivers the chosen result as the dialog's answer. The grant screen must then be
        // finishing, and it is destroyed before the caller awaits the state.
        shadowOf(grant.get()).receiveResult(dialog, resultCode, data);
        assertTrue(grant.get().isFinishing());
        grant.destroy();
    }
}
