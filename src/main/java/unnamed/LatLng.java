package unnamed;

/**
 * Coordinate pair validated once at construction and never changed.
 */
public final class LatLng implements MetadataEntry {

  /** The latitude in degrees */
  public final float latitude;

  /** The longitude in degrees */
  public final float longitude;

  /**
   * @param latitude The latitude in degrees. Must be in the range [-90, 90].
   * @param longitude The longitude in degrees. Must be in the range [-180, 180].
   */
  public LatLng(float latitude, float longitude) {
    // Bounds are inclusive. NaN fails every comparison, so it is rejected.
    Preconditions.checkArgument(
        "Invalid latitude or longitude",
        latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180);
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public String toString() {
    return "xyz: latitude=" + latitude + ", longitude=" + longitude;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    LatLng that = (LatLng) other;
    return this.latitude == that.latitude && this.longitude == that.longitude;
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Hash combines as 31 * (31 * 17 + latitude hash) + longitude hash.
    result = 31 * result + Float.valueOf(latitude).hashCode();
    result = 31 * result + Float.valueOf(longitude).hashCode();
    return result;
  }
}
