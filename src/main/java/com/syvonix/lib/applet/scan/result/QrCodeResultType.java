/*
 * Enumerates four QR code result types, NONE among them.
 */
package com.syvonix.lib.applet.scan.result;

public enum QrCodeResultType {
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
