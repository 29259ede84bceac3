/*
 * Drives LiveBroadcastManager.showCamera and hideCamera through the LiveHost rule and finds the
 * floating CameraPreviewWidget among the views held by Robolectric's window manager. Each test
 * registers cameras with ShadowCamera, shows the preview, taps it and hides it. The assertions
 * check which camera id ShadowCamera opened last and the order of open and close CameraEvents
 * posted on RxBus.
 */
package com.tencent.qgame.livesdk.live_media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.view.WindowManager;

import com.tencent.component.utils.RxBus;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.livesdk.event.CameraEvent;
import com.tencent.qgame.livesdk.widget.CameraPreviewWidget;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @Rule
    public final LiveHost host = new LiveHost();

    /** The widget is process-wide and takes the cameras there are when it is first shown. */
    @Before
    public void dropTheWidget() throws Exception {
        Field widget = CameraPreviewWidget.class.getDeclaredField("sWidget");
        widget.setAccessible(true);
        // The field is static, so null is passed as the target object.
        widget.set(null, null);
    }

    @Test
    public void showCameraFloatsTheFrontPreviewAndATapSwitchesToTheBack() {
        // Back is id 0 and front is id 1, so the last opened id tells which side is in use.
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
        List<Boolean> events = new ArrayList<>();
        // Subscribing before showCamera catches the open event and records each event's isOpen.
        Subscription subscription = RxBus.getInstance().toObservable(CameraEvent.class).subscribe(e -> events.add(e.isOpen));
        WindowManager wm = (WindowManager) LiveSdkManager.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);

        host.manager.showCamera();
        List<View> shown = previews(windows);
        assertEquals(1, shown.size());
        // The preview opens the front camera first, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        shown.get(0).performClick();
        // A tap switches to the back camera, id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        host.manager.hideCamera();
        assertTrue(previews(windows).isEmpty());
        // Exactly one open and then one close event, in that order.
        assertEquals(List.of(true, false), events);
        subscription.unsubscribe();
    }

    @Test
    public void aTapWithNoOtherCameraOpensTheFrontAgain() {
        // With only a front camera at id 0, the tap has nothing to switch to, and the last opened
        // id stays 0.
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
        WindowManager wm = (WindowManager) LiveSdkManager.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
        host.manager.showCamera();
        previews(Shadow.extract(wm)).get(0).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        host.manager.hideCamera();
    }

    private static List<View> previews(ShadowWindowManagerImpl windows) {
        List<View> views = new ArrayList<>(windows.getViews());
        // Other windows may be present, so only preview widgets are kept.
        views.removeIf(v -> !(v instanceof CameraPreviewWidget));
        return views;
    }

    private static Camera.CameraInfo info(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }
}
