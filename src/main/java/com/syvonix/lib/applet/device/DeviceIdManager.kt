/*
 * Collects hardware identifiers for the device: IMEI or MEID, a composite device id, and the Wi-Fi
 * MAC address. Each public method picks a source by API level. For IMEI, a map keyed
 * "imei1"/"imei2" is built from system properties (API 23–25) or TelephonyManager (API 26+), and
 * selectImei reduces it to one string. The telephony and Wi-Fi services are created lazily on
 * first use, and a fallback Android ID is persisted in preferences so getDeviceId stays stable
 * across calls.
 */
package com.syvonix.lib.applet.device

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.modules.ext.orZero
import com.syvonix.lib.applet.modules.permission.checkPermissions
import com.syvonix.lib.applet.modules.permission.isPermissionGranted
import com.syvonix.lib.applet.utils.HexDigestUtils
import com.syvonix.lib.applet.utils.PreferenceProperty
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.lang.reflect.InvocationTargetException
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import java.util.UUID

class DeviceIdManager(private val context: Context) {

    companion object {
        const val TAG = "DeviceIdManager"

        private const val KEY_ANDROID_ID = "artificialAndroidId"

    }

    private val telephonyManager: TelephonyManager by lazy {
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
    private val wifiManager: WifiManager by lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    /**
     * Fallback id, read and written through PreferenceProperty so it survives new instances;
     * getDeviceId treats a blank value as unset.
     */
    private var artificialAndroidId: String? by PreferenceProperty(
        context,
        KEY_ANDROID_ID,
        ""
    )

    /**
     * Returns null when READ_PHONE_STATE is missing on API 23+, because both map builders return
     * null without it and selectImei maps null to null.
     */
    fun getDeviceImei(): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return getLegacyDeviceId()

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            // API 23–25 reads the radio system properties first and falls back to per-slot
            // TelephonyManager.getDeviceId.
            val imeiMap = getImeiMapFromProperties()

            return selectImei(imeiMap)

        } else {

            // API 26+ uses TelephonyManager.getImei per slot, with MEID as the fallback.
            val imeiMap = getImeiMapFromTelephony()

            return selectImei(imeiMap)

        }
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getLegacyDeviceId(): String? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            telephonyManager.deviceId
        } else null
    }

    @TargetApi(Build.VERSION_CODES.O)
    @SuppressLint("MissingPermission")
    private fun getImeiMapFromTelephony(): Map<String, String?>? {
        return if (context.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            val result = HashMap<String, String?>()
            val imei1 = telephonyManager.getImei(0)
            val imei2 = telephonyManager.getImei(1)
            // When the MEID fallback is used, it is stored under "imei1" with no "imei2", so
            // selectImei returns it as is, whatever its length.
            if ((imei1.isNullOrBlank()) && (imei2.isNullOrBlank())) {
                // 二者均为空，改用meid
                val meid = telephonyManager.meid
                result["imei1"] = meid
            } else {
                result["imei1"] = imei1
                result["imei2"] = imei2
            }
            result
        } else {
            // 没有获得权限，去请求权限
            if (context is Activity) {
                // Only an Activity can show the permission request. The method still returns null,
                // so callers must call again once the permission is granted.
                context.checkPermissions(*arrayOf(Manifest.permission.READ_PHONE_STATE))
            }
            null
        }

    }

    @SuppressLint("PrivateApi", "MissingPermission", "HardwareIds")
    @TargetApi(23)
    private fun getImeiMapFromProperties(): Map<String, String?>? {
        return if (context.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            val result = HashMap<String, String?>()
            try {
                // SystemProperties.get(key, default) is reached by reflection; any reflection
                // failure is caught below and leaves the map partly filled or empty.
                val spClass = Class.forName("android.os.SystemProperties")
                val getImeiMethod =
                    spClass.getMethod("get", String::class.java, String::class.java)

                val gsm =
                    getImeiMethod.invoke(null, "ril.gsm.imei", "") as? String
                val meid =
                    getImeiMethod.invoke(null, "ril.cdma.meid", "") as? String

                if (!gsm.isNullOrBlank()) {
                    // 基于gsm进行双卡获取imei
                    val deviceIds = gsm.split(",").toTypedArray()
                    if (deviceIds.isNotEmpty()) {
                        // 获取到双卡，统一放到map
                        result["imei1"] = deviceIds[0]
                        // For a single comma-free value such as "A", slot 0 gets "A" and slot 1 is
                        // asked from TelephonyManager.
                        val imei2 = if (deviceIds.size > 1) {
                            deviceIds[1]
                        } else {
                            telephonyManager.getDeviceId(1)
                        }
                        result["imei2"] = imei2
                    } else {
                        // 没能获取到双卡，去默认api获取
                        result["imei1"] = telephonyManager.getDeviceId(0)
                        result["imei2"] = telephonyManager.getDeviceId(1)
                    }
                } else {
                    // gsm为空，去默认api获取
                    result["imei1"] = telephonyManager.getDeviceId(0)
                    result["imei2"] = telephonyManager.getDeviceId(1)
                }
                // The MEID is stored under its own key beside the slots.
                result["meid"] = meid

            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
            // On a caught exception this may be empty, which selectImei turns into null.
            result
        } else {
            // 没有获得权限，去请求权限
            if (context is Activity) {
                context.checkPermissions(*arrayOf(Manifest.permission.READ_PHONE_STATE))
            }
            null
        }

    }

    /**
     * Needs a non-blank "imei1", otherwise returns null. With no "imei2" key, "imei1" is returned
     * untrimmed and unchecked.
     */
    private fun selectImei(imeiMap: Map<String, String?>?): String? {
        if (imeiMap == null || imeiMap.isEmpty()) {
            return null
        }
        val imei1 = imeiMap["imei1"]
        if (imei1.isNullOrBlank()) {
            return null
        }
        val imei2 = imeiMap["imei2"]
        if (imei2 != null) {
            val valid1 = isValidImei(imei1)
            val valid2 = isValidImei(imei2)
            // An IMEI counts as valid only when 15 characters long after trimming. Two valid
            // values are joined with a semicolon, e.g. "A;B". If only the second is valid, it is
            // returned alone. In every other case the first is returned, even when it fails the
            // check.
            return when {
                valid1 && valid2 -> {
                    if (imei1.trimmedLength() > imei2.trimmedLength()) {
                        "$imei2;$imei1"
                    } else {
                        "$imei1;$imei2"
                    }
                }
                !valid1 && valid2 -> imei2
                else -> imei1
            }
        }
        return imei1
    }

    // 去除首尾空白后长度为15位才视为有效imei
    private fun isValidImei(imei: String?): Boolean {
        if (imei.isNullOrBlank()) {
            return false
        }
        return imei.trimmedLength() == 15
    }

    private fun String?.trimmedLength(): Int {
        // Trims characters up to the space code point; null yields 0 through orZero.
        return this?.trim { it <= ' ' }?.length.orZero()
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        // Result is the Android ID followed by 16 characters derived from brand and model, so two
        // devices with the same Android ID but different models still differ.
        var android_id =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (android_id.isNullOrBlank()) {
            FinAppTrace.d(TAG, "get android id failed")
            // Reuse the persisted id first; a new random UUID is generated and stored only when
            // none exists, so later calls return the same value.
            android_id = artificialAndroidId
            if (android_id.isNullOrBlank()) {
                android_id = UUID.randomUUID().toString()
                artificialAndroidId = android_id
            }
            FinAppTrace.d(TAG, "artificial android id : $artificialAndroidId")
        }

        val brand: String = Build.BRAND

        val model: String = Build.MODEL

        // Takes characters 8 to 23 of the MD5 digest string of brand concatenated with model, for
        // example brand "X" and model "Y" hash the string "XY".
        return android_id + HexDigestUtils.md5(brand + model).substring(8, 24)

    }

    /**
     * Below API 23 uses WifiManager, API 23–24 reads sysfs, and API 24+ reads the wlan0
     * NetworkInterface. Only the last returns "" instead of null on failure.
     */
    fun getMacAddress(): String? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            getWifiMacAddress()

        } else {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                readWlanAddressFromSys()

            } else {

                getMacFromInterfaces()

            }

        }
    }

    private fun getMacFromInterfaces(): String {
        try {
            var macAddress = ""
            // Picks the first interface named wlan0, ignoring case; with none found, macAddress
            // stays "".
            Collections.list(NetworkInterface.getNetworkInterfaces())
                .find { it.name?.equals("wlan0", true) == true }
                ?.hardwareAddress?.let {
                    val buf = StringBuilder()
                    for (i in 0 until it.size) {
                        // Each byte becomes two uppercase hex digits plus a colon, e.g. bytes
                        // 0x0A,0x1B give "0A:1B:" before the trailing colon is removed.
                        buf.append(String.format("%02X:", it[i]))
                    }
                    if (buf.isNotBlank()) {
                        buf.deleteCharAt(buf.length - 1)
                    }
                    macAddress = buf.toString()
                }
            return macAddress
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @SuppressLint("HardwareIds")
    private fun getWifiMacAddress(): String? {
        try {
            // Uppercased with the default locale; null when there is no connection info or no
            // address.
            return wifiManager.connectionInfo?.macAddress?.uppercase(Locale.getDefault())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun readWlanAddressFromSys(): String? {
        var exec: Process? = null
        try {
            // Runs cat in a child process and returns the first line of its output, trimmed.
            exec = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address")
            val input = exec.inputStream
            val ir = InputStreamReader(input)
            val ln = LineNumberReader(ir)
            var line: String? = ""
            while (true) {
                if (line == null) {
                    break
                } else if (line != null) {
                    line = ln.readLine()
                    if (line != null) {
                        return line.trim { it <= ' ' }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The child process is destroyed on every path, including the early return inside the
            // loop.
            exec?.destroy()
        }
        return null
    }

}
