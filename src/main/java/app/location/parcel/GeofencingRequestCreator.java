/*
 * Converts GeofencingRequest to and from the field-tagged parcel layout handled by ParcelFields.
 * The writer opens an object header, writes each value under its numeric field id and then closes
 * the header. The reader walks the fields by id until the end recorded in that header, so field
 * order on the wire does not matter and unknown ids are skipped.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.internal.ParcelableGeofence;

import java.util.ArrayList;

import app.common.parcel.ParcelParseException;
import app.parcel.ParcelFields;
import app.util.Strings;

public class GeofencingRequestCreator implements Parcelable.Creator<GeofencingRequest> {
	public static void writeGeofencingRequest(GeofencingRequest request, Parcel parcel) {
		int start = ParcelFields.beginObjectHeader(parcel);
		ParcelFields.writeTypedList(parcel, 1, request.b, false);
		ParcelFields.writeInt(parcel, 1000, request.a);
		ParcelFields.writeInt(parcel, 2, request.c);
		ParcelFields.finishObjectHeader(parcel, start);
	}

	public GeofencingRequest createFromParcel(Parcel parcel) {
		int end = ParcelFields.validateObjectHeader(parcel);
		int versionCode = 0;
		int intField2 = 0;
		ArrayList<ParcelableGeofence> geofences = null;
		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch(65535 & header) {
			case 1:
				// Stays null when field 1 is missing, so the request is then built with a null
				// list.
				geofences = ParcelFields.createTypedList(parcel, header, ParcelableGeofence.CREATOR);
				break;
			case 2:
				intField2 = ParcelFields.readInt(parcel, header);
				break;
			case 1000:
				versionCode = ParcelFields.readInt(parcel, header);
				break;
			default:
				ParcelFields.skipUnknownField(parcel, header);
			}
		}
		// A field read that ran past end leaves the position beyond it, and that is rejected
		// rather than returning a partly parsed object.
		if(parcel.dataPosition() != end) {
			throw new ParcelParseException(Strings.concat("Overread allowed size end=", end), parcel);
		} else {
			return new GeofencingRequest(versionCode, geofences, intField2);
		}
	}

	public GeofencingRequest[] newArray(int size) {
		return new GeofencingRequest[size];
	}
}
