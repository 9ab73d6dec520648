/*
 * Parcels LocationSettingsResult as a nested Status under field 1, a nested LocationSettingsStates
 * under field 2 and the version under 1000. Reading loops field by field to the object's end and
 * builds each nested object through its own CREATOR.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

import app.common.parcel.ParcelParseException;
import app.parcel.ParcelFields;
import app.util.Strings;

public class LocationSettingsResultCreator implements Parcelable.Creator<LocationSettingsResult> {
	public static void writeLocationSettingsResult(LocationSettingsResult result, Parcel parcel, int flags) {
		int start = ParcelFields.beginObjectHeader(parcel);
		// The caller's flags are forwarded unchanged to both nested writes.
		ParcelFields.writeParcelable(parcel, 1, result.b, flags, false);
		ParcelFields.writeInt(parcel, 1000, result.a);
		ParcelFields.writeParcelable(parcel, 2, result.c, flags, false);
		ParcelFields.finishObjectHeader(parcel, start);
	}

	public LocationSettingsResult createFromParcel(Parcel parcel) {
		int end = ParcelFields.validateObjectHeader(parcel);
		int versionCode = 0;
		// Both nested values stay null when their field is absent.
		Status status = null;
		LocationSettingsStates states = null;
		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch(65535 & header) {
			case 1:
				// The returned value is cast to Status here, and to LocationSettingsStates for
				// field 2.
				status = (Status)ParcelFields.createParcelable(parcel, header, Status.CREATOR);
				break;
			case 2:
				states = (LocationSettingsStates)ParcelFields.createParcelable(parcel, header, LocationSettingsStates.CREATOR);
				break;
			case 1000:
				versionCode = ParcelFields.readInt(parcel, header);
				break;
			default:
				ParcelFields.skipUnknownField(parcel, header);
			}
		}
		// A nested read that runs past end throws rather than returning.
		if(parcel.dataPosition() != end) {
			throw new ParcelParseException(Strings.concat("Overread allowed size end=", end), parcel);
		} else {
			return new LocationSettingsResult(versionCode, status, states);
		}
	}

	public LocationSettingsResult[] newArray(int size) {
		return new LocationSettingsResult[size];
	}
}
