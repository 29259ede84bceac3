/*
 * Creates ApolloUnityPlayerActivity under Robolectric and checks that creation logs exactly one
 * ApolloVoice line naming the application and then the activity, which shows device init received
 * both.
 */
package com.tencent.qgame.livesdk.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApolloUnityPlayerActivityTest {

    @Test
    public void createInitialisesApolloVoiceWithApplicationAndActivity() {
        ApolloUnityPlayerActivity activity = Robolectric.buildActivity(ApolloUnityPlayerActivity.class).create().get();

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ApolloVoice");
        // Exactly one line means creation initialises the voice device once.
        assertEquals(1, logs.size());
        assertEquals("ApolloVoiceDeviceInit " + activity.getApplication() + " " + activity, logs.get(0).msg);
    }
}
