/*
 * Writes a RouteRequestBody as a JSON object: a nested "Coordinates" object with "Latitude" and
 * "Longitude", then "VendorName", "FuelTypeName", "TakeCount", a "WayPoints" array of strings and
 * "MaxDistance". Reading is unsupported, so the adapter only serialises.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class RouteRequestTypeAdapter extends TypeAdapter<RouteRequestBody> {

    @Override
    public RouteRequestBody read(JsonReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void write(JsonWriter writer, RouteRequestBody st) throws IOException {
        writer.beginObject();
        writer
                .name("Coordinates")
                .beginObject()
                .name("Latitude").value(st.getCoordinates().latitude)
                .name("Longitude").value(st.getCoordinates().longitude)
                .endObject();

        writer
                .name("VendorName").value(st.getVendorName())
                .name("FuelTypeName").value(st.getFuelTypeName())
                .name("TakeCount").value(st.getTakeCount());

        writer
                .name("WayPoints")
                .beginArray();
        // Each waypoint is written as a bare string, in the order the collection yields them.
        for (String s: st.getWayPoints()) writer.value(s);
        writer.endArray();

        writer
                .name("MaxDistance").value(st.getMaxDistance())
                .endObject();
    }
}
