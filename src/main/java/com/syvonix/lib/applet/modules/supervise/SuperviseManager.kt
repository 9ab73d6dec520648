package com.syvonix.lib.applet.modules.supervise

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import com.syvonix.lib.applet.device.DeviceIdManager
import com.syvonix.lib.applet.device.Singletons
import com.syvonix.lib.applet.device.getLocalIpAddress
import com.syvonix.lib.applet.modules.permission.isPermissionGranted
import com.syvonix.lib.applet.modules.supervise.model.SuperviseInfo
import com.syvonix.lib.applet.utils.PackageUtils
import io.reactivex.Single

/**
 * Gathers the device, network and host-app facts that the getSuperviseInfo API reports. idfv (iOS's
 * identifier for vendor), the registered mobile number and the public IP and port have no source
 * on the device and stay null; the IMEI and SIM values need READ_PHONE_STATE and are null without
 * it or where the system refuses them to apps (Android 10 on).
 */
class SuperviseManager(private val context: Context) {

    private val deviceIdManager = DeviceIdManager(context)

    /**
     * Reads everything when subscribed; the caller picks the thread.
     */
    fun getSuperviseInfo(): Single<SuperviseInfo> = Single.fromCallable {
        SuperviseInfo(
            Singletons.getAndroidSystemVersion(),
            null,
            refusedAsNull { deviceIdManager.getDeviceImei() },
            deviceIdManager.getDeviceId(),
            null,
            readPhoneState { it.line1Number },
            null,
            null,
            deviceIdManager.getMacAddress(),
            getLocalIpAddress(),
            readPhoneState { it.subscriberId },
            readPhoneState { it.simSerialNumber },
            PackageUtils.getAppName(context),
            PackageUtils.getVersionName(context)
        )
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    private fun readPhoneState(read: (TelephonyManager) -> String?): String? {
        if (!context.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            return null
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return refusedAsNull { read(telephonyManager) }
    }

    private fun refusedAsNull(read: () -> String?): String? =
        try {
            read()
        } catch (e: SecurityException) {
            null
        }
}
