package app.location.parcel;

/**
 * One entry of a LocationBatch's list. Nothing reads its members, so it declares none.
 */
public class LocationEntry {
}
