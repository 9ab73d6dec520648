/*
 * Contract for a registry that maps a name to an INativeView class. It registers and unregisters
 * by name, looks up one class, and returns the whole name-to-class map.
 */
package com.syvonix.lib.applet.sdk.api;

import com.syvonix.lib.applet.interfaces.INativeView;

import java.util.Map;

public interface INativeViewManager {

    void registerNativeView(String name, Class<? extends INativeView> nativeView);

    void unregisterNativeView(String name);

    Class<? extends INativeView> getRegisterView(String name);

    Map<String, Class<? extends INativeView>> getRegisterViews();
}
