/*
 * Fetches a station's price history for the currently selected fuel type through RequestManager
 * and parses it into a Price array.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.okhttp.Request;
import com.jallebex.richtigtanken.Application;

public final class PriceHistoryApi {
    private static final String TAG = "bfy";

    public static ListenableFuture<Price[]> getPriceHistory(GasStation station) {
        // The tag includes the station ID. A new request for the same station cancels an older
        // one, while requests for different stations run side by side.
        Request request = new Request.Builder()
                .tag(TAG + ":" + station.getOuid())
                .url(String.format("https://api.fuel-prices.example/api/v1/metadata/price/history/%s/%s/180"
                        , station.getOuid(), Application.getInstance(FuelTypeSelector.class).getFuelType()))
                .build();
        return Application.getInstance(RequestManager.class).request(request, Price[].class);
    }
}
