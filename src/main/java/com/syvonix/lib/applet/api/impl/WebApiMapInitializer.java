/*
 * Supplies the factory for ExtensionWebApiManagerImpl's lazy map: a shared zero-argument function
 * that returns a new, empty insertion-ordered map each time it is invoked.
 */
package com.syvonix.lib.applet.api.impl;

import com.syvonix.lib.applet.interfaces.IApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebApiMapInitializer extends Lambda<Map<String, IApi>> implements Function0<Map<String, IApi>> {
    public static final WebApiMapInitializer INSTANCE = new WebApiMapInitializer();

    public WebApiMapInitializer() {
        super(0);
    }

    @Override
    public final Map<String, IApi> invoke() {
        return new LinkedHashMap<>();
    }
}
