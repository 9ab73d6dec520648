/*
 * Converts LocationSettingsStates to and from tagged fields: six booleans under ids 1 to 6 and the
 * version under 1000. The writer emits them in a fixed order, while the reader accepts any order
 * and skips unknown ids. A missing boolean stays false and a missing version stays 0.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationSettingsStates;

import app.common.parcel.ParcelParseException;
import app.parcel.ParcelFields;
import app.util.Strings;

public class LocationSettingsStatesCreator implements Parcelable.Creator<LocationSettingsStates> {
	public static void writeLocationSettingsStates(LocationSettingsStates states, Parcel parcel) {
		int start = ParcelFields.beginObjectHeader(parcel);
		// Field 1 is written before the version, as in the other writers in this package; readers
		// do not depend on this order.
		ParcelFields.writeBoolean(parcel, 1, states.b);
		ParcelFields.writeInt(parcel, 1000, states.a);
		ParcelFields.writeBoolean(parcel, 2, states.c);
		ParcelFields.writeBoolean(parcel, 3, states.d_4);
		ParcelFields.writeBoolean(parcel, 4, states.e);
		ParcelFields.writeBoolean(parcel, 5, states.f);
		ParcelFields.writeBoolean(parcel, 6, states.g);
		ParcelFields.finishObjectHeader(parcel, start);
	}

	public LocationSettingsStates createFromParcel(Parcel parcel) {
		int end = ParcelFields.validateObjectHeader(parcel);
		int versionCode = 0;
		boolean booleanField1 = false;
		boolean booleanField2 = false;
		boolean booleanField3 = false;
		boolean booleanField4 = false;
		boolean booleanField5 = false;
		boolean booleanField6 = false;
		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// Only the low 16 bits of the header select the field, while the whole header is
			// passed on to the read helper.
			switch(65535 & header) {
			case 1:
				booleanField1 = ParcelFields.readBoolean(parcel, header);
				break;
			case 2:
				booleanField2 = ParcelFields.readBoolean(parcel, header);
				break;
			case 3:
				booleanField3 = ParcelFields.readBoolean(parcel, header);
				break;
			case 4:
				booleanField4 = ParcelFields.readBoolean(parcel, header);
				break;
			case 5:
				booleanField5 = ParcelFields.readBoolean(parcel, header);
				break;
			case 6:
				booleanField6 = ParcelFields.readBoolean(parcel, header);
				break;
			case 1000:
				versionCode = ParcelFields.readInt(parcel, header);
				break;
			default:
				ParcelFields.skipUnknownField(parcel, header);
			}
		}

		// If a read helper ran past end, parsing fails with ParcelParseException.
		if(parcel.dataPosition() != end) {
			throw new ParcelParseException(Strings.concat("Overread allowed size end=", end), parcel);
		} else {
			// The constructor takes the version first, then fields 1 to 6 in id order.
			return new LocationSettingsStates(versionCode, booleanField1, booleanField2, booleanField3, booleanField4, booleanField5, booleanField6);
		}
	}

	public LocationSettingsStates[] newArray(int size) {
		return new LocationSettingsStates[size];
	}
}
