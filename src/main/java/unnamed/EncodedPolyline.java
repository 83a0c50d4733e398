/*
 * Decodes the Directions API's compressed polyline string into LatLng points, one per pair of
 * variable-length chunks, accumulating deltas.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EncodedPolyline {
    @SerializedName(value = "points")
    public String encodedPoints;

    public LatLng[] decodePoints() {
        // Each coordinate is a variable-length chunk of 5-bit groups, stored as a delta to the previous one
        List<LatLng> tempPoints = new ArrayList<LatLng>();
        int i = 0;
        int lat = 0;
        int lng = 0;
        int temp = 0;

        // An empty string gives an empty array; a string that ends inside a chunk makes charAt
        // throw.
        while (i < encodedPoints.length()) {
            int shift = 0;
            int result = 0;

            while (true) {
                // Subtracting 63 gives the group value; bit 5 (32) means more groups follow, and
                // the low five bits are data, least significant group first.
                temp = encodedPoints.charAt(i++) - 63;
                result |= (temp & 31) << shift;
                shift += 5;
                if(temp < 32)
                    break;
            }

            // The low bit is the sign, and odd results become negative through bitwise NOT. Trace:
            // "@A" gives temp 1, so lat -1, then temp 2, so lng 1, i.e. the point (-0.00001,
            // 0.00001).
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            shift = 0;
            result = 0;

            while (true) {
                temp = encodedPoints.charAt(i++) - 63;
                result |= (temp & 31) << shift;
                shift += 5;
                if(temp < 32)
                    break;
            }

            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            tempPoints.add(new LatLng((lat / 100000.0), (lng / 100000.0)));
        }
        return tempPoints.toArray(new LatLng[tempPoints.size()]);
    }
}
