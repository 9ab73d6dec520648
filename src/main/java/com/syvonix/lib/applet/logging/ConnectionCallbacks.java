/*
 * Callbacks for a connection's connect, suspend and failure events, the last with a Play services
 * ConnectionResult.
 */
package com.syvonix.lib.applet.logging;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionCallbacks {

    void onConnected(Bundle param);

    void onConnectionSuspended(int param);

    void onConnectionFailed(ConnectionResult connectionResult);
}
