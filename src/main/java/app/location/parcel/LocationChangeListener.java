/*
 * Callback that receives each new Location through onLocationChanged.
 */
package app.location.parcel;

import android.location.Location;

public interface LocationChangeListener {
	public void onLocationChanged(Location location);
}
