/*
 * Tests the LiveDataManager singleton against LiveBackend: login stores a profile, and the user
 * config is written to preferences and sets LiveLog's level. The model config is cached by version
 * in preferences, and the apply, start, renew and end calls are covered along with their error
 * paths. Results land asynchronously in manager fields or callbacks, so each test clears the field
 * first and polls with await. The private modelConfig field is read and reset by reflection;
 * clearing it lets a new getModelConfig result be detected and makes getModelConfigInfo fall back
 * to preferences.
 */
package com.tencent.qgame.live.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.qgame.live.LiveBackendTestBase;
import com.tencent.qgame.live.data.model.LiveApplyRspInfo;
import com.tencent.qgame.live.data.model.LiveRenewRspInfo;
import com.tencent.qgame.live.data.model.ModelConfig;
import com.tencent.qgame.live.data.model.UserConfigRspInfo;
import com.tencent.qgame.live.data.model.UserProfile;
import com.tencent.qgame.live.domain.interactor.ApplyLive;
import com.tencent.qgame.live.domain.interactor.EndLive;
import com.tencent.qgame.live.domain.interactor.RenewLive;
import com.tencent.qgame.live.domain.interactor.StartLive;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.live.util.ReportUtil;
import com.tencent.qgame.live.util.ServerTimeUtil;
import com.tencent.qgame.wns.exception.WnsBusinessException;
import com.tencent.wns.client.server.LiveBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class LiveDataManagerTest extends LiveBackendTestBase {

    /**
     * One instance for all tests, so any state it holds carries over unless a test resets it.
     */
    private final LiveDataManager manager = LiveDataManager.getInstance();

    /** Later tests read the model config through the same singleton. */
    @After
    public void forgetTheModelConfig() throws Exception {
        setModelConfig(null);
    }

    @Test
    public void loginAuthStoresTheUserProfile() {
        // Cleared first so the wait sees this call's profile, not one left by an earlier test.
        manager.mUserProfile = null;
        manager.loginAuth();
        await(() -> manager.mUserProfile != null);
        UserProfile profile = manager.mUserProfile;
        assertTrue(profile.uid > 0);
        // The nickname ends in the uid written in base 36; uid 100 would end in "2s".
        assertTrue(profile.nickName.endsWith(Long.toString(profile.uid, 36)));
        assertEquals(ReportUtil.USER_ROLE_ANCHOR, profile.role);
    }

    @Test
    public void getUserConfigStoresItsPreferencesAndSetsTheLogLevel() {
        manager.userConfigRspInfo = null;
        List<String> logged = new CopyOnWriteArrayList<>();
        // Keeps only messages that are a single digit 0-4, the ones logged below, and ignores
        // other SDK logging.
        LiveLog.sLiveLogListener = message -> {
            if (message.trim().matches("[0-4]")) {
                logged.add(message.trim());
            }
        };
        try {
            manager.getUserConfig(GAME_ID);
            await(() -> manager.userConfigRspInfo != null);
            UserConfigRspInfo info = manager.userConfigRspInfo;
            // The preferences file name ends with the game id.
            SharedPreferences sp = prefs("sdk_user_config" + GAME_ID);
            assertEquals(info.logLevel, sp.getInt("log_level", -1));
            // The default is the opposite of the expected value, so a missing key fails the check.
            assertEquals(info.dumpFlvEnabled != 0,
                    sp.getBoolean("dump_flv_enable", info.dumpFlvEnabled == 0));
            assertEquals(info.dumpYUVEnabled != 0,
                    sp.getBoolean("dump_yuv_enable", info.dumpYUVEnabled == 0));

            // Each call logs its own level number, from 0 for v to 4 for e.
            LiveLog.v("t", "0");
            LiveLog.d("t", "1");
            LiveLog.i("t", "2");
            LiveLog.w("t", "3");
            LiveLog.e("t", "4");
            List<String> expected = new ArrayList<>();
            for (String level : Arrays.asList("0", "1", "2", "3", "4")) {
                // Levels at or above the configured one are expected; logLevel 2 expects 2, 3 and
                // 4.
                if (Integer.parseInt(level) >= info.logLevel) {
                    expected.add(level);
                }
            }
            assertEquals(expected, logged);
        } finally {
            // Resets the static listener and level so later tests log as usual.
            LiveLog.sLiveLogListener = null;
            LiveLog.setLogLevel(LiveLog.DEFAULT_LOG_LEVEL);
        }
    }

    @Test
    public void getModelConfigCachesTheConfigByVersion() throws Exception {
        fetchModelConfig();
        ModelConfig fresh = manager.getModelConfigInfo(GAME_ID);
        SharedPreferences sp = prefs("sdk_model_config" + GAME_ID);
        // A version of 0 would mean nothing was stored, so the next line requires a positive one.
        int version = sp.getInt("key_version", 0);
        String configure = sp.getString("key_configure", "");
        assertTrue(version > 0);
        assertEquals(version, fresh.version);
        // The stored JSON is parsed with Gson so one field compares with the live config.
        assertEquals(new Gson().fromJson(configure, ModelConfig.class).liveFrameRate, fresh.liveFrameRate);

        // Same version: the server sends no configure and the cached copy is used.
        String edited = new JSONObject(configure).put("liveFrameRate", 7).toString();
        // commit writes synchronously, before the next fetch reads the file.
        sp.edit().putString("key_configure", edited).commit();
        fetchModelConfig();
        assertEquals(7, manager.getModelConfigInfo(GAME_ID).liveFrameRate);

        // A new version on the server replaces the cached config.
        LiveBackend.settings().modelConfVersion = version + 1;
        LiveBackend.settings().modelConf = "{\"liveFrameRate\":25}";
        fetchModelConfig();
        assertEquals(25, manager.getModelConfigInfo(GAME_ID).liveFrameRate);
        assertEquals(version + 1, manager.getModelConfigInfo(GAME_ID).version);
        assertEquals(version + 1, sp.getInt("key_version", 0));
        // The new JSON is stored exactly as the backend sent it.
        assertEquals("{\"liveFrameRate\":25}", sp.getString("key_configure", ""));
    }

    @Test
    public void getModelConfigInfoFallsBackToThePreferencesThenTheDefaults() throws Exception {
        setModelConfig(null);
        // An unknown game has nothing stored, so built-in values come back; isDefaultValue is
        // false on this path and true on the preferences path below.
        ModelConfig defaults = manager.getModelConfigInfo("no-such-game");
        assertFalse(defaults.isDefaultValue);
        assertEquals(new ModelConfig().liveFrameRate, defaults.liveFrameRate);

        setModelConfig(null);
        // Only the configure is stored, without a version; getModelConfigInfo still reads it.
        prefs("sdk_model_config" + GAME_ID).edit()
                .putString("key_configure", "{\"liveFrameRate\":15}").commit();
        ModelConfig stored = manager.getModelConfigInfo(GAME_ID);
        assertTrue(stored.isDefaultValue);
        assertEquals(15, stored.liveFrameRate);
    }

    @Test
    public void aLiveIsAppliedStartedRenewedAndEnded() throws Throwable {
        LiveApplyRspInfo info = first(new ApplyLive("title", "desc", GAME_ID, 3600).execute());
        assertFalse(TextUtils.isEmpty(info.pid));
        assertFalse(TextUtils.isEmpty(info.sid));
        assertTrue(info.pushUrl.startsWith("rtmp://localhost"));
        assertTrue(info.allotDuration > 0);
        assertTrue(info.expireTime > ServerTimeUtil.getServerTime());
        assertTrue(info.toString().contains(info.pid));

        // -1 means the callback has not fired; it overwrites it with the code.
        int[] started = {-1};
        manager.startLive(info.pid, info.sid, info.pushUrl, info.playUrl, "title", "desc", GAME_ID, 0, 1000,
                540, 960, (code, msg) -> started[0] = code);
        await(() -> started[0] != -1);
        // Code 0 reports success.
        assertEquals(0, started[0]);
        assertTrue(LiveBackend.getLive(info.pid).started);
        // The start response's targetUrl is the playUrl from the apply.
        assertEquals(info.playUrl, manager.liveStartRspInfo.targetUrl);

        LiveRenewRspInfo renewed = first(new RenewLive(info.pid, 0).execute());
        assertTrue(renewed.pushUrl.startsWith("rtmp://localhost"));
        // Renewing leaves the expiry where it was or moves it later, and it matches the backend's
        // record.
        assertTrue(renewed.expireTime >= info.expireTime);
        assertEquals(LiveBackend.getLive(info.pid).expireTs, renewed.expireTime);

        int[] ended = {-1};
        manager.endLive(info.pid, (code, msg) -> ended[0] = code);
        await(() -> ended[0] != -1);
        assertEquals(0, ended[0]);
        assertTrue(LiveBackend.getLive(info.pid).ended);
    }

    @Test
    public void startAndEndHandOnTheServersBusinessError() throws Throwable {
        // Gets the error straight from the use case first, to compare it with what the manager's
        // callback passes on.
        WnsBusinessException startError = businessError(new StartLive("no-such-pid", "sid",
                "rtmp://localhost/x", "", "", "", GAME_ID, 0, 1000, 540, 960).execute());
        // Null slots until the callback fires; the boxed code and the message compare with
        // assertEquals.
        Object[] started = new Object[2];
        manager.startLive("no-such-pid", "sid", "rtmp://localhost/x", "", "", "", GAME_ID, 0, 1000, 540, 960,
                (code, msg) -> {
                    started[0] = code;
                    started[1] = msg;
                });
        await(() -> started[0] != null);
        // An unknown pid is rejected with ERR_NO_PROGRAM.
        assertEquals(LiveBackend.ERR_NO_PROGRAM, startError.getErrorCode());
        assertEquals(startError.getErrorCode(), started[0]);
        assertEquals(startError.getErrorMsg(), started[1]);

        WnsBusinessException endError = businessError(new EndLive("no-such-pid").execute());
        Object[] stopped = new Object[2];
        manager.endLive("no-such-pid", (code, msg) -> {
            stopped[0] = code;
            stopped[1] = msg;
        });
        await(() -> stopped[0] != null);
        assertEquals(endError.getErrorCode(), stopped[0]);
        assertEquals(endError.getErrorMsg(), stopped[1]);
    }

    /**
     * Returns the WnsBusinessException the request raises; any other error propagates, and success
     * fails the test.
     */
    private static WnsBusinessException businessError(Observable<?> request) throws Throwable {
        try {
            first(request);
        } catch (WnsBusinessException e) {
            return e;
        }
        throw new AssertionError("no business error");
    }

    private void fetchModelConfig() throws Exception {
        // Clears the field so the wait ends only on this call's result.
        setModelConfig(null);
        manager.getModelConfig(GAME_ID);
        await(() -> modelConfig() != null);
    }

    private ModelConfig modelConfig() {
        try {
            return (ModelConfig) modelConfigField().get(manager);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private void setModelConfig(ModelConfig config) throws Exception {
        modelConfigField().set(manager, config);
    }

    private static Field modelConfigField() {
        try {
            // Looked up by name, so renaming the field turns these tests into AssertionErrors.
            Field field = LiveDataManager.class.getDeclaredField("modelConfig");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static SharedPreferences prefs(String name) {
        // Opens preferences by name in the application context; the tests read and write these
        // files to check what the manager stores.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
