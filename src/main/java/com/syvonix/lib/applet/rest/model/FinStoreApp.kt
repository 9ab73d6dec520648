/*
 * Holds one applet record from the store API, with Gson mapping JSON keys onto fields, and turns
 * it into the FinApplet database entity. toFinApplet combines the server fields, the configured
 * API URL used to complete relative links, and any FinApplet row already stored under the same
 * appId. That stored row supplies the local path and usage counters, so rebuilding the entity from
 * fresh server data keeps them. The entire record is also kept as JSON in the entity's ext map.
 */
package com.syvonix.lib.applet.rest.model

import android.webkit.URLUtil

import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.db.DaoSessionHolder
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.modules.ext.orZero
import com.syvonix.lib.applet.device.Singletons

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a response that leaves out a key still deserializes.
 */
data class FinStoreApp(
    @SerializedName("appId") val appId: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("sequence") val sequence: Int?,
    @SerializedName("appClass") val appClass: String?,
    @SerializedName("appType") val appType: String?,
    @SerializedName("status") val status: Status?,
    @SerializedName("publishedStatus") val publishedStatus: PublishedStatus?,
    @SerializedName("unpublishedStatus") val unpublishedStatus: UnpublishedStatus?,
    @SerializedName("actionStatus") val actionStatus: ActionStatus?,
    @SerializedName("developerId") val developerId: String?,
    @SerializedName("created") val created: Long?,
    @SerializedName("customData") val customData: CustomData?,
    @SerializedName("version") val version: String?,
    @SerializedName("sensitiveInfo") val sensitiveInfo: List<String>?,
    @SerializedName("corporationId") val corporationId: String?,
    @SerializedName("coreDescription") val coreDescription: String?,
    @SerializedName("used") val used: Boolean?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("platform") val platform: List<String>?,
    @SerializedName("marketId") val marketId: String?,
    @SerializedName("fcId") val fcId: String?,
    @SerializedName("installed") val installed: Boolean?,
    @SerializedName("installedDate") val installedDate: Long?,
    @SerializedName("statistics") val statistics: Statistics?,
    @SerializedName("groupId") val groupId: String?,
    @SerializedName("groupName") val groupName: String?,
    @SerializedName("inGrayRelease") val inGrayRelease: Boolean?
) {
    fun toFinApplet(): FinApplet {
        // Only the first source file is used, so a missing or empty list leaves the package URL
        // part and the MD5 null.
        val firstSourceFile = customData?.sourceFile?.firstOrNull()
        val daoSession = DaoSessionHolder.getDaoSession()
        // With no DAO session or no stored row, the path becomes empty and the last-used time and
        // use count fall back through orZero.
        val finApplet = daoSession?.finAppletDao?.load(appId)
        // The complete record, serialized with the shared Gson instance, goes into ext under the
        // key finStoreApp.
        val ext = hashMapOf<String, Any>("finStoreApp" to Singletons.getGson().toJson(this))

        // Relative logo and package URLs are resolved against the configured API URL
        return FinApplet(
            appId,
            name,
            appType,
            if (URLUtil.isNetworkUrl(logo)) logo else {
                "${FinAppClient.finAppConfig?.apiUrl}${logo}"
            },
            customData?.detailDescription,
            if (URLUtil.isNetworkUrl(firstSourceFile?.url)) firstSourceFile?.url else {
                "${FinAppClient.finAppConfig?.apiUrl}${firstSourceFile?.url}"
            },
            developerId,
            groupName,
            status?.value,
            finApplet?.path ?: "",
            version,
            customData?.versionDescription ?: "",
            sequence.orZero(),
            inGrayRelease == true,
            appClass,
            customData?.preview?.firstOrNull(),
            "",
            firstSourceFile?.fileMd5,
            null,
            null,
            ext,
            finApplet?.timeLastUsed.orZero(),
            finApplet?.numberUsed.orZero()
        )
    }
}
