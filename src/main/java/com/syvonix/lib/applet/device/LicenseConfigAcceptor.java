/*
 * Success callback for fetchLicenseConfig, run on the main thread: it casts the response's data to
 * ciphertext and hands it to LicenseConfigManager.updateLicense.
 */
package com.syvonix.lib.applet.device;

import com.syvonix.lib.applet.rest.model.LicenseConfigCipherText;
import com.syvonix.lib.applet.rest.model.Response;

import io.reactivex.functions.Consumer;

public final class LicenseConfigAcceptor<T> implements Consumer<T> {
    @Override
    public final void accept(T value) {
        Response response = (Response) value;
        LicenseConfigManager.updateLicense(LicenseConfigManager.INSTANCE, (LicenseConfigCipherText) response.getData());
    }
}
