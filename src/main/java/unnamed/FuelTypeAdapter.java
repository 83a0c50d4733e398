/*
 * Reads a FuelType from a JSON object, keeping only its "Name" string and skipping every other
 * member; writing is unsupported.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FuelTypeAdapter extends TypeAdapter<FuelType> {

    @Override
    public FuelType read(JsonReader reader) throws IOException {
        reader.beginObject();
        String name = null;
        while (reader.peek() != JsonToken.END_OBJECT) {
            switch (reader.nextName()) {
                case "Name":
                    name = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // A missing Name member leaves name null when FuelType is built.
        return new FuelType(name);
    }

    @Override
    public void write(JsonWriter writer, FuelType fuelType) {
        throw new UnsupportedOperationException();
    }
}
