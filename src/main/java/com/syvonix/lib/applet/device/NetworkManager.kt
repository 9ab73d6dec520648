/*
 * Reports the active connection type and the device's local IPv4 address. getNetworkType maps the
 * active network to "wifi", "2G", "3G", "4G" or "5G", and isWifi builds on it; getLocalIpAddress
 * scans network interfaces for the first non-loopback IPv4 address.
 */
@file:JvmName("NetworkManager")
package com.syvonix.lib.applet.device

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.syvonix.lib.applet.client.FinAppTrace
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * Returns null when there is no active network, when it is neither connected nor connecting, and
 * for any type or mobile subtype not listed below, such as Ethernet.
 */
fun getNetworkType(context: Context): String? {
    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo.let {
        if (it == null) {
            FinAppTrace.d("NetworkManager", "activeNetworkInfo is null")
            return null
        }
        if (!it.isConnectedOrConnecting) {
            FinAppTrace.d("NetworkManager", "activeNetworkInfo is not connected or Connecting")
            return null
        }

        val activeNetworkInfoType = it.type
        FinAppTrace.d("NetworkManager", "activeNetworkInfoType : $activeNetworkInfoType")

        var networkType: String? = null

        // Only Wi-Fi and mobile are mapped. For mobile, the radio subtype decides the generation,
        // e.g. NETWORK_TYPE_LTE gives "4G".
        when (activeNetworkInfoType) {
            ConnectivityManager.TYPE_WIFI -> networkType = "wifi"
            ConnectivityManager.TYPE_MOBILE -> {
                val activeNetworkInfoSubtype = it.subtype
                FinAppTrace.d( "NetworkManager", "activeNetworkInfoSubtype : $activeNetworkInfoSubtype")
                when (activeNetworkInfoSubtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN ->
                        networkType = "2G"
                    TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS ->
                        networkType = "3G"
                    TelephonyManager.NETWORK_TYPE_LTE -> networkType = "4G"
                    TelephonyManager.NETWORK_TYPE_NR -> networkType = "5G"
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
        return networkType
    }

}

fun isWifi(context: Context): Boolean {
    // A null type, meaning no usable network, yields false.
    return getNetworkType(context) == "wifi"
}

/**
 * Returns the first non-loopback IPv4 address in interface enumeration order, whichever interface
 * that is. IPv6 addresses are skipped, and null is returned when none exists or when listing
 * interfaces throws SocketException.
 */
fun getLocalIpAddress(): String? {

    try {
        val enNetI = NetworkInterface.getNetworkInterfaces()
        while (enNetI.hasMoreElements()) {
            val netI = enNetI.nextElement()
            val enumIpAddr = netI.inetAddresses
            while (enumIpAddr.hasMoreElements()) {
                val inetAddress = enumIpAddr.nextElement()
                if (!inetAddress.isLoopbackAddress) {
                    if (inetAddress is Inet4Address) {
                        return inetAddress.getHostAddress().toString()
                    }
                }
            }
        }
    } catch (e: SocketException) {
        e.printStackTrace()
    }

    return null

}
