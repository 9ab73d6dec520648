package com.syvonix.finochat.sdkcore.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Under Robolectric, as the SDK's own callers run: the library then belongs to the sandbox's loader.
@RunWith(RobolectricTestRunner.class)
public class FinoChatSDKCoreClientTest {

    @Test
    public void nativeServiceDigestsWithSm3AndRefusesKeys() {
        IFinoLicenseService service = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                service.messageDigest("abc"));
        String key = service.decodeKey("any-key", 7);
        assertTrue(key == null || key.isEmpty());
    }
}
