/*
 * Runs DanmakuLoader's polling of live comments against LiveBackend for a live applied in
 * startLive, with the backend's play period set to 1. RecordingLoader overrides the factory the
 * loader calls for each poll: it logs the wall-clock time and lastTime and, while failures is
 * above zero, returns a request that fails with an IOException. The listener checks each batch's
 * programme id, scenes and main-thread delivery and collects it in batches, and comments()
 * flattens those batches into texts. The tests check the lastTime chain, the spacing between
 * polls, an immediate retry and stopping and restarting.
 */
package com.tencent.qgame.live.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.tencent.qgame.live.LiveBackendTestBase;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.live.data.model.VideoLatestDanmakus;
import com.tencent.qgame.live.domain.interactor.ApplyLive;
import com.tencent.qgame.live.domain.interactor.GetLatestDanmaks;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class DanmakuLoaderTest extends LiveBackendTestBase {

    /**
     * Scenes value the loader is started with, which every delivered batch must carry back.
     */
    private static final long SCENES = VideoDanmaku.SCENES_GAME_SDK;

    /** A loader that records each request (its time and lastTime) and fails the next `failures` ones. */
    private static class RecordingLoader extends DanmakuLoader {
        /**
         * Each entry is {time in ms, lastTime}; the copy-on-write list lets the test thread read
         * while entries are added on whatever thread the loader polls from.
         */
        final List<long[]> requests = new CopyOnWriteArrayList<>();
        /**
         * volatile so a value the test sets is seen by the thread that builds requests.
         */
        volatile int failures;

        RecordingLoader(Context context) {
            super(context);
        }

        @Override
        protected GetLatestDanmaks createGetLatestDanmakus(String pid, long lastTime, long scenes) {
            // Recorded before the failure check, so failing requests count too.
            requests.add(new long[] {System.currentTimeMillis(), lastTime});
            if (failures == 0) {
                return super.createGetLatestDanmakus(pid, lastTime, scenes);
            }
            // Each failing request uses up one; with failures = 1 only the next request fails and
            // the one after it is real.
            failures--;
            return new GetLatestDanmaks(pid, lastTime, scenes) {
                @Override
                public Observable<VideoLatestDanmakus> execute() {
                    // Emits only an error, passed through the request's applySchedulers
                    // transformer.
                    return Observable.<VideoLatestDanmakus>error(new IOException("timed out"))
                            .compose(this.<VideoLatestDanmakus>applySchedulers());
                }
            };
        }
    }

    private RecordingLoader loader;
    private final List<VideoLatestDanmakus> batches = new CopyOnWriteArrayList<>();
    private String pid;

    @Before
    public void startLive() throws Throwable {
        // A short period keeps the tests fast while the gap between polls can still be measured.
        LiveBackend.settings().playPeriod = 1;
        // first also asserts the apply answers on the main thread; its pid is the programme
        // polled.
        pid = first(new ApplyLive("title", "desc", GAME_ID, 3600).execute()).pid;
        loader = new RecordingLoader(RuntimeEnvironment.getApplication());
        loader.addDanmakuLoadListener((programId, scenes, detail) -> {
            assertEquals(pid, programId);
            assertEquals(SCENES, scenes);
            // An assertion error here is thrown on the main looper while await idles it, so it
            // fails the test.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            batches.add(detail);
        });
    }

    @After
    public void destroyLoader() {
        // The null check covers a startLive that failed before the loader was created.
        if (loader != null) {
            loader.destroy();
        }
    }

    @Test
    public void pollsEveryPlayPeriodFromTheLastTimeAndHandsOnViewerComments() {
        assertTrue(loader.startLoad(pid, SCENES));
        // Waits for the first batch before posting, so the comment arrives in a later poll.
        await(() -> batches.size() >= 1);
        assertTrue(LiveBackend.postComment(pid, 42, "viewer", "hello"));
        await(() -> comments().contains("hello"));
        // One more request than batches gives every batch a following request whose lastTime can
        // be checked.
        await(() -> loader.requests.size() > batches.size());

        // The first poll starts from time 0.
        assertEquals(0L, loader.requests.get(0)[1]);
        for (int i = 1; i <= batches.size(); i++) {
            // Request i asks from the lastTime of batch i-1; a batch ending at time T makes the
            // next request ask from T.
            assertEquals(batches.get(i - 1).lastTime, loader.requests.get(i)[1]);
            // At least one play period, 1000 ms, passes between polls.
            assertTrue(loader.requests.get(i)[0] - loader.requests.get(i - 1)[0] >= 1000);
        }
        for (VideoLatestDanmakus batch : batches) {
            if (!batch.videoDanmakus.isEmpty()) {
                VideoDanmaku comment = batch.videoDanmakus.get(0);
                assertEquals(42, comment.uid);
                // A batch's lastTime equals the msgTime of its first comment.
                assertEquals(comment.msgTime, batch.lastTime);
            }
        }
    }

    @Test
    public void aFailedRequestIsRetriedAtOnceFromTheSameTime() {
        // a poll waits the play period, a retry doesn't: a period of a few seconds tells them apart
        // even on a loaded machine
        int playPeriod = 3;
        LiveBackend.settings().playPeriod = playPeriod;
        LiveBackend.postComment(pid, 42, "viewer", "first");
        assertTrue(loader.startLoad(pid, SCENES));
        await(() -> batches.size() >= 1);
        long lastTime = batches.get(0).lastTime;
        // Set after the first batch, so the failure hits the second request.
        loader.failures = 1;
        LiveBackend.postComment(pid, 42, "viewer", "second");
        await(() -> comments().contains("second"));

        // Three requests in all: the first poll, the failed one and its retry, which brings
        // second.
        assertEquals(3, loader.requests.size());
        assertEquals(lastTime, loader.requests.get(1)[1]);
        // The retry asks from the same time as the failed request, so no comment is skipped.
        assertEquals(lastTime, loader.requests.get(2)[1]);
        // The retry came within the 3000 ms period, so it did not wait for the next poll.
        assertTrue(loader.requests.get(2)[0] - loader.requests.get(1)[0] < playPeriod * 1000);
    }

    @Test
    public void stopLoadEndsThePolling() {
        assertTrue(loader.startLoad(pid, SCENES));
        await(() -> batches.size() >= 1);
        loader.stopLoad(pid, SCENES);
        int requests = loader.requests.size();
        // 2.5 s is more than two play periods; no request may appear in that time.
        long end = System.currentTimeMillis() + 2500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(requests, loader.requests.size());

        assertTrue(loader.startLoad(pid, SCENES));
        // Starting again after a stop resumes polling.
        await(() -> loader.requests.size() > requests);

        // Stopped and started again at once: one loop polls, once a play period.
        loader.stopLoad(pid, SCENES);
        int restart = loader.requests.size();
        assertTrue(loader.startLoad(pid, SCENES));
        // Three requests after the restart give at least two gaps; a second loop still running
        // would show a gap under 1000 ms.
        await(() -> loader.requests.size() >= restart + 3);
        // Starts at restart + 1 so each gap has both requests made after the restart.
        for (int i = restart + 1; i < loader.requests.size(); i++) {
            assertTrue(loader.requests.get(i)[0] - loader.requests.get(i - 1)[0] >= 1000);
        }
    }

    /**
     * Texts of all comments delivered so far, in the order batches arrived.
     */
    private List<String> comments() {
        List<String> contents = new CopyOnWriteArrayList<>();
        for (VideoLatestDanmakus batch : batches) {
            for (VideoDanmaku danmaku : batch.videoDanmakus) {
                contents.add(danmaku.msgContent);
            }
        }
        return contents;
    }
}
