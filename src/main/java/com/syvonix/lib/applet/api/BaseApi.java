package com.syvonix.lib.applet.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.interfaces.ICallback;

/**
 * Base of the built-in JS-bridge APIs: each subclass answers the event names its apis() lists.
 * ApiContext creates one of each, calls onCreate once, routes invoke and onActivityResult to it and
 * calls onDestroy when the page host goes.
 */
public abstract class BaseApi implements IApi {

    /**
     * Posts answers worked out on other threads back to the main thread.
     */
    protected static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Context context;

    public BaseApi(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Result of an activity this API started; callback is the one of the event that started it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
    }
}
