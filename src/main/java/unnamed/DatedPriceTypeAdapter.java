/*
 * Reads a Price from a JSON object whose "Date" string is parsed by Calendars.parse and whose
 * "Price" member is a number; any other member is skipped, so extra fields are tolerated, and
 * writing is unsupported.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class DatedPriceTypeAdapter extends TypeAdapter<Price> {

    @Override
    public Price read(JsonReader reader) throws IOException {
        reader.beginObject();
        Calendars date = null;
        Double price = null;
        // Members may come in any order; the loop stops at the closing brace, which endObject then
        // consumes.
        while (reader.peek() != JsonToken.END_OBJECT) {
            switch (reader.nextName()) {
                case "Date": {
                    date = Calendars.parse(reader.nextString());
                    break;
                }
                case "Price": {
                    price = reader.nextDouble();
                    break;
                }
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Price(date, price);
    }

    @Override
    public void write(JsonWriter writer, Price price) {
        throw new UnsupportedOperationException();
    }
}
