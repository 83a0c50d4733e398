/*
 * Gson target holding a place's geometry, which in turn carries its location.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PlaceResult {
    @SerializedName(value = "geometry")
    public Geometry geometry;
}
