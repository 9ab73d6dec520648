/*
 * Tracks whether the device has a connected network and what kind it is, fed either by
 * connectivity broadcasts through onReceive or by explicit refresh calls. Both paths end in
 * updateNetworkState, which uses the NetworkInfo from the broadcast when there is one and
 * otherwise asks ConnectivityManager for the active network. It then records a type label such as
 * wifi, 4g or none. Registered listeners get the connected flag and the label only when the
 * connected flag changes.
 */
package com.syvonix.lib.applet.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.util.Log

import java.util.ArrayList

/**
 * Class intended to monitor the network connectivity status.
 */
internal class NetworkConnectivityReceiver : BroadcastReceiver() {

    companion object {
        private const val LOG_TAG = "NetworkConnectivity"
    }

    /**
     * Plain list with no locking. Every add is kept, so a listener added twice is called twice per
     * change.
     */
    private val listeners = ArrayList<ResultCallback>()

    /**
     * Current network connection status
     */
    var isConnected = false

    /**
     * Holds the getNetworkTypeName label while connected and "none" otherwise. It reads "unknown"
     * until the first update.
     */
    var networkType = "unknown"
        private set

    /*
     * *********************************************************************************************
     * Public methods
     * *********************************************************************************************
     */

    /**
     * Refresh the network connection status
     *
     * @param context the context
     */
    fun refresh(context: Context) {
        // Passing null makes the update look up the active network from ConnectivityManager
        // instead of using a broadcast payload.
        updateNetworkState(context, null)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val extras = intent?.extras
        var networkInfo: NetworkInfo? = null

        // Only an extra under the key "networkInfo" that really is a NetworkInfo is used. A
        // missing intent, a missing key or a value of another type leaves networkInfo null, so the
        // active network is queried instead.
        if (extras != null) {
            val keys = extras.keySet()

            if (keys.contains("networkInfo")) {
                val obj = extras["networkInfo"]

                if (obj is NetworkInfo) {
                    networkInfo = obj
                }
            }
        }

        updateNetworkState(context, networkInfo)
    }

    /**
     * Add a network listener
     *
     * @param listener the listener to add
     */
    fun addListener(listener: ResultCallback) {
        listeners.add(listener)
    }

    /*
     * *********************************************************************************************
     * Private methods
     * *********************************************************************************************
     */

    /**
     * Retrieve a network type name from NetworkInfo type Id
     *
     * @param context the context.
     * @param type    one of NetworkInfo.getType() values
     */
    private fun getNetworkTypeName(context: Context, type: Int): String {
        when (type) {
            ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_SUPL, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI, ConnectivityManager.TYPE_MOBILE_MMS -> {
                val mTelephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                // Mobile connections are refined by the telephony radio type. Any radio type not
                // listed here yields "unknown".
                return when (mTelephonyManager.networkType) {
                    20 -> "5g"
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP -> "3g"

                    TelephonyManager.NETWORK_TYPE_LTE -> "4g"

                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_1xRTT -> "2g"

                    else -> "unknown"
                }
            }

            ConnectivityManager.TYPE_WIFI -> return "wifi"

            else -> return "unknown"
        }
    }

    private fun updateNetworkState(context: Context, networkInfo: NetworkInfo?) {
        try {
            val networkIntent = networkInfo
                ?: (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

            // isConnectedOrConnecting counts a network that is still being set up as connected.
            val connected = networkIntent != null && networkIntent.isConnectedOrConnecting

            Log.d(
                LOG_TAG, when {
                    connected -> "## checkNetworkConnection() : Connected to $networkIntent"
                    networkIntent == null -> "## checkNetworkConnection() : there is no connection"
                    else -> "## checkNetworkConnection() : there is a default connection but it is not connected $networkIntent"

                }
            )

            // For example, an active wifi network gives "wifi", LTE mobile data gives "4g", and no
            // active network gives "none". The -1 fallback falls to the else branch and gives
            // "unknown".
            networkType = if (connected) {
                getNetworkTypeName(
                    context,
                    networkIntent?.type ?: -1
                )
            } else "none"

            // Listeners fire only when connected flips; a type change alone, such as wifi to
            // mobile, updates networkType without notifying anyone.
            if (isConnected != connected) {
                Log.d(LOG_TAG, "## checkNetworkConnection() : Warn there is a connection update")
                isConnected = connected
                notifyListeners()
            } else {
                Log.d(LOG_TAG, "## checkNetworkConnection() : No network update")
            }
        } catch (e: Exception) {
            // Any failure, including one thrown by a listener, is logged and swallowed. Listeners
            // after the one that threw are skipped, but isConnected and networkType keep their new
            // values.
            Log.e(LOG_TAG, "Failed to report :" + e.message, e)
        }

    }

    /**
     * Runs synchronously on whichever thread called onReceive or refresh.
     */
    private fun notifyListeners() {
        for (listener in listeners) {
            listener.onResult(isConnected, networkType)
        }
    }

}
