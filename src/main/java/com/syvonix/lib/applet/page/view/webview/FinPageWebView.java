/*
 * A FinUIWebView with only the context constructor that reports "FinPageWebView" as its tag.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.content.Context;

public class FinPageWebView extends FinUIWebView {

    public FinPageWebView(Context context) {
        super(context);
    }

    @Override
    public String tag() {
        return "FinPageWebView";
    }
}
