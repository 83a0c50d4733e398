/*
 * Holds a fixed pair of map coordinates, a start and an end, which the constructor sets and the
 * getters only read back.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public class LatLngSpan {
    private final LatLng start;
    private final LatLng end;

    public LatLngSpan(LatLng start, LatLng end) {
        this.start = start;
        this.end = end;
    }

    public LatLng getEnd() {
        return end;
    }

    public LatLng getStart() {
        return start;
    }
}
