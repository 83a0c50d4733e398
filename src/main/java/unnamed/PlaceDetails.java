package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.Application;

public class PlaceDetails {
    private static final String TAG = "bej";

    private static String buildDetailsUrl(String placeId) {
        // The place id is put in unencoded; the whole inner URL is then encoded once for the
        // proxy.
        return "https://fuel-prices.example/GooglePlacesHandler.ashx?url=" + DpUtils.urlEncode("https://maps.googleapis.com/maps/api/place/details/json?placeid=" + placeId + "&language=de&sensor=true");
    }


    /**
     * Returns only the location; a response without result or geometry fails with a
     * NullPointerException.
     */
    public ListenableTask<LatLng> fetchPlaceLocation(String placeId) {
        ApiRequest request = new ApiRequest.HttpRequestBuilder().tag(TAG).url(buildDetailsUrl(placeId)).build();
        return Tasks.transform(
                Application.getInstance(RequestManager.class).request(request, PlaceDetailsResponse.class),
                new AsyncTransform<PlaceDetailsResponse, LatLng>() {
                    @Override
                    public ListenableTask<LatLng> apply(PlaceDetailsResponse placeDetailsResponse) {
                        return Tasks.immediate(placeDetailsResponse.result.geometry.location);
                    }
                }
        );
    }
}
