/*
 * Immutable minimum, maximum and average price for one fuel type, read by Gson through
 * FuelPriceSummaryTypeAdapter, with value-based equality and hashing over all four fields.
 */
package unnamed;

import com.google.gson.annotations.JsonAdapter;

@JsonAdapter(value = FuelPriceSummaryTypeAdapter.class)
public final class PriceStats {
    private final double min;
    private final double max;
    private final double average;
    private final String fuelType;

    public PriceStats(Double min, Double max, Double average, String fuelType) {
        // The parameters are boxed so a member missing from the JSON arrives as null and is
        // rejected here with IllegalArgumentException.
        if (min == null || max == null || average == null || fuelType == null)
            throw new IllegalArgumentException();

        this.min = min;
        this.max = max;
        this.fuelType = fuelType;

        // When min equals max the given average is ignored: min 1.5, max 1.5 and average 1.6 store
        // an average of 1.5.
        if (this.min == this.max) {
            this.average = this.min;
        } else {
            this.average = average;
        }
    }

    public double getMin() {
        return this.min;
    }

    public double getMax() {
        return this.max;
    }

    public double getAverage() {
        return this.average;
    }

    public String getFuelType() {
        return this.fuelType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PriceStats other = (PriceStats) o;

        // Double.compare treats NaN as equal to NaN and tells 0.0 from −0.0, matching the bit
        // patterns hashCode mixes, so equal objects hash alike.
        return Double.compare(other.average, average) == 0
                && Double.compare(other.max, max) == 0
                && Double.compare(other.min, min) == 0
                && fuelType.equals(other.fuelType);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(min);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(max);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(average);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + fuelType.hashCode();
        return result;
    }
}
