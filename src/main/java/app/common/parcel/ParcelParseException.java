package app.common.parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * A parcel that does not hold what its headers declare. It is play-services' own parse error,
 * so one catch takes both the creators' checks and ParcelFields' reads.
 */
public class ParcelParseException extends SafeParcelReader.ParseException {

    public ParcelParseException(String message, Parcel parcel) {
        super(message, parcel);
    }
}
