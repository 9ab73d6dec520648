/*
 * Exposes SDK key material, key decoding and message digests through native methods, and splits
 * the native key info into a key/secret map for license callers. The decode methods hand the key
 * straight to their native decoders. The main method runs one native decode on a worker thread and
 * prints the result.
 */
package com.syvonix.finochat.sdkcore.services;

import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import java.util.HashMap;
import java.util.Map;

public class FinoLicenseServiceImpl implements IFinoLicenseService {
        public static final String LOG_TAG = "FinoLicenseServiceImpl";
        public final String APPKEY_STR = "finochat_appKey";
        public final String mAppKeyCheckServer = "https://api.license-server.example/api/v1/fdc/sdk/auth/validity";
        public FinoFeature feature = null;
        public boolean appkeyChecker = false;

        public native String getSDKKeyInfo();

        public native String getSDKKeyInfoBySMx();

        private native String decode(String key);

        @Override
        public String decodeKey(String key, int keyType) {
                // The keyType argument is not passed on, so the result depends only on the key and
                // the native decoder.
                return decode(key);
        }

        @Override
        public String decodeKeyBySMx(String key, int keyType) {
                return decodeBySMx(key);
        }

        private native String decodeBySMx(String key);

        // The native key info has the form "key|secret".
        @Override
        public Map<String, String> getSDKKey() {
                String appkeyWithSecret = getSDKKeyInfo();

                Map<String, String> ret = new HashMap<>();
                // indexOf finds the first bar, so "ab|c|d" gives key "ab" and secret "c|d". With
                // no bar, indexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException.
                ret.put("key", appkeyWithSecret.substring(0, appkeyWithSecret.indexOf("|")));
                ret.put("secret", appkeyWithSecret.substring(appkeyWithSecret.indexOf("|")+1));

                return ret;
        }


        @Override
        public Map<String, String> getSDKKeyBySMx() {
                // This uses the same first-bar split as getSDKKey, applied to the SMx key info, so
                // input without a bar fails the same way.
                String appkeyWithSecret = getSDKKeyInfoBySMx();

                Map<String, String> ret = new HashMap<>();
                ret.put("key", appkeyWithSecret.substring(0, appkeyWithSecret.indexOf("|")));
                ret.put("secret", appkeyWithSecret.substring(appkeyWithSecret.indexOf("|")+1));

                return ret;
        }

        @Override
        public native String messageDigest(String str);

        public static void main(String[] args) {
                FinoLicenseServiceImpl instance = new FinoLicenseServiceImpl();

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // The anonymous Runnable is nested in this class, so it can call the
                        // private decode method.
                        String p = instance.decode("yWEJTQjT8jZ2L/jRmQlovQOyIQzjcAqdbjk5QPTtKaBzy5Zp0TtaQPZhZeZXITW5X9lvvMvy5U5o5wVHNo4K1A6vZbemi7Pf2v+rocNn2S4d3yP6rzc82mYwCvUUHYFuAA==");
                        System.out.println(p);
                    }
                };
                Thread t = new Thread(r);
                // main returns right after start, and the JVM keeps running until this non-daemon
                // thread finishes printing.
                t.start();

        }
}
