/*
 * Sends get_user_info and get_user_conf requests through WnsClient to LiveBackend, then checks the
 * typed reply, the server clock, business errors and wrong reply types. getUserInfo() builds each
 * request and await() waits for it. The error test also flushes ReportUtil and searches the
 * backend's report lines, which relies on the listener installed in setUp().
 */
package com.tencent.qgame.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.qgame.live.LiveBackendTestBase;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserConfReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserInfoReq;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SGetUserInfoRsp;
import com.tencent.qgame.live.protocol.QGameLiveUtility.SLiveApplyRsp;
import com.tencent.qgame.live.util.ReportUtil;
import com.tencent.qgame.live.util.ServerTimeUtil;
import com.tencent.qgame.livesdk.webview.Account;
import com.tencent.qgame.livesdk.webview.AccountManager;
import com.tencent.qgame.livesdk.wns.GetErrorEventListener;
import com.tencent.qgame.wns.exception.WnsBusinessException;
import com.tencent.qgame.wns.exception.WnsException;
import com.tencent.wns.client.server.LiveBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class WnsClientTest extends LiveBackendTestBase {

    private static final String GET_USER_INFO = "pgg_live_utility_mt_svr.get_user_info";

    @Before
    public void setUp() {
        // Installed before each test so request and error events become report lines, which the
        // business-error test looks for.
        LiveSdkManager.getInstance().setErrorEventListener(new GetErrorEventListener());
    }

    /**
     * Builds a request with an empty SGetUserInfoReq and asks WnsClient to decode the reply as
     * SGetUserInfoRsp; the request runs when the Observable is awaited.
     */
    private static Observable<FromServiceMsg<SGetUserInfoRsp>> getUserInfo() {
        ToServiceMsg<SGetUserInfoReq> msg = ToServiceMsg.newBuilder().setCmd(GET_USER_INFO).build();
        msg.setRequestPacket(new SGetUserInfoReq());
        return WnsClient.getInstance().sendWnsRequest(msg, SGetUserInfoRsp.class);
    }

    @Test
    public void requestReturnsTheTypedReplyAndTheServerClockFollows() throws Throwable {
        // Sets the backend clock 7200 seconds ahead of the device; the clock checks at the end of
        // this test rely on it.
        LiveBackend.settings().clockOffset = 7200;

        FromServiceMsg<SGetUserInfoRsp> reply = await(getUserInfo());

        assertEquals(GET_USER_INFO, reply.getServiceCmd());
        long uid = reply.getData().user_info.uid;
        // The nick name holds the uid written in base 36: uid 1295 appears as "zz".
        assertTrue(reply.getData().user_info.nick_name.contains(Long.toString(uid, 36)));
        // the uid is stable for an openid and differs between openids
        assertEquals(uid, await(getUserInfo()).getData().user_info.uid);
        // A different openid must be given a different uid by the backend.
        AccountManager.getInstance().setTestAccount(new Account(1, "test_app", "openid-bob", "token"));
        assertNotEquals(uid, await(getUserInfo()).getData().user_info.uid);
        // the client's server clock is the backend's, two hours ahead of the device
        assertTrue(Math.abs(ServerTimeUtil.getServerTime() - LiveBackend.now()) <= 1);
        // getServerTime is in seconds, so device millis are divided by 1000; with the 7200-second
        // offset the difference must stay above 7000.
        assertTrue(ServerTimeUtil.getServerTime() - System.currentTimeMillis() / 1000 > 7000);
    }

    @Test
    public void businessErrorCarriesTheServerCodeAndTextAndIsReported() throws Throwable {
        // An empty openid and token make the backend refuse the request with ERR_INVALID_UID.
        AccountManager.getInstance().setTestAccount(new Account(1, "test_app", "", ""));
        try {
            await(getUserInfo());
            fail("answered without a login");
        } catch (WnsBusinessException e) {
            assertEquals(LiveBackend.ERR_INVALID_UID, e.getErrorCode());
            assertTrue(e.getErrorMsg(), e.getErrorMsg().contains("not logged in"));
            assertEquals(GET_USER_INFO, e.getServiceCmd());
        }
        // GetErrorEventListener heard the request and the error: its report lines reach the backend.
        await(() -> {
            ReportUtil.flushReportData();
            return reported("\"error_code\":" + LiveBackend.ERR_INVALID_UID);
        });
        assertTrue(reported("\"request_cmd\":\"" + GET_USER_INFO + "\""));
        assertTrue(reported("\"oper_id\":3"));
    }

    /**
     * True when any report line received by the backend contains the text.
     */
    private static boolean reported(String text) {
        for (String line : LiveBackend.getReports()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void replyOfTheWrongTypeIsError1001() throws Throwable {
        // A get_user_conf reply decoded as SLiveApplyRsp must fail with the response-package
        // error, not a business error.
        ToServiceMsg<SGetUserConfReq> msg = ToServiceMsg.newBuilder().setCmd("pgg_live_utility_mt_svr.get_user_conf").build();
        msg.setRequestPacket(new SGetUserConfReq());
        try {
            await(WnsClient.getInstance().sendWnsRequest(msg, SLiveApplyRsp.class));
            fail("a user config reply passed as a live apply reply");
        } catch (WnsException e) {
            assertFalse(e instanceof WnsBusinessException);
            assertEquals(WnsException.ERR_RSPONSE_PACKAGE, e.getErrorCode());
        }
    }
}
