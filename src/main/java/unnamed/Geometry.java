package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds the coordinates read from the "location" JSON field.
 */
public class Geometry {
    @JsonName(value = "location")
    public LatLng location;
}
