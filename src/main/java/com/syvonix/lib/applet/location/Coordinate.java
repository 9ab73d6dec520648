/*
 * Immutable latitude/longitude pair with value semantics, used as the result of
 * CoordinateTransform. Equality and hashing both work on the exact bit patterns of the two
 * doubles, so equal coordinates always hash alike.
 */
package com.syvonix.lib.applet.location;

public final class Coordinate {

  public final double latitude;
  public final double longitude;

  public Coordinate(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public final double getLatitude() {
    return this.latitude;
  }

  public final double getLongitude() {
    return this.longitude;
  }

  @Override
  public boolean equals(Object o) {
    if (this != o) {
      // Double.compare rather than == makes NaN equal to itself and 0.0 differ from -0.0, which
      // matches the doubleToLongBits values used by hashCode.
      return o instanceof Coordinate && Double.compare(this.latitude, ((Coordinate)o).latitude) == 0 && Double.compare(this.longitude, ((Coordinate)o).longitude) == 0;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(this.latitude);
    int result = (int)(bits ^ bits >>> 32);
    bits = Double.doubleToLongBits(this.longitude);
    return result * 31 + (int)(bits ^ bits >>> 32);
  }

  @Override
  public String toString() {
    return "Coordinate(latitude=" + this.latitude + ", longitude=" + this.longitude + ")";
  }
}
