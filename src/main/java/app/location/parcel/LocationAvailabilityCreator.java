/*
 * Serializes LocationAvailability as tagged fields: ids 1, 2 and 4 hold ints, id 3 holds a long
 * and id 1000 holds the version. Reading dispatches on the low 16 bits of each field header.
 * Fields can therefore arrive in any order, and any absent field keeps the default set before the
 * loop.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationAvailability;

import app.common.parcel.ParcelParseException;
import app.parcel.ParcelFields;
import app.util.Strings;

public class LocationAvailabilityCreator implements Parcelable.Creator<LocationAvailability> {

	public static void writeLocationAvailability(LocationAvailability availability, Parcel parcel) {
		int start = ParcelFields.beginObjectHeader(parcel);
		ParcelFields.writeInt(parcel, 1, availability.b);
		ParcelFields.writeInt(parcel, 1000, availability.a);
		ParcelFields.writeInt(parcel, 2, availability.c);
		ParcelFields.writeLong(parcel, 3, availability.d_4);
		ParcelFields.writeInt(parcel, 4, availability.e);
		ParcelFields.finishObjectHeader(parcel, start);
	}

	public LocationAvailability createFromParcel(Parcel parcel) {
		int end = ParcelFields.validateObjectHeader(parcel);
		long longField3 = 0L;		//d_4
		// Defaults for absent fields: field 4 falls back to 1000, fields 1 and 2 to 1, and field 3
		// to 0.
		int intField4 = 1000;	//e
		int versionCode = 0;		//a
		int intField1 = 1;		//b
		int intField2 = 1;		//c
		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch(65535 & header) {
			case 1:
				intField1 = ParcelFields.readInt(parcel, header);
				break;
			case 2:
				intField2 = ParcelFields.readInt(parcel, header);
				break;
			case 3:
				longField3 = ParcelFields.readLong(parcel, header);
				break;
			case 4:
				intField4 = ParcelFields.readInt(parcel, header);
				break;
			case 1000:
				versionCode = ParcelFields.readInt(parcel, header);
				break;
			default:
				ParcelFields.skipUnknownField(parcel, header);
			}
		}
		if(parcel.dataPosition() != end) {
			throw new ParcelParseException(Strings.concat("Overread allowed size end=", end), parcel);
		} else {
			// The constructor order differs from the field ids: version, then field 4, field 1,
			// field 2 and field 3. Keep this call in step if the constructor changes.
			return new LocationAvailability(versionCode, intField4, intField1, intField2, longField3);
		}
	}

	public LocationAvailability[] newArray(int size) {
		return new LocationAvailability[size];
	}
}
