package com.syvonix.finochat.sdkcore.client;

import com.syvonix.finochat.sdkcore.services.FinoLicenseServiceImpl;

/**
 * Entry to the SDK core. Holds the one licence service, whose native methods live in the library
 * "finosdkcore" (libfinosdkcore.so on java.library.path).
 */
public class FinoChatSDKCoreClient {
    private static final FinoChatSDKCoreClient INSTANCE = new FinoChatSDKCoreClient();

    private IFinoLicenseService finoLicenseService;

    private FinoChatSDKCoreClient() {
    }

    public static FinoChatSDKCoreClient getInstance() {
        return INSTANCE;
    }

    public synchronized IFinoLicenseService finoLicenseService() {
        if (finoLicenseService == null) {
            System.loadLibrary("finosdkcore");
            finoLicenseService = new FinoLicenseServiceImpl();
        }
        return finoLicenseService;
    }
}
