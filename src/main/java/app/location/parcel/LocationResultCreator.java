/*
 * Maps LocationResult to a parcel object that holds a typed list of Location under field 1 and a
 * version under 1000. It reads the object back by looping over field headers until the end
 * recorded in the object header.
 */
package app.location.parcel;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationResult;

import java.util.List;

import app.common.parcel.ParcelParseException;
import app.parcel.ParcelFields;
import app.util.Strings;

public class LocationResultCreator implements Parcelable.Creator<LocationResult> {
	public static void writeLocationResult(LocationResult result, Parcel parcel) {
		int start = ParcelFields.beginObjectHeader(parcel);
		ParcelFields.writeTypedList(parcel, 1, result.b, false);
		ParcelFields.writeInt(parcel, 1000, result.a);
		ParcelFields.finishObjectHeader(parcel, start);
	}

	public LocationResult createFromParcel(Parcel parcel) {
		int end = ParcelFields.validateObjectHeader(parcel);
		int versionCode = 0;
		// Without field 1, the result keeps LocationResult.c rather than null.
		List<Location> locations = LocationResult.c;
		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch(65535 & header) {
			case 1:
				// Each element is rebuilt through Location.CREATOR.
				locations = ParcelFields.createTypedList(parcel, header, Location.CREATOR);
				break;
			case 1000:
				versionCode = ParcelFields.readInt(parcel, header);
				break;
			default:
				ParcelFields.skipUnknownField(parcel, header);
			}
		}
		// If any field read overruns end, ParcelParseException is thrown instead of a result being
		// returned.
		if(parcel.dataPosition() != end) {
			throw new ParcelParseException(Strings.concat("Overread allowed size end=", end), parcel);
		} else {
			return new LocationResult(versionCode, locations);
		}
	}

	public LocationResult[] newArray(int size) {
		return new LocationResult[size];
	}
}
