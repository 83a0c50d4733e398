package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * DTO from Google directions API
 */
public class DirectionsResponse {
    /**
     * Null until JSON mapping fills it.
     */
    @SerializedName(value = "routes")
    public final Route[] routes = null;
}
