/*
 * Drives GetLiveRepositoryImpl's moderation calls against LiveBackend, with the anchor uid taken
 * from loginAuth in setUp. Adding and cancelling an admin return 0 and change the backend's admin
 * set, and cancelling a second time fails with ERR_INVALID_PARAM. Acting on another anchor's room
 * fails with ERR_PERMISSION_DENIED, and silencing a viewer stops only that uid from commenting in
 * the live. await rethrows failures as the WnsBusinessException the repository emits.
 */
package com.tencent.qgame.live.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.qgame.live.LiveBackendTestBase;
import com.tencent.qgame.live.data.model.LiveApplyRspInfo;
import com.tencent.qgame.wns.exception.WnsBusinessException;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ModerationTest extends LiveBackendTestBase {

    private final GetLiveRepositoryImpl repository = GetLiveRepositoryImpl.getInstance();
    private long anchorId;

    @Before
    public void setUp() throws Throwable {
        // Uid of the signed-in account; each moderation call passes it as the acting anchor.
        anchorId = await(repository.loginAuth()).uid;
    }

    @Test
    public void adminsAreAddedAndCancelled() throws Throwable {
        // The result arrives boxed and is cast to int so it compares with the code 0.
        assertEquals(0, (int) await(repository.liveAddAdmin(anchorId, 42)));
        assertEquals(Collections.singleton(42L), LiveBackend.getAdmins(anchorId));

        assertEquals(0, (int) await(repository.liveCancelAdmin(anchorId, 42)));
        assertTrue(LiveBackend.getAdmins(anchorId).isEmpty());
        try {
            await(repository.liveCancelAdmin(anchorId, 42));
            fail("cancelled an admin twice");
        } catch (WnsBusinessException e) {
            // Cancelling an admin who is no longer one is rejected as an invalid parameter.
            assertEquals(LiveBackend.ERR_INVALID_PARAM, e.getErrorCode());
        }
    }

    @Test
    public void onlyTheAnchorModerates() throws Throwable {
        try {
            // anchorId + 1 is simply a uid other than the signed-in one.
            await(repository.liveAddAdmin(anchorId + 1, 42));
            fail("moderated another anchor's room");
        } catch (WnsBusinessException e) {
            assertEquals(LiveBackend.ERR_PERMISSION_DENIED, e.getErrorCode());
        }
        // The refused call left that room's admin set empty.
        assertTrue(LiveBackend.getAdmins(anchorId + 1).isEmpty());
    }

    @Test
    public void silencedViewerCannotComment() throws Throwable {
        LiveApplyRspInfo live = await(repository.applyLive("title", "desc", "game-1", 0));
        // The viewer can comment before the silence, so the refusal later comes from it.
        assertTrue(LiveBackend.postComment(live.pid, 77, "viewer", "hi"));

        assertEquals(0, (int) await(repository.liveSilenceUser(anchorId, 1, live.pid, 77, 600)));

        assertTrue(LiveBackend.isBanned(live.pid, 77));
        assertFalse(LiveBackend.postComment(live.pid, 77, "viewer", "hi again"));
        // Only uid 77 is silenced; another viewer still comments.
        assertTrue(LiveBackend.postComment(live.pid, 78, "other", "hello"));
    }
}
