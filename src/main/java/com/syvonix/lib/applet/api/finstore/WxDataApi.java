/*
 * Answers operateWXData requests by fetching user details from the host process and shaping them
 * into a fixed JSON layout. Only the webapi_getuserinfo api_name is served; any other name, or a
 * missing data or api_name field, fails. The reply is built inside the function passed to
 * invokeAidlServerApi, so the callback fires from wherever the listener runs it.
 */
package com.syvonix.lib.applet.api.finstore;

import android.content.Context;
import android.os.RemoteException;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class WxDataApi extends BaseApi {

    public ApiListener apiListener;
    public static final String TAG = "c";

    public WxDataApi(Context context, ApiListener apiListener) {
        super(context);
        this.apiListener = apiListener;
    }


    @Override
    public String[] apis() {
        return new String[]{"operateWXData"};
    }


    @Override
    public void invoke(String event, JSONObject params, ICallback callback) {
        FinAppTrace.d(TAG, String.format("invoke event:%s", event));
        try {
            // getJSONObject and getString throw when the key is missing, and the outer catch turns
            // that into onFail.
            JSONObject data = params.getJSONObject("data");
            String apiName = data.getString("api_name");
            if ("webapi_getuserinfo".equals(apiName)) {
                apiListener.invokeAidlServerApi("getUserInfo", new Function1<FinAppAidlServer, Object>() {

                    @Override
                    public Object invoke(FinAppAidlServer appService) {
                        try {
                            // A null map from the host is replaced with an empty one, so the
                            // lookups below return null instead of throwing.
                            Map<String, String> userinfo = appService.getUserInfo();
                            if (userinfo == null) {
                                userinfo = new HashMap<>();
                            }
                            JSONObject resultData = new JSONObject();
                            JSONObject dataObject = new JSONObject();
                            JSONObject userInfo = new JSONObject();
                            // JSONObject.put with a null value removes the key, so a missing
                            // nickName or avatarUrl leaves that field out of the reply.
                            userInfo.put("nickName", userinfo.get("nickName"));
                            userInfo.put("avatarUrl", userinfo.get("avatarUrl"));
                            // Gender, location and language are fixed values and are not taken
                            // from the host.
                            userInfo.put("gender", "0");
                            userInfo.put("city", "");
                            userInfo.put("province", "");
                            userInfo.put("country", "");
                            userInfo.put("language", "zh-CN");
                            dataObject.put("userInfo", userInfo);
                            // The signature, encryptedData, rawData and iv fields are always empty
                            // strings, so the reply keeps the expected shape without any signed
                            // data.
                            dataObject.put("signature", "");
                            dataObject.put("encryptedData", "");
                            dataObject.put("rawData", "");
                            dataObject.put("iv", "");
                            resultData.put("data", dataObject);
                            callback.onSuccess(resultData);

                        } catch (RemoteException | JSONException e) {
                            // A host RemoteException or a JSON error inside the server call
                            // reports onFail from within that call.
                            e.printStackTrace();
                            callback.onFail();
                        }
                        return null;
                    }
                });
            } else {
                callback.onFail();
            }
        } catch (JSONException e) {
            FinAppTrace.e(TAG, e);
            callback.onFail();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
