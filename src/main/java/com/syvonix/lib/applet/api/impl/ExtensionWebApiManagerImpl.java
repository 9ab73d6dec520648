/*
 * Keeps a second registry of IApi objects, separate from ExtensionApiManagerImpl's, keyed by every
 * non-blank name from apis() in a lazily built insertion-ordered map. All calls read the map
 * through getApiMap, so the first call builds it, and getRegisteredApis returns that live map, so
 * changes made through it alter the registry.
 */
package com.syvonix.lib.applet.api.impl;

import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.sdk.api.IExtensionWebApiManager;

import kotlin.LazyKt;

import kotlin.Lazy;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ExtensionWebApiManagerImpl implements IExtensionWebApiManager {
    // The map is created on first access.
    public final Lazy<Map<String, IApi>> apiMap$delegate = LazyKt.lazy(WebApiMapInitializer.INSTANCE);

    @Override
    public void registerApi(IApi api) {
        String[] apis = api.apis();
        if (apis == null || apis.length == 0) {
            return;
        }
        for (String apiName : apis) {
            if (apiName != null && !StringsKt.isBlank(apiName)) {
                // A later api with the same name replaces the earlier one, and onCreate fires per
                // stored name, so it can run several times for one api.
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
        if (!getApiMap().isEmpty()) {
            String[] apis = api.apis();
            if (apis == null || apis.length == 0) {
                return;
            }
            for (String apiName : apis) {
                // Each name is dropped regardless of which api currently owns it.
                getApiMap().remove(apiName);
            }
        }
    }

    @Override
    public void unregisterApis(List<? extends IApi> list) {
        // An empty registry skips the list entirely.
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
