package com.syvonix.example;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.interfaces.FinCallback;

/**
 * The example host app: builds the SDK's config and initialises the SDK. The backend is the stand-in
 * on 127.0.0.1 whose port the system property example.backendPort names (ExampleHostRun sets it);
 * the SDK key comes from example.sdkKey.
 */
public class ExampleApplication extends Application {

    /** The init result, as the launcher shows it. */
    static String initResult = "SDK initialising";

    @Override
    public void onCreate() {
        super.onCreate();
        FinAppConfig config = new FinAppConfig.Builder()
                .setSdkKey(System.getProperty("example.sdkKey", "example-sdk-key"))
                .setApiUrl("http://127.0.0.1:" + System.getProperty("example.backendPort"))
                .setApiPrefix("/api/v1/mop/")
                .setDebugMode(true)
                .build();
        FinAppClient.INSTANCE.init(this, config, new FinCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                initResult = "SDK initialised";
            }

            @Override
            public void onError(int code, String error) {
                initResult = "SDK init failed (" + code + "): " + error;
            }

            @Override
            public void onProgress(int progress, String info) {
            }
        });
    }
}
