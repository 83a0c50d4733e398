/*
 * Gson target for one route; its point and polyline accessors read only the first leg.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Route {
    @SerializedName(value = "summary")
    public final String summary = null;

    @SerializedName(value = "legs")
    public final Leg[] legs = null;

    @SerializedName(value = "bounds")
    public final Bounds bounds = null;

    @SerializedName(value = "overview_polyline")
    public final EncodedPolyline overviewPolyline = null;

    /**
     * Requires at least one leg; points of any later legs are not included.
     */
    public List<LatLng> getPoints() {
        return legs[0].getPoints();
    }

    public String[] getEncodedPolylines() {
        return legs[0].getEncodedPolylines();
    }
}
