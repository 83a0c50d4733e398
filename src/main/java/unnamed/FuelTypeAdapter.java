package unnamed;

public final class FuelTypeAdapter extends TypeAdapter<FuelType2> {

    @Override
    public FuelType2 read(JsonReader reader) {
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
        return new FuelType2(name);
    }

    @Override
    public void write(JsonWriter writer, FuelType2 fuelType) {
        // This adapter is read-only.
        throw new UnsupportedOperationException();
    }
}
