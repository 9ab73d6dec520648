package com.syvonix.finochat.sdkcore.client;

import java.util.Map;

/**
 * The licence service of the SDK core: decodes SDK keys and licence configs, gives the SDK's own
 * key and secret ("key", "secret") and the SM3 digest used when the encryption type is "SM".
 */
public interface IFinoLicenseService {
    String decodeKey(String key, int keyType);

    String decodeKeyBySMx(String key, int keyType);

    Map<String, String> getSDKKey();

    Map<String, String> getSDKKeyBySMx();

    String messageDigest(String str);
}
