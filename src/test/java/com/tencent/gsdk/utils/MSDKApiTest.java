/*
 * Checks that MSDKApi.getOpenid gives an empty string before any login and the id passed to
 * WGPlatform.WGLogin afterwards.
 */
package com.tencent.gsdk.utils;

import static org.junit.Assert.assertEquals;

import com.tencent.msdk.api.WGPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSDKApiTest {

    @Test
    public void openidIsEmptyUntilLoginThenTheRecordsOpenId() {
        assertEquals("", MSDKApi.getOpenid());
        WGPlatform.WGLogin("OPENID-42");
        assertEquals("OPENID-42", MSDKApi.getOpenid());
    }
}
