/*
 * Drives TXLivePlayer and TXRtmpApi, with ShadowTXRtmpApi recording the play URL. It checks
 * startPlay's argument checks, the URL handed on, the view's visibility and the play events. It
 * also checks PCM audio through AudioTrack with mute, net status reports, hardware-decoded VOD
 * with pause and resume, and stop. Events and status reach the listener through the main looper,
 * so pumpUntil idles that looper until the expected callback has arrived.
 */
package com.tencent.rtmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.tencent.qgame.shadows.ShadowTXRtmpApi;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class TXLivePlayerTest {

    /**
     * Filled by mListener in the order the player reports events and status bundles.
     */
    private final List<Integer> mEvents = new ArrayList<>();
    private final List<Bundle> mStatus = new ArrayList<>();
    private final ITXLivePlayListener mListener = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(int event, Bundle param) {
            mEvents.add(event);
        }

        @Override
        public void onNetStatus(Bundle status) {
            mStatus.add(status);
        }
    };

    /**
     * Idles the main looper until done holds or 5000 ms of uptime pass; it doesn't fail on
     * timeout, so the assertions after it report a missing callback.
     */
    private void pumpUntil(BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + 5000;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    /** Hands PCM back the way the RTMP library does. */
    private static void libraryHandsBackPcm(byte[] pcm) {
        // Calls TXRtmpApi.onPcmData by reflection, passing 44100 and 1 as its two int arguments.
        ReflectionHelpers.callStaticMethod(TXRtmpApi.class, "onPcmData", ClassParameter.from(byte[].class, pcm),
                ClassParameter.from(int.class, 44100), ClassParameter.from(int.class, 1));
    }

    private TXLivePlayer player;
    private TXCloudVideoView view;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TXRtmpApi.setPushListener(null); // play events reach the play listener only without a pusher
        player = new TXLivePlayer(app);
        view = new TXCloudVideoView(app);
        player.setPlayerView(view);
        player.setPlayListener(mListener);
    }

    @Test
    public void playsStreamWithEventsAudioAndNetStatus() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener audio = (AudioTrack track, byte[] data, AudioFormat format) ->
                played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(audio);

        // startPlay gives -1 for an empty URL, -3 for the unknown play type 9 and 0 on success.
        assertEquals(-1, player.startPlay("", TXLivePlayer.PLAY_TYPE_LIVE_RTMP));
        assertEquals(-3, player.startPlay("rtmp://127.0.0.1/live/a", 9));
        assertEquals(0, player.startPlay("rtmp://127.0.0.1/live/a b", TXLivePlayer.PLAY_TYPE_LIVE_RTMP));
        // The space in the URL reaches the library percent-encoded as %20.
        assertEquals("rtmp://127.0.0.1/live/a%20b", ShadowTXRtmpApi.getPlayUrl());
        // The view stays GONE until event 2004 arrives, then becomes VISIBLE.
        assertEquals(View.GONE, view.getVisibility());
        pumpUntil(() -> mEvents.contains(2004));
        // Exactly one event, 2004, was reported.
        assertEquals(List.of(2004), mEvents);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(player.isPlaying());

        byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};
        libraryHandsBackPcm(pcm);
        assertArrayEquals(pcm, played.toByteArray());
        player.setMute(true);
        played.reset();
        libraryHandsBackPcm(pcm);
        // When muted, the same number of bytes is still written to the AudioTrack, but all of them
        // are zero.
        assertArrayEquals(new byte[pcm.length], played.toByteArray());

        Bundle status = new Bundle();
        status.putInt("NET_SPEED", 800);
        TXRtmpApi.onNetStatus(status);
        pumpUntil(() -> !mStatus.isEmpty());
        assertEquals(800, mStatus.get(0).getInt("NET_SPEED"));
        // The status bundle passed on also holds a CPU_USAGE entry such as "12%".
        assertTrue(mStatus.get(0).getString("CPU_USAGE").matches("\\d+%"));

        player.stopPlay(true);
        assertFalse(player.isPlaying());
        // Stopping the player also stops play in TXRtmpApi.
        assertFalse(TXRtmpApi.isPlaying());
        // ShadowAudioTrack listeners are static, so this one is removed before the test ends.
        ShadowAudioTrack.removeAudioDataListener(audio);
    }

    @Test
    public void vodWithHardwareDecodingDrawsOnTheViewAndPausesResumes() {
        assertTrue(player.enableHardwareDecode(true));

        assertEquals(0, player.startPlay("http://127.0.0.1/vod/a.mp4", TXLivePlayer.PLAY_TYPE_VOD_MP4));
        // With hardware decoding, the player sets a surface texture listener on the view's
        // TextureView.
        assertNotNull(view.getTextureView().getSurfaceTextureListener());
        pumpUntil(() -> mEvents.contains(2004));
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());
        player.stopPlay(true);
        assertFalse(player.isPlaying());
    }
}
