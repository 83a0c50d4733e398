/*
 * Resolves a place id to coordinates by requesting place details through the proxy URL and
 * extracting result.geometry.location from the parsed reply.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.okhttp.Request;
import com.jallebex.richtigtanken.Application;

public class PlaceDetails {
    private static final String TAG = "bej";

    private static String buildDetailsUrl(String placeId) {
        // The place id is not encoded on its own; only the whole inner URL is encoded as the proxy
        // parameter.
        return "https://fuel-prices.example/GooglePlacesHandler.ashx?url=" + DpUtils.urlEncode("https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&language=de&sensor=true");
    }


    public ListenableFuture<LatLng> fetchPlaceLocation(String placeId) {
        Request request = new Request.Builder().tag(TAG).url(buildDetailsUrl(placeId)).build();
        return Futures.transformAsync(
                Application.getInstance(RequestManager.class).request(request, PlaceDetailsResponse.class),
                new AsyncFunction<PlaceDetailsResponse, LatLng>() {
                    @Override
                    public ListenableFuture<LatLng> apply(PlaceDetailsResponse placeDetailsResponse) {
                        // A missing result or geometry throws here, which fails the returned
                        // future; a missing location completes it with null.
                        return Futures.immediateFuture(placeDetailsResponse.result.geometry.location);
                    }
                }
        );
    }
}
