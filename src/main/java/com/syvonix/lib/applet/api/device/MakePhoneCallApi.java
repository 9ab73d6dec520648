/*
 * Opens the phone dialer with the number from "phoneNumber" filled in, and fails the callback when
 * no number is given.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;

public class MakePhoneCallApi extends BaseApi {

  public MakePhoneCallApi(Context context) {
    super(context);
  }

  @Override
  public String[] apis() {
    return new String[]{"makePhoneCall"};
  }

  @Override
  public void invoke(String event, JSONObject param, ICallback callback) {
    String phoneNumber = param.optString("phoneNumber");
    // optString gives an empty string for a missing key, so a missing number and an empty one both
    // fail here.
    if(!TextUtils.isEmpty(phoneNumber)){
      Intent intent = new Intent();
      // ACTION_DIAL only fills in the dialer. Success means the dialer activity was started, not
      // that a call was placed.
      intent.setAction(Intent.ACTION_DIAL);
      intent.setData(Uri.parse("tel:" + phoneNumber));
      getContext().startActivity(intent);
      callback.onSuccess(null);
    } else {
      callback.onFail();
    }
  }
}
