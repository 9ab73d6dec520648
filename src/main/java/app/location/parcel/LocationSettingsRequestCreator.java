/*
 * Serializes LocationSettingsRequest: field 1 is a typed list of LocationRequest, fields 2 and 3
 * are booleans, and field 1000 is the version. Parsing reads headers in a loop up to the object's
 * end, so field order does not matter and unrecognised ids are skipped.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;

import java.util.ArrayList;
import java.util.Collections;

import app.common.parcel.ParcelParseException;
import app.parcel.ParcelFields;
import app.util.Strings;

public class LocationSettingsRequestCreator implements Parcelable.Creator<LocationSettingsRequest> {
	public static void writeLocationSettingsRequest(LocationSettingsRequest request, Parcel parcel) {
		int start = ParcelFields.beginObjectHeader(parcel);
		// The list from b is wrapped as unmodifiable before it is written, so nothing in the write
		// path can change it.
		ParcelFields.writeTypedList(parcel, 1, Collections.unmodifiableList(request.b), false);
		ParcelFields.writeInt(parcel, 1000, request.a);
		ParcelFields.writeBoolean(parcel, 2, request.c);
		ParcelFields.writeBoolean(parcel, 3, request.d_4);
		ParcelFields.finishObjectHeader(parcel, start);
	}

	public LocationSettingsRequest createFromParcel(Parcel parcel) {
		int end = ParcelFields.validateObjectHeader(parcel);
		int versionCode = 0;//version
		boolean booleanField2 = false;
		boolean booleanField3 = false;
		// Raw list type; each element comes from LocationRequest.CREATOR, and the list stays null
		// when field 1 is absent.
		ArrayList requests = null;//request
		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch(65535 & header) {
			case 1:
				requests = ParcelFields.createTypedList(parcel, header, LocationRequest.CREATOR);
				break;
			case 2:
				booleanField2 = ParcelFields.readBoolean(parcel, header);
				break;
			case 3:
				booleanField3 = ParcelFields.readBoolean(parcel, header);
				break;
			case 1000:
				versionCode = ParcelFields.readInt(parcel, header);
				break;
			default:
				ParcelFields.skipUnknownField(parcel, header);
			}
		}
		// A read past end throws instead of returning a partial request.
		if(parcel.dataPosition() != end) {
			throw new ParcelParseException(Strings.concat("Overread allowed size end=", end), parcel);
		} else {
			// Booleans whose fields are missing stay false.
			return new LocationSettingsRequest(versionCode, requests, booleanField2, booleanField3);
		}
	}

	public LocationSettingsRequest[] newArray(int size) {
		return new LocationSettingsRequest[size];
	}
}
