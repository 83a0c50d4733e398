/*
 * Reads PriceStats from a JSON object with numeric "Min", "Max" and "Average" members and a nested
 * "FuelType" object, which FuelTypeAdapter reads at the reader's current position; other members
 * are skipped and writing is unsupported.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FuelPriceSummaryTypeAdapter extends TypeAdapter<PriceStats> {

    @Override
    public PriceStats read(JsonReader reader) throws IOException {
        reader.beginObject();
        Double min = null;
        Double max = null;
        Double average = null;
        FuelType fuelType = null;

        while (reader.peek() != JsonToken.END_OBJECT) {
            switch (reader.nextName()) {
                case "Min":
                    min = reader.nextDouble();
                    break;
                case "Max":
                    max = reader.nextDouble();
                    break;
                case "Average":
                    average = reader.nextDouble();
                    break;
                case "FuelType":
                    // A fresh adapter reads the nested object in place, consuming it through its
                    // closing brace so this loop continues with the next member.
                    fuelType = new FuelTypeAdapter().read(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // The fuel type is stored as its toString form, and PriceStats rejects Min, Max or Average
        // left null by a missing member.
        return new PriceStats(min, max, average, fuelType.toString());
    }

    @Override
    public void write(JsonWriter writer, PriceStats priceStats) {
        throw new UnsupportedOperationException();
    }
}
