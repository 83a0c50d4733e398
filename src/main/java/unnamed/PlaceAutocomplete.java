/*
 * Fetches address suggestions for a typed term. The query URL gets an optional location bias and
 * is wrapped as a parameter of a proxy URL. It is then sent through RequestManager, and the parsed
 * reply is reduced to its predictions array.
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.okhttp.Request;
import com.jallebex.richtigtanken.Application;

/**
 * Client for Google Places Autocomplete API.
 */
public class PlaceAutocomplete {
    private static final String TAG = "bef";

    /**
     * Trims the text before encoding. The current position, when LocationTracker has one, is
     * appended inside the inner Places query, not as a proxy parameter.
     */
    private static String buildAutocompleteUrl(CharSequence text) {
        StringBuilder builder = new StringBuilder();
        builder.append(DpUtils.urlEncode(String.valueOf(text).trim()));
        LatLng latLngNow = Application.getInstance(LocationTracker.class).getLatLngNow();
        if (latLngNow != null) {
            builder.append("&location=");
            builder.append(latLngNow.latitude);
            builder.append(',');
            builder.append(latLngNow.longitude);
        }
        return proxyUrl(builder.toString());
    }

    /**
     * The inner query, including the already encoded term, is encoded again as the proxy's url
     * parameter.
     */
    private static String proxyUrl(String input) {
        return "https://fuel-prices.example/GooglePlacesHandler.ashx?url=" + DpUtils.urlEncode("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + input + "&language=de&types=geocode&components=country:DE&sensor=true");
    }


    public synchronized ListenableFuture<Prediction[]> autocomplete(String term) {
        // If query is empty, don't even bother going to the server!
        if (TextUtils.isEmpty(term)) {
            // Yields null, not an empty array; whitespace-only terms pass this check and are sent
            // as an empty trimmed input.
            return Futures.immediateFuture(null);
        }

        Request request = new Request.Builder().tag(TAG).url(buildAutocompleteUrl(term)).build();
        return Futures.transformAsync(
                Application.getInstance(RequestManager.class).request(request, AutocompleteResponse.class),
                new AsyncFunction<AutocompleteResponse, Prediction[]>() {
                    @Override
                    public ListenableFuture<Prediction[]> apply(AutocompleteResponse autocompleteResponse)  {
                        // A reply without predictions yields null here as well.
                        return Futures.immediateFuture(autocompleteResponse.predictions);
                    }
                }
        );
    }
}
