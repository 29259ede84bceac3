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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @Rule
    public final LiveHost host = new LiveHost();

    @Test
    public void showCameraFloatsTheFrontPreviewAndATapSwitchesToTheBack() {
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT));
        List<Boolean> events = new ArrayList<>();
        Subscription subscription = RxBus.getInstance().toObservable(CameraEvent.class).subscribe(e -> events.add(e.isOpen));
        WindowManager wm = (WindowManager) LiveSdkManager.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);

        host.manager.showCamera();
        List<View> shown = previews(windows);
        assertEquals(1, shown.size());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        shown.get(0).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        host.manager.hideCamera();
        assertTrue(previews(windows).isEmpty());
        assertEquals(List.of(true, false), events);
        subscription.unsubscribe();
    }

    private static List<View> previews(ShadowWindowManagerImpl windows) {
        List<View> views = new ArrayList<>(windows.getViews());
        views.removeIf(v -> !(v instanceof CameraPreviewWidget));
        return views;
    }

    private static Camera.CameraInfo info(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }
}
