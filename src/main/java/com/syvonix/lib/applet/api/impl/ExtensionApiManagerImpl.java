/*
 * Keeps a registry of IApi objects keyed by each name they report from apis(), backed by a lazily
 * built insertion-ordered map. Every register, unregister and lookup goes through getApiMap, so
 * the map is built on the first such call, and getRegisteredApis hands back that same live map
 * rather than a copy.
 */
package com.syvonix.lib.applet.api.impl;

import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.sdk.api.IExtensionApiManager;

import kotlin.LazyKt;

import kotlin.Lazy;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ExtensionApiManagerImpl implements IExtensionApiManager {
    // The map is created on first access.
    public final Lazy<Map<String, IApi>> apiMap$delegate = LazyKt.lazy(ApiMapInitializer.INSTANCE);

    @Override
    public void registerApi(IApi api) {
        String[] apis = api.apis();
        if (apis == null || apis.length == 0) {
            return;
        }
        for (String apiName : apis) {
            if (apiName != null && !StringsKt.isBlank(apiName)) {
                // A name already present is overwritten by the new api, and onCreate runs once per
                // accepted name, so an api reporting two non-blank names gets it twice.
                getApiMap().put(apiName, api);
                api.onCreate();
            }
        }
    }

    @Override
    public void registerApis(List<? extends IApi> list) {
        if (!list.isEmpty()) {
            for (IApi api : list) {
                registerApi(api);
            }
        }
    }

    @Override
    public void unregisterApi(IApi api) {
        // With nothing registered this returns before asking the api for its names.
        if (!getApiMap().isEmpty()) {
            String[] apis = api.apis();
            if (apis == null || apis.length == 0) {
                return;
            }
            for (String apiName : apis) {
                // Removes the name whatever api is stored under it, even one registered by another
                // object.
                getApiMap().remove(apiName);
            }
        }
    }

    @Override
    public void unregisterApis(List<? extends IApi> list) {
        if (!getApiMap().isEmpty()) {
            Iterator<? extends IApi> iterator = list.iterator();
            while (iterator.hasNext()) {
                unregisterApi(iterator.next());
            }
        }
    }

    private final Map<String, IApi> getApiMap() {
        Lazy<Map<String, IApi>> delegate = this.apiMap$delegate;
        return delegate.getValue();
    }

    @Override
    public Map<String, IApi> getRegisteredApis() {
        return getApiMap();
    }
}
