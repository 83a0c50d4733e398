/*
 * Immutable dated price that Gson reads through DatedPriceTypeAdapter; getDateMillis turns the
 * date into epoch milliseconds via its toInstant.
 */
package unnamed;

import com.google.gson.annotations.JsonAdapter;

@JsonAdapter(value = DatedPriceTypeAdapter.class)
public class Price {

    private final Calendars date;
    private final double price;

    public Price(Calendars date, double price) {
        this.date = date;
        this.price = price;
    }

    public long getDateMillis() {
        return this.date.toInstant().toEpochMilli();
    }

    public double getPrice() {
        return this.price;
    }
}
