package unnamed;

public final class FuelPriceSummaryTypeAdapter extends TypeAdapter<PriceStats> {

    @Override
    public PriceStats read(JsonReader reader) {
        reader.beginObject();
        Double min = null;
        Double max = null;
        Double average = null;
        FuelType2 fuelType = null;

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
                    fuelType = new FuelTypeAdapter().read(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return new PriceStats(min, max, average, fuelType.toString());
    }

    @Override
    public void write(JsonWriter writer, PriceStats priceStats) {
        throw new UnsupportedOperationException();
    }
}
