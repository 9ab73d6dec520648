/*
 * Entry activity for deep links. It reads the URI from its launching intent, passes it as a string
 * to a lazily created UrlRouter, and then finishes. If the client reports that init has not
 * succeeded yet, it registers an observer instead. That observer routes the URI on success and
 * finishes without routing on error. The router is built on first use with the activity itself as
 * its context.
 */
package com.syvonix.lib.applet.modules.urlrouter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.interfaces.FinCallback;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class UrlRouterActivity extends AppCompatActivity {
    public final Lazy urlRouter$delegate = LazyKt.lazy(new UrlRouterFactory());
    /**
     * Held in a field so that this exact callback instance is the one registered with the client's
     * init-status observers.
     */
    public FinCallback<Object> initCallback;

    private final UrlRouter getUrlRouter() {
        Lazy delegate = this.urlRouter$delegate;
        return (UrlRouter) delegate.getValue();
    }

    private final void handleUri(Uri uri) {
        UrlRouter urlRouter = this.getUrlRouter();
        // A missing intent URI is passed on as an empty string. finish runs after routing in
        // either case.
        String uriStr = uri == null ? null : uri.toString();

        if (uriStr == null) {
            uriStr = "";
        }

        urlRouter.openApplet(uriStr);
        this.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // The URI is captured as final so the init callback can route it later, after onCreate has
        // returned.
        final Uri uri = intent.getData();
        if (FinAppClient.INSTANCE.getInitSuccess$finapplet_release()) {
            this.handleUri(uri);
        } else {
            // Wait for the SDK to finish initializing before routing the uri
            this.initCallback = new FinCallback<Object>() {
                public void onSuccess(Object result) {
                    dispatchUri(UrlRouterActivity.this, uri);

                }

                public void onError(int code, String message) {
                    UrlRouterActivity.this.finish();
                }

                public void onProgress(int progress, String message) {
                }
            };
            FinAppClient client = FinAppClient.INSTANCE;
            FinCallback<Object> callback = this.initCallback;
            if (callback != null) {
                client.addInitStatusObserver$finapplet_release(callback);
            } else {
                Intrinsics.throwNpe();
            }
        }
    }

    /**
     * Static bridge that lets the anonymous callback reach the private handleUri.
     */
    public static final void dispatchUri(UrlRouterActivity activity, Uri uri) {
        activity.handleUri(uri);
    }

    /**
     * Kotlin property reference for the delegated urlRouter property, built once in the static
     * block below.
     */
    public static final KProperty[] urlRouterProperties;

    static {
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UrlRouterActivity.class), "urlRouter", "getUrlRouter()Lcom/syvonix/lib/applet/modules/urlrouter/UrlRouter;");
        Reflection.property1(property);
        urlRouterProperties = new KProperty[]{property};
    }

    /**
     * Initializer for the lazy delegate; invoke runs on the first getUrlRouter call and its result
     * is reused afterwards.
     */
    final class UrlRouterFactory extends Lambda<UrlRouter> implements Function0<UrlRouter> {
        UrlRouterFactory() {
            super(0);
        }

        public final UrlRouter invoke() {
            return new UrlRouter(UrlRouterActivity.this);
        }
    }
}
