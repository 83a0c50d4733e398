/*
 * Gson target for one route step, holding only its encoded polyline.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

class Step {
    @SerializedName(value = "polyline")
    public EncodedPolyline polyline;
}
