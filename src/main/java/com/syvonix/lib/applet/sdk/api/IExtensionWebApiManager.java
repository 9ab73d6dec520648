package com.syvonix.lib.applet.sdk.api;

import com.syvonix.lib.applet.interfaces.IApi;

import java.util.List;
import java.util.Map;

/**
 * APIs the host app adds for the applets' web pages, kept under each name the API's apis()
 * gives.
 */
public interface IExtensionWebApiManager {

    void registerApi(IApi api);

    void registerApis(List<? extends IApi> apis);

    void unregisterApi(IApi api);

    void unregisterApis(List<? extends IApi> apis);

    Map<String, IApi> getRegisteredApis();
}
