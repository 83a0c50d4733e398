/*
 * Gson target for one route leg. Its step polylines are exposed either decoded into one point list
 * or as the raw encoded strings.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Leg {
    @SerializedName(value = "distance")
    public TextValue distance;

    @SerializedName(value = "duration")
    public TextValue duration;

    @SerializedName(value = "start_address")
    public String startAddress;

    @SerializedName(value = "end_address")
    public String endAddress;

    @SerializedName(value = "start_location")
    public LatLng startLocation;

    @SerializedName(value = "end_location")
    public LatLng endLocation;

    @SerializedName(value = "steps")
    private Step[] steps;

    /**
     * Concatenates every step's decoded points in step order; a leg whose JSON lacks steps leaves
     * the array null, and this loop throws.
     */
    public List<LatLng> getPoints() {
        List<LatLng> result = new ArrayList<LatLng>();
        for (Step step : steps) {
            result.addAll(Arrays.asList(step.polyline.decodePoints()));
        }
        return result;
    }

    /**
     * Collects the undecoded strings, one per step in the same order.
     */
    public String[] getEncodedPolylines() {
        List<String> result = new ArrayList<String>();
        for (Step step : steps) {
            result.add(step.polyline.encodedPoints);
        }
        return result.toArray(new String[result.size()]);
    }
}
