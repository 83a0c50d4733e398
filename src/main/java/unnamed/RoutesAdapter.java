/*
 * Turns a directions request between two points into list rows, one per returned route. Each row
 * shows a summary, the first leg's duration and distance, and a lite map with the route's overview
 * line. loadRoutes replaces the held response only when the request succeeds and then notifies the
 * list; getCount, getItem and getView all read that response.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.jallebex.richtigtanken.R;

class RoutesAdapter extends BaseAdapter {

    private final DirectionsClient routeClient = new DirectionsClient();
    /**
     * Null until the first successful load, which getCount treats as no rows.
     */
    private DirectionsResponse routeResponse;

    public RoutesAdapter() {

    }

    public void loadRoutes(LatLng start, LatLng end) {

        // Callbacks run on AddressResolver.MAIN_THREAD_EXECUTOR. A failure only logs and keeps the previous
        // routes.
        Futures.addCallback(routeClient.fetchDirections(start, end), new FutureCallback<DirectionsResponse>() {
            @Override
            public void onSuccess(DirectionsResponse directionsResponse) {
                routeResponse = directionsResponse;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, AddressResolver.MAIN_THREAD_EXECUTOR);
    }

    @Override
    public int getCount() {
        if (routeResponse == null) return 0;
        return routeResponse.routes.length;
    }

    @Override
    public Object getItem(int i) {
        // Valid only for positions below getCount, which is zero while no response is held.
        return routeResponse.routes[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final Route route = (Route) getItem(i);

        // The summary gets a fixed prefix, and duration and distance come from the first leg only.
        final LinearLayout v = (LinearLayout) ListItemBuilder.create(viewGroup.getContext(), view, viewGroup, R.layout.route_result)
                .setText(R.id.summary, "\u00fcber " + route.summary)
                .setText(R.id.duration, route.legs[0].duration.text)
                .setText(R.id.distance, route.legs[0].distance.text)
                .build();

        // Read back by RouteFragment's route click handler.
        v.setTag(R.string.tag_route, route);

        // A new lite-mode map view is made on every call, even for a recycled row; removeAllViews
        // below drops the previous one from the container.
        final RouteMapView mapView = new RouteMapView(
                viewGroup.getContext(), new GoogleMapOptions().liteMode(true).mapToolbarEnabled(false));

        mapView.setCameraUpdate(LatLngBounds.builder().include(route.bounds.northeast).include(route.bounds.southwest).build());

        final FrameLayout fLayout = (FrameLayout) v.findViewById(R.id.map_container);
        fLayout.removeAllViews();
        fLayout.addView(mapView);
        // Lifecycle calls run in order: the view is created before the map is taken from it, and
        // resumed before anything is drawn.
        mapView.onCreate(null);
        final GoogleMapWrapper map = mapView.getMap();
        // Taps on the map are forwarded to the row, so they count as choosing this route.
        map.setOnMapClickListener(new GoogleMapWrapper.MapClickListener() {
            @Override
            public void onMapClick(LatLng l) {
                v.performClick();
            }
        });
        mapView.onResume();
        map.clear();
        // Draws the decoded overview polyline in blue, 4 dp wide converted to pixels for this
        // context.
        map.addPolyline(new PolylineOptions().color(Color.BLUE).width(DpUtils.dpToPx(4f, viewGroup.getContext())).add(route.overviewPolyline.decodePoints()));

        return v;
    }
}
