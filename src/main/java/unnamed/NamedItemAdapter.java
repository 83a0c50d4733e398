/*
 * Gson adapter that reads a JSON object into a FuelType using only its "Name" value; writing
 * throws UnsupportedOperationException.
 */
package unnamed;

import static com.google.gson.stream.JsonToken.END_OBJECT;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class NamedItemAdapter extends TypeAdapter {

	public FuelType readName(JsonReader reader) throws IOException {
		String name = null;
		reader.beginObject();
		while (reader.peek() != END_OBJECT) {
			int field;
			// Unknown keys are skipped so extra fields don't break parsing; if "Name" is absent,
			// FuelType receives null.
			switch (reader.nextName()) {
				case "Name":
					field = 0;
					break;
				default:
					field = -1;
			}
			switch (field) {
				case 0:
					name = reader.nextString();
					break;
				default:
					reader.skipValue();
			}
		}
		reader.endObject();
		return new FuelType(name);
	}

	public void writeName(JsonWriter writer, FuelType fuelType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void write(JsonWriter writer, Object value) {
		writeName(writer, (FuelType) value);
	}

	@Override
	public Object read(JsonReader reader) throws IOException {
		return readName(reader);
	}

}
