/*
 * Checks that FinAppClient.init refuses the licence and reports the refusal through FinCallback. A
 * blank key must be rejected before the licence service is reached. The test proves this by using
 * reflection to swap the core client's private finoLicenseService for a proxy that fails on any
 * call, and it restores the original afterwards. A non-blank key is refused here too. Both the
 * callback passed to init and an init-status observer added beforehand record exactly one error
 * each, and initSuccess and isLicensed stay false.
 */
package com.syvonix.lib.applet.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.interfaces.FinCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FinAppClientInitTest {

    @Test
    public void initEndsInTheLicenceRefusalForEachObserverOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String invalid = app.getString(R.string.fin_applet_app_key_is_invalid);

        // A blank key is refused before the native library is asked: the service in place throws if called.
        Field service = FinoChatSDKCoreClient.class.getDeclaredField("finoLicenseService");
        service.setAccessible(true);
        Object real = service.get(FinoChatSDKCoreClient.getInstance());
        // Every method of the proxy throws AssertionError, so any call into the licence service
        // during the blank-key init fails the test.
        service.set(FinoChatSDKCoreClient.getInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IFinoLicenseService.class}, (proxy, method, args) -> {
                    throw new AssertionError("native library asked: " + method.getName());
                }));
        List<String> blank = new ArrayList<>();
        try {
            FinAppClient.INSTANCE.init(app, new FinAppConfig.Builder().setSdkKey("  ").build(), recorder(blank));
        } finally {
            // Restored in finally because the core client is a process-wide singleton that later
            // code uses.
            service.set(FinoChatSDKCoreClient.getInstance(), real);
        }
        // A single-element list: a second error, a success or a progress call would show up as an
        // extra element.
        assertEquals(List.of("error -1 " + invalid), blank);

        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        FinAppClient.INSTANCE.addInitStatusObserver$finapplet_release(recorder(second));
        FinAppClient.INSTANCE.init(app, new FinAppConfig.Builder().setSdkKey("any-key").build(), recorder(first));
        // A second init with a null callback must not deliver the refusal again to the observer or
        // to the first callback, which the single-element lists below confirm.
        FinAppClient.INSTANCE.init(app, new FinAppConfig.Builder().setSdkKey("any-key").build(), null);
        assertEquals(List.of("error -1 " + invalid), first);
        assertEquals(List.of("error -1 " + invalid), second);
        assertFalse(FinAppClient.initSuccess);
        assertFalse(FinAppClient.isLicensed);
    }

    /**
     * Turns each FinCallback call into a string in calls, so both the order and the number of
     * callbacks can be compared as one list.
     */
    private static FinCallback<Object> recorder(List<String> calls) {
        return new FinCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                calls.add("success");
            }

            @Override
            public void onError(int code, String error) {
                calls.add("error " + code + " " + error);
            }

            @Override
            public void onProgress(int progress, String info) {
                calls.add("progress " + progress);
            }
        };
    }
}
