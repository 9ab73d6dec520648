/*
 * Declares no members, so implementing it adds only a type.
 */
package app.location.parcel;

public interface Tag {
}
