/*
 * Writes and reads LocationRequest as tagged parcel fields: ints under ids 1 and 6, longs under 2,
 * 3, 5 and 8, a boolean under 4, a float under 7 and the version under 1000. The reader loops by
 * field id up to the header's end and skips unknown ids. It then builds the request from the
 * values it collected.
 */
package app.location.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationRequest;

import app.common.parcel.ParcelParseException;
import app.parcel.ParcelFields;
import app.util.Strings;

public class LocationRequestCreator implements Parcelable.Creator<LocationRequest> {
	public static void writeLocationRequest(LocationRequest request, Parcel parcel) {
		int start = ParcelFields.beginObjectHeader(parcel);
		ParcelFields.writeInt(parcel, 1, request.b);
		ParcelFields.writeInt(parcel, 1000, request.a);
		ParcelFields.writeLong(parcel, 2, request.c);
		ParcelFields.writeLong(parcel, 3, request.d_4);
		ParcelFields.writeBoolean(parcel, 4, request.e);
		ParcelFields.writeLong(parcel, 5, request.f);
		ParcelFields.writeInt(parcel, 6, request.g);
		float floatValue = request.h;
		// The header for field 7 is written by hand, and the float follows it directly. Its size
		// of 4 must match the four bytes that writeFloat adds.
		ParcelFields.writeHeader(parcel, 7, 4);
		parcel.writeFloat(floatValue);
		ParcelFields.writeLong(parcel, 8, request.i);
		ParcelFields.finishObjectHeader(parcel, start);
	}

	public LocationRequest createFromParcel(Parcel parcel) {
		int end = ParcelFields.validateObjectHeader(parcel);
		// These are the values used when a field is absent: fields 5 and 6 default to
		// Long.MAX_VALUE and Integer.MAX_VALUE, field 1 to 102, and fields 7 and 8 to zero.
		long longField2 = 3600000L;		//c
		long longField3 = 600000L;		//d_4
		boolean booleanField4 = false;		//e
		long longField5 = 9223372036854775807L;	//f
		int intField6 = 2147483647;		//g
		float floatField7 = 0.0F;			//h
        long longField8 = 0L;			//i
		int versionCode = 0;				//a
		int intField1 = 102;			//b
		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			switch(65535 & header) {
			case 1:
				intField1 = ParcelFields.readInt(parcel, header);
				break;
			case 2:
				longField2 = ParcelFields.readLong(parcel, header);
				break;
			case 3:
				longField3 = ParcelFields.readLong(parcel, header);
				break;
			case 4:
				booleanField4 = ParcelFields.readBoolean(parcel, header);
				break;
			case 5:
				longField5 = ParcelFields.readLong(parcel, header);
				break;
			case 6:
				intField6 = ParcelFields.readInt(parcel, header);
				break;
			case 7:
				floatField7 = ParcelFields.readFloat(parcel, header);
				break;
			case 8:
				longField8 = ParcelFields.readLong(parcel, header);
				break;
			case 1000:
				versionCode = ParcelFields.readInt(parcel, header);
				break;
			default:
				ParcelFields.skipUnknownField(parcel, header);
			}
		}
		// A position past end means a field read overran the object, so the method throws rather
		// than building a request.
		if(parcel.dataPosition() != end) {
			throw new ParcelParseException(Strings.concat("Overread allowed size end=", end), parcel);
		} else {
			return new LocationRequest(versionCode, intField1, longField2, longField3, booleanField4, longField5, intField6, floatField7, longField8);
		}
	}

	public LocationRequest[] newArray(int size) {
		return new LocationRequest[size];
	}
}
