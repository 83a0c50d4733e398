package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Leg {
    @JsonName(value = "distance")
    public TextValue distance;

    @JsonName(value = "duration")
    public TextValue duration;

    @JsonName(value = "start_address")
    public String startAddress;

    @JsonName(value = "end_address")
    public String endAddress;

    @JsonName(value = "start_location")
    public LatLng startLocation;

    @JsonName(value = "end_location")
    public LatLng endLocation;

    @JsonName(value = "steps")
    private Step[] steps;

    /**
     * Joins every step's decoded points in order; null steps throw.
     */
    public List<LatLng> getPoints() {
        List<LatLng> result = new ArrayList<LatLng>();
        for (Step step : steps) {
            result.addAll(Arrays.asList(step.polyline.decodePoints()));
        }
        return result;
    }

    /**
     * One encoded string per step, in step order.
     */
    public String[] getEncodedPolylines() {
        List<String> result = new ArrayList<String>();
        for (Step step : steps) {
            result.add(step.polyline.encodedPoints);
        }
        return result.toArray(new String[result.size()]);
    }
}
