/*
 * Fetches driving directions between two coordinates. The synchronized method builds one
 * Directions API request and hands it to the RequestManager instance from Application, which
 * returns a future of the reply parsed as DirectionsResponse.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.okhttp.Request;
import com.jallebex.richtigtanken.Application;

import java.util.Locale;

/**
 * Request routes from Google Directions API
 */
public class DirectionsClient {
    private static final String TAG = "bdx";

    public synchronized ListenableFuture<DirectionsResponse> fetchDirections(LatLng from, LatLng to) {
        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale; %f prints six
        // decimals, so latitude 52.5 becomes 52.500000.
        Request request = new Request.Builder().tag(TAG).url(String.format(Locale.ENGLISH, "http://maps.googleapis.com/maps/api/directions/json?origin=%f,%f&destination=%f,%f&sensor=false&language=de&units=metric&mode=driving&alternatives=true", from.latitude, from.longitude, to.latitude, to.longitude)).build();
        return Application.getInstance(RequestManager.class).request(request, DirectionsResponse.class);
    }
}
