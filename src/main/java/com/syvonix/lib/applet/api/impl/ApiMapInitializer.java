package com.syvonix.lib.applet.api.impl;

import com.syvonix.lib.applet.interfaces.IApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the map the manager creates lazily; LinkedHashMap keeps API names in registration order.
 */
public final class ApiMapInitializer extends Lambda<Map<String, IApi>> implements Function0<Map<String, IApi>> {
    public static final ApiMapInitializer INSTANCE = new ApiMapInitializer();

    public ApiMapInitializer() {
        super(0);
    }

    @Override
    public final Map<String, IApi> invoke() {
        return new LinkedHashMap<>();
    }
}
