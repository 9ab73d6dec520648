package com.syvonix.lib.applet.network.api

import com.syvonix.lib.applet.network.RequestUtilsKt.signParams
import com.syvonix.lib.applet.rest.model.FinStoreApp
import com.syvonix.lib.applet.rest.model.FrameworkInfo
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchReq
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchResp
import com.syvonix.lib.applet.rest.model.GrayAppletVersionReq
import com.syvonix.lib.applet.rest.model.LicenseConfigCipherText
import com.syvonix.lib.applet.rest.model.PrivateReportReq
import com.syvonix.lib.applet.rest.model.Response
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.UUID

/**
 * The applet backend, relative to ApiClientHolder's base URL (apiUrl + apiPrefix). A non-2xx answer
 * ends the Single with retrofit2.HttpException. The licence-config and basic-pack GETs are signed in
 * their query like the request bodies (BaseReq): timestamp in seconds, uuid, and the sign over both.
 * Their defaults are what the Java callers use (through AppletApiHolder); no caller sets `type`.
 */
interface AppletApi {

    @POST("runtime/gray-release/batch/app")
    fun getAppletsInfo(@Body req: GrayAppletVersionBatchReq): Single<Response<GrayAppletVersionBatchResp>>

    @POST("runtime/gray-release/app")
    fun getGrayAppletInfo(@Body req: GrayAppletVersionReq): Single<Response<FinStoreApp>>

    @GET("runtime/app/{appId}/{sequence}")
    fun fetchApplet(@Path("appId") appId: String, @Path("sequence") sequence: Int): Single<Response<FinStoreApp>>

    @GET("runtime/control/config-info")
    fun getLicenseConfig(
        @Query("type") type: Int = 0,
        @Query("timestamp") timestamp: Long = System.currentTimeMillis() / 1000L,
        @Query("uuid") uuid: String = UUID.randomUUID().toString(),
        @Query("sign") sign: String = signParams("timestamp=$timestamp", "uuid=$uuid")
    ): Single<Response<LicenseConfigCipherText>>

    @GET("runtime/latest-basic-pack")
    fun getLatestFrameworkInfo(
        @Query("sdkPlat") sdkPlat: String = "android",
        @Query("sdkVer") sdkVer: String,
        @Query("timestamp") timestamp: Long = System.currentTimeMillis() / 1000L,
        @Query("uuid") uuid: String = UUID.randomUUID().toString(),
        @Query("sign") sign: String = signParams("timestamp=$timestamp", "uuid=$uuid")
    ): Single<Response<FrameworkInfo>>

    @POST("runtime/data-report/apm/private")
    fun reportPrivate(@Body req: PrivateReportReq): Completable
}
