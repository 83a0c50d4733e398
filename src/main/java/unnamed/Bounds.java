/*
 * Gson target for a route's bounding box, read from its northeast and southwest corner objects.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class Bounds {
    @SerializedName(value = "northeast")
    public LatLng northeast;

    @SerializedName(value = "southwest")
    public LatLng southwest;
}
