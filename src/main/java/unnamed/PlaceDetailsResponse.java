/*
 * Gson target whose result field holds the parsed place details.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PlaceDetailsResponse {
    @SerializedName(value = "result")
    public PlaceResult result;
}
