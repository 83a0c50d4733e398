package unnamed;

/**
 * Holds only the geometry of a place details result.
 */
public class PlaceResult {
    @JsonName(value = "geometry")
    public Geometry geometry;
}
