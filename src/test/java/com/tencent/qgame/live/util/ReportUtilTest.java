package com.tencent.qgame.live.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.qgame.live.LiveBackendTestBase;
import com.tencent.wns.client.server.LiveBackend;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilTest extends LiveBackendTestBase {

    @Before
    public void sendWhatOthersQueued() {
        // Without this flush, records left by an earlier test would count toward the batch and
        // move when the third record here goes out.
        ReportUtil.flushReportData();
    }

    @Test
    public void theThirdRecordSendsTheBatch() {
        ReportUtil.reportEvent(new ReportFields("op-1"));
        ReportUtil.reportErrorMessage(new ErrorFields(ErrorFields.ERROR_TYPE_APP).setErrorMsg("err-2"));
        // Waiting half a second gives a background send time to happen, so the -1 that follows
        // shows the two records are held back, not merely still in flight.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(-1, indexOf("oper_id", "op-1"));

        ReportUtil.reportEvent(new ReportFields("op-3"));
        await(() -> indexOf("oper_id", "op-3") >= 0);
        int first = indexOf("oper_id", "op-1");
        assertTrue(first >= 0);
        // Consecutive indices show the three went out together in queue order, e.g. op-1 at 5,
        // err-2 at 6, op-3 at 7.
        assertEquals(first + 1, indexOf("error_msg", "err-2"));
        assertEquals(first + 2, indexOf("oper_id", "op-3"));
    }

    @Test
    public void flushReportDataSendsWhatIsQueued() {
        ReportUtil.reportEvent(new ReportFields("op-flushed"));
        ReportUtil.flushReportData();
        await(() -> indexOf("oper_id", "op-flushed") >= 0);
    }

    /** Index of the record the backend got whose key has the value, or -1. */
    private static int indexOf(String key, String value) {
        List<String> reports = LiveBackend.getReports();
        for (int i = 0; i < reports.size(); i++) {
            try {
                // optString gives an empty string when the key is absent, so records of another
                // kind never match; an unparsable report fails the test.
                if (value.equals(new JSONObject(reports.get(i)).optString(key))) {
                    return i;
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return -1;
    }
}
