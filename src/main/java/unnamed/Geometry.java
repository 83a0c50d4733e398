/*
 * Gson target holding the location object parsed from a geometry entry.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class Geometry {
    @SerializedName(value = "location")
    public LatLng location;
}
