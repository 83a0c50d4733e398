package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Corners of a route's bounding box, filled from JSON.
 */
public class Bounds {
    @JsonName(value = "northeast")
    public LatLng northeast;

    @JsonName(value = "southwest")
    public LatLng southwest;
}
