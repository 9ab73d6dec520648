/*
 * Maps a type string to the INativeView class registered for it, in insertion order; registering
 * an existing type replaces its class, and an unknown type looks up as null.
 */
package com.syvonix.lib.applet.api.impl;

import com.syvonix.lib.applet.interfaces.INativeView;
import com.syvonix.lib.applet.sdk.api.INativeViewManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NativeViewRegistry implements INativeViewManager {
    public final Map<String, Class<? extends INativeView>> viewClasses = new LinkedHashMap<>();

    @Override
    public Class<? extends INativeView> getRegisterView(String type) {
        return viewClasses.get(type);
    }

    @Override
    public void registerNativeView(String type, Class<? extends INativeView> cls) {
        viewClasses.put(type, cls);
    }

    @Override
    public Map<String, Class<? extends INativeView>> getRegisterViews() {
        // Returns a copy, so callers cannot change the registry through it, but the HashMap copy
        // drops registration order.
        return new HashMap<>(viewClasses);
    }

    @Override
    public void unregisterNativeView(String type) {
        viewClasses.remove(type);
    }
}
