/*
 * Adds a nonlinear offset to a latitude/longitude inside a fixed box and leaves points outside it
 * unchanged. wgs84ToGcj02 measures the point from longitude 105, latitude 35, gets raw offsets
 * from transformLat and transformLng, and scales them into degrees with a radius that depends on
 * latitude.
 */
package com.syvonix.lib.applet.location;

final public class CoordinateTransform {

  static final public class Companion {

    public Companion() {
    }

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }

  static {
    new Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
  }

  /**
   * True outside longitude 72.004–137.8347 or latitude 0.8293–55.8271; for example latitude 10,
   * longitude 50 fails the longitude test, so wgs84ToGcj02 returns it unchanged.
   */
  private boolean outOfChina(double latitude, double longitude) {
    return longitude < 72.004D || longitude > 137.8347D || latitude < 0.8293D || latitude > 55.8271D;
  }

  public final double transformLat(double x, double y) {
    double doubleX = x * 2.0D;
    double base = Math.sqrt(Math.abs(x)) * 0.2D + (0.1D * x * y + (y * 0.2D * y + (y * 3.0D + (-100.0D + doubleX))));
    double sinSixX = Math.sin(6.0D * x * Math.PI) * 20.0D;
    double withX = (Math.sin(doubleX * Math.PI) * 20.0D + sinSixX) * 2.0D / 3.0D + base;
    double yPi = y * Math.PI;
    double sinY = Math.sin(yPi) * 20.0D;
    double withY = (Math.sin(y / 3.0D * Math.PI) * 40.0D + sinY) * 2.0D / 3.0D + withX;
    double sinTwelfthY = Math.sin(y / 12.0D * Math.PI) * 160.0D;
    return (Math.sin(yPi / 30.0D) * 320.0D + sinTwelfthY) * 2.0D / 3.0D + withY;
  }

  public final double transformLng(double x, double y) {
    double tenthX = x * 0.1D;
    double base = Math.sqrt(Math.abs(x)) * 0.1D + (tenthX * y + (tenthX * x + (y * 2.0D + (x + 300.0D))));
    double sinSixX = Math.sin(6.0D * x * Math.PI) * 20.0D;
    double withDoubleX = (Math.sin(x * 2.0D * Math.PI) * 20.0D + sinSixX) * 2.0D / 3.0D + base;
    double sinX = Math.sin(x * Math.PI) * 20.0D;
    double withThirdX = (Math.sin(x / 3.0D * Math.PI) * 40.0D + sinX) * 2.0D / 3.0D + withDoubleX;
    double sinTwelfthX = Math.sin(x / 12.0D * Math.PI) * 150.0D;
    return (Math.sin(x / 30.0D * Math.PI) * 300.0D + sinTwelfthX) * 2.0D / 3.0D + withThirdX;
  }

  final public Coordinate wgs84ToGcj02(double latitude, double longitude) {
    if (this.outOfChina(latitude, longitude)) {
      return new Coordinate(latitude, longitude);
    } else {
      // x and y are distances in degrees from the reference point, e.g. longitude 116 gives x =
      // 11.
      double x = longitude - 105.0D;
      double y = latitude - 35.0D;
      double dLat = this.transformLat(x, y);
      double dLng = this.transformLng(x, y);
      double radLat = latitude / 180.0D * Math.PI;
      double magic = Math.sin(radLat);
      double factor = 1 - 0.006693421622965943D * magic * magic;
      double sqrtFactor = Math.sqrt(factor);
      // Each raw offset is divided by a radius term and multiplied by 180/π to become degrees;
      // 6335552.717… equals 6378245 × (1 − 0.0066934…), and the longitude radius is further scaled
      // by cos(latitude).
      dLat = dLat * 180.0D / (6335552.717000426D / (factor * sqrtFactor) * Math.PI);
      dLng = dLng * 180.0D / (Math.cos(radLat) * (6378245.0D / sqrtFactor) * Math.PI);
      return new Coordinate(latitude + dLat, longitude + dLng);

    }
  }
}
