/*
 * Checks that FinAppConfig.Builder trims the API URL and drops one trailing slash, and gives the
 * API prefix a slash at each end.
 */
package com.syvonix.lib.applet.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FinAppConfigTest {

    @Test
    public void builderNormalisesTheBackendAddress() {
        FinAppConfig config = new FinAppConfig.Builder()
                .setApiUrl(" http://127.0.0.1:8080/ ")
                .setApiPrefix("api/v1")
                .build();
        assertEquals("http://127.0.0.1:8080", config.getApiUrl());
        assertEquals("/api/v1/", config.getApiPrefix());

        // Only one of two trailing slashes goes, and a prefix that already has a slash at each end
        // stays unchanged.
        FinAppConfig kept = new FinAppConfig.Builder().setApiUrl("http://h/a//").setApiPrefix("/p/").build();
        assertEquals("http://h/a/", kept.getApiUrl());
        assertEquals("/p/", kept.getApiPrefix());
    }
}
