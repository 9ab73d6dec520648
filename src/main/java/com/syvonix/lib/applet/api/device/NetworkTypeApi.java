/*
 * Answers "getNetworkType" with the current network type, and keeps "onNetworkStatusChange"
 * callbacks to tell them of later connectivity changes. A single NetworkConnectivityReceiver
 * serves both. It is read directly on request. From onCreate to onDestroy it is registered for
 * CONNECTIVITY_ACTION and passes each change through its listener to notifyCallbacks. The callback
 * set is created only in onCreate, so callbacks must not be added or notified before onCreate
 * runs, and onDestroy empties the set.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.utils.NetworkConnectivityReceiver;
import com.syvonix.lib.applet.utils.ResultCallback;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTypeApi extends BaseApi {
  /**
   * Null until onCreate. Being a HashSet, it keeps one entry when the same callback is registered
   * twice.
   */
  public Set<ICallback> callbacks;
  public NetworkConnectivityReceiver networkMonitor = new NetworkConnectivityReceiver();

  public NetworkTypeApi(Context context) {
    super(context);
    // Reads the state once at construction; the receiver is registered for broadcasts only later,
    // in onCreate.
    networkMonitor.refresh(context);
    networkMonitor.addListener(new ResultCallback() {
      @Override
      public void onResult(boolean isConnected, String networkType) {
        notifyCallbacks(isConnected, networkType);
      }
    });
  }

  @Override
  public String[] apis() {
    return new String[]{"getNetworkType", "onNetworkStatusChange"};
  }

  @Override
  public void invoke(String event, JSONObject param, ICallback callback) {
    if ("getNetworkType".equals(event)) {
      handleGetNetworkType(callback);
    } else if ("onNetworkStatusChange".equals(event)) {
      // Registration answers nothing now; the callback is called only when a later change arrives.
      addCallback(callback);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    callbacks = new HashSet<ICallback>();
    // Must stay paired with unregisterNetworkReceiver in onDestroy; unregistering a receiver that was
    // never registered throws IllegalArgumentException.
    registerNetworkReceiver();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterNetworkReceiver();
    // Emptied after unregistering, so no stored callback is kept once the API is destroyed.
    callbacks.clear();
  }

  private void handleGetNetworkType(ICallback callback) {
    String networkType = networkMonitor.getNetworkType();
    JSONObject result = new JSONObject();
    try {
      result.put("networkType", networkType);
      callback.onSuccess(result);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void registerNetworkReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    getContext().registerReceiver(networkMonitor, intentFilter);
  }

  private void unregisterNetworkReceiver() {
    getContext().unregisterReceiver(networkMonitor);
  }

  private void addCallback(ICallback callback) {
    // A null callback is ignored rather than stored.
    if (callback != null) {
      this.callbacks.add(callback);
    }
  }

  /**
   * Tells every "onNetworkStatusChange" callback the new state, as {isConnected, networkType}.
   */
  private void notifyCallbacks(boolean isConnected, String networkType) {
    JSONObject result = new JSONObject();
    try {
      result.put("isConnected", isConnected);
      result.put("networkType", networkType);
    } catch (JSONException e) {
      // A failed put is only logged, and the loop below still sends the partly filled object.
      e.printStackTrace();
    }
    for (ICallback callback : callbacks) {
      callback.onSuccess(result);
    }
  }


}
