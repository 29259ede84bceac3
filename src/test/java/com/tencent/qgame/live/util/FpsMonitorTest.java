package com.tencent.qgame.live.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FpsMonitorTest {

    @Test
    public void reportsTheFramesOfEachSecond() {
        List<Integer> reported = new ArrayList<>();
        FpsMonitor monitor = new FpsMonitor(reported::add);
        monitor.frameUpdated();
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 20 ? 50 : 100));
            monitor.frameUpdated();
        }
        assertEquals(List.of(20, 10), reported);
    }
}
