/*
 * Adapts chrome events from the imported WebView SDK for a hosting activity. Progress and title
 * changes are forwarded to a PageEventCallback. File-chooser requests go to a FinWebViewFilePicker
 * created on first use. Each progress update also injects a script that tags the page's
 * environment and adds a stub bridge object if none exists. The activity's results reach that
 * picker only through handleActivityResult.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import kotlin.LazyKt;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FinWebChromeClient extends WebChromeClient {

    public final Activity activity;
    public final PageEventCallback callback;
    /**
     * Built by FilePickerFactory on the first getFilePicker call, and both chooser paths and
     * handleActivityResult share this one picker.
     */
    public final Lazy filePickerDelegate;

    public FinWebChromeClient(Activity activity, PageEventCallback callback) {
        super();
        this.activity = activity;
        this.callback = callback;
        this.filePickerDelegate = LazyKt.lazy(new FilePickerFactory());
    }

    /**
     * If no chooser has been opened yet, this call creates the picker.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        getFilePicker().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Runs on every progress tick, not once per page, so the script must stay repeatable, and
        // its bridge check leaves an existing FinchatJSBridge untouched.
        injectJsEnvironment(view);
        callback.onPageProgress(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The picker's boolean is returned unchanged and tells the WebView whether the request was
        // taken.
        return getFilePicker().onShowFileChooser(filePathCallback, fileChooserParams);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        callback.onPageTitle(view, title);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> vc, String at, String c) {
        getFilePicker().openFileChooser(vc, at, c);
    }

    private final FinWebViewFilePicker getFilePicker() {
        Lazy delegate = filePickerDelegate;
        return (FinWebViewFilePicker) delegate.getValue();
    }

    // Marks the page as running inside a mini program and stubs the JS bridge if it is missing
    private final void injectJsEnvironment(WebView view) {
        // A null view is skipped, and the script's result is only logged through JsResultLogger.
        if (view != null) {
            String javaScript = "window.__fcjs_environment='miniprogram'; if(!window.FinchatJSBridge) { window.FinchatJSBridge = {subscribeHandle: function() {}}}";
            view.evaluateJavascript(javaScript, JsResultLogger.INSTANCE);
        }
    }

    /**
     * Receives each progress value and page title together with the WebView that produced it.
     */
    public interface PageEventCallback {

        void onPageProgress(WebView webView, int progress);

        void onPageTitle(WebView webView, String title);

    }

    /**
     * Declared as an inner class so it can read the enclosing client's activity when the lazy
     * delegate first asks for a picker.
     */
    final class FilePickerFactory extends Lambda<FinWebViewFilePicker> implements Function0<FinWebViewFilePicker> {
        FilePickerFactory() {
            super(0);
        }

        @Override
        public final FinWebViewFilePicker invoke() {
            return new FinWebViewFilePicker(FinWebChromeClient.this.activity);
        }
    }
}
