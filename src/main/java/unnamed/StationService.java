/*
 * Loads station search results from a SearchSource through RequestManager, sorts them and derives
 * summary figures: maximum distance and the minimum, maximum and average price. Results and
 * figures are written on the main-thread executor before the adapter is notified.
 * LoadingStateEvent is posted when a load starts and again on success. The sort order is stored in
 * AppSettings and applies both to loads and to toggles.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.okhttp.Request;
import com.jallebex.richtigtanken.Application;

import java.util.Arrays;
import java.util.Comparator;

public class StationService implements StationSource {
    private final static String TAG = "bga";
    private final StationViews adapter;
    private GasStation[] stations;
    private double maxDistance = Double.NaN;
    private double minPrice = Double.NaN;
    private double maxPrice = Double.NaN;
    private double averagePrice = Double.NaN;
    private boolean loading;
    private SortOrder sortOrder;
    public StationService() {
        this.adapter = new StationViews(this, true);
        // Starts empty rather than null, so the adapter and the sort work before the first load.
        this.stations = new GasStation[0];
        this.loading = false;
        this.sortOrder = AppSettings.getStationsSort();
        Application.register(this);
    }

    /**
     * Posts on every call, even when the state does not change.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        Application.post(new LoadingStateEvent());
    }

    /**
     * Price order wins. Otherwise a NEAREST route search sorts by nearness and any other type by
     * distance; the route type is read from RouteServiceManager at call time.
     */
    private Comparator<GasStation> getComparator() {
        if (sortOrder == SortOrder.Price) {
            return StationViews.PRICE_COMPARATOR;
        }
        if (Application.getInstance(RouteServiceManager.class).getRouteService().getType() == SearchSource.SearchType.NEAREST) {
            return StationViews.NEAREST_COMPARATOR;
        }
        return StationViews.DISTANCE_COMPARATOR;
    }

    public StationViews getAdapter() {
        return adapter;
    }

    public void loadStations(final SearchSource source) {
        setLoading(true);
        // Every load uses the same tag, so a newer search cancels an unfinished older one in
        // RequestManager.
        Request request = source.createRequest(TAG);
        ListenableFuture<GasStation[]> tasks = Application.getInstance(RequestManager.class).request(request, GasStation[].class);
        Futures.addCallback(tasks, new FutureCallback<GasStation[]>() {
            @Override public void onSuccess(final GasStation[] stationSearchResponse) {
                setLoading(false);
                // A null body is treated as no stations.
                GasStation[] stations = stationSearchResponse == null ? new GasStation[0] : stationSearchResponse;
                Arrays.sort(stations, getComparator());
                boolean nearestSearch = source.getType() == SearchSource.SearchType.NEAREST;
                // Nearest searches measure from the manual point, which is null when none is set.
                LatLng latLng = nearestSearch ? Application.getInstance(LocationTracker.class).getLatLng() : null;
                // maxDistance starts at 0, so an empty result gives 0 and not NaN.
                maxDistance = 0.0;
                minPrice = Double.POSITIVE_INFINITY;
                maxPrice = Double.NEGATIVE_INFINITY;
                averagePrice = 0.0;
                int averages = 0;
                for (GasStation gasStation : stations) {
                    double distance = nearestSearch ? gasStation.distanceTo(latLng) : gasStation.distanceToUser();
                    maxDistance = Math.max(maxDistance, distance);
                    double price = gasStation.getPrice();
                    if (!Double.isNaN(price)) {
                        minPrice = Math.min(minPrice, gasStation.getPrice());
                        maxPrice = Math.max(maxPrice, gasStation.getPrice());
                        // Sum and count cover priced stations only. For example, 1.40, NaN and
                        // 1.60 give a sum of 3.00 over 2, an average of 1.50.
                        averagePrice += price;
                        averages += 1;
                    }
                }
                // The infinity sentinels mean no station had a price, which is reported as NaN.
                minPrice = minPrice == Double.POSITIVE_INFINITY ? Double.NaN : minPrice;
                maxPrice = maxPrice == Double.NEGATIVE_INFINITY ? Double.NaN : maxPrice;
                averagePrice = averagePrice != 0.0 ? averagePrice / averages : Double.NaN;
                // The field is replaced rather than filled, so arrays returned earlier by
                // getStations keep the old results.
                StationService.this.stations = stations;
                adapter.notifyDataSetChanged();
            }

            // A failure is only logged; the list and the figures stay as they were.
            @Override public void onFailure(Throwable throwable) {
                Log.d(TAG, throwable.toString());
            }
        }, AddressResolver.MAIN_THREAD_EXECUTOR);
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    @Override
    public GasStation[] getStations() {
        return stations;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public double getAveragePrice() {
        return averagePrice;
    }

    public boolean isLoading() {
        return loading;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Sorts the current array in place. The summary figures do not depend on order, so they are
     * not recomputed.
     */
    public void toggleSortOrder() {
        sortOrder = sortOrder == SortOrder.Price ? SortOrder.Distance : SortOrder.Price;
        AppSettings.setStationsSort(sortOrder);
        Arrays.sort(stations, getComparator());
        adapter.notifyDataSetChanged();
    }
}
