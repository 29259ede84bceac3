/*
 * Starts the SDK through LiveSdkManager.initLiveSDK with the app's manifest meta-data rewritten,
 * and checks what init reads from it. WNS_APP_ID becomes the service's app id, WNS_CMD is kept as
 * the command and the application is stored. editMetaData copies the installed package's
 * meta-data, applies an edit and reinstalls the package in Robolectric's package manager before
 * init runs. A request sent through WnsClient afterwards shows the started SDK gets an answer, and
 * removing WNS_APP_ID makes init throw.
 */
package com.tencent.qgame.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserConfReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserConfRsp;
import com.tencent.qgame.livesdk.wns.GetLiveSdkDataListener;
import com.tencent.qgame.wns.ToServiceMsg;
import com.tencent.qgame.wns.WnsClient;
import com.tencent.wns.client.inte.WnsClientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class LiveSdkManagerTest {

    /** Installs the app again with its meta-data changed by the given edit. */
    private static void editMetaData(Application app, Consumer<Bundle> edit) throws Exception {
        // Without GET_META_DATA the returned applicationInfo carries no metaData bundle.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        // The edit goes to a copy, which is attached and then takes effect through installPackage.
        Bundle metaData = new Bundle(info.applicationInfo.metaData);
        edit.accept(metaData);
        info.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void initLiveSdkStartsWnsWithTheManifestValues() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        editMetaData(app, meta -> {
            // The manifest's own value is 1000; this check fails if the manifest changes.
            assertEquals(1000, meta.getInt("WNS_APP_ID"));
            meta.putInt("WNS_APP_ID", 4321);
            meta.putString("WNS_CMD", "pgg_test");
        });

        LiveSdkManager.getInstance().initLiveSDK(app, new GetLiveSdkDataListener());

        assertEquals(4321, WnsClientFactory.getThirdPartyWnsService().getAppInfo().getAppId());
        assertEquals("pgg_test", LiveSdkManager.getInstance().getWnsCmd());
        assertEquals(app, LiveSdkManager.getInstance().getApplication());
        // the started SDK reaches the backend
        ToServiceMsg<SGetUserConfReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.get_user_conf").build();
        msg.setRequestPacket(new SGetUserConfReq());
        // Uses await, not first, so the reply may arrive on any thread; non-null data means the
        // backend answered.
        assertTrue(LiveBackendTestBase.await(WnsClient.getInstance().sendWnsRequest(msg, SGetUserConfRsp.class)).getData() != null);
    }

    @Test
    public void missingWnsAppIdThrows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only this key is removed; other meta-data stays as installed.
        editMetaData(app, meta -> meta.remove("WNS_APP_ID"));
        try {
            LiveSdkManager.getInstance().initLiveSDK(app, new GetLiveSdkDataListener());
            fail("started without WNS_APP_ID");
        } catch (RuntimeException e) {
            // Passes only if the exception message names the missing key.
            assertTrue(e.getMessage(), e.getMessage().contains("WNS_APP_ID"));
        }
    }
}
