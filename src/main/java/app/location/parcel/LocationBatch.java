/*
 * Immutable holder that pairs a sequence and a version with a list of entries and one Location;
 * the constructor stores the list reference as given.
 */
package app.location.parcel;

import android.location.Location;

import java.util.List;

public class LocationBatch {
	public final int sequence;

	public final int version;
	public final List<LocationEntry> locations;
	public final Location location;

	public LocationBatch(int sequence, int version, List<LocationEntry> locations,Location location) {
		super();
		this.sequence = sequence;
		this.version = version;
		this.locations = locations;
		this.location = location;
	}
}
