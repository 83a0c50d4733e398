/*
 * Keeps the user's favorite stations as two linked collections: a set of station IDs that is saved
 * in AppSettings and posted to the server, and the list of full GasStation objects fetched for
 * those IDs. refreshFavorites sends the joined IDs with the current fuel type. On the main-thread
 * executor it then sorts the result, replaces the list under the write lock, recomputes minPrice
 * and notifies the adapter. toggleFavorite edits both collections under the write lock, saves
 * them, and then triggers a refresh. Event-bus handlers also refresh on a fuel-type change, on
 * initialization and on an explicit request.
 */
package unnamed;

import android.util.Log;

import com.google.common.base.Joiner;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class FavoritesService implements StationSource {
    private static final MediaType PLAIN_TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Read lock for snapshots (getStations, isFavorite, joining IDs) and write lock for changes to
     * the list or the ID set. The lock is reentrant, so saveFavorites can take the read lock while
     * toggleFavorite already holds the write lock.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final java.util.List<GasStation> favorites = new ArrayList<>();
    private final StationViews adapter = new StationViews(this, false);
    /**
     * Seeded from the stored group ID and favorite IDs. Its getFavorites collection decides which
     * stations count as favorites, and saveFavorites serializes this object whole.
     */
    private final FavoriteIds favoriteIds = new FavoriteIds(AppSettings.getFavoritesId(), AppSettings.getFavorites());
    private boolean loading = false;
    private SortOrder sortOrder = AppSettings.getFavoritesSort();
    /**
     * NaN until a refresh succeeds, and NaN again when none of the fetched stations has a price.
     */
    private double minPrice = Double.NaN;

    public FavoritesService() {
        Application.register(this);
    }

    /**
     * Posts FavoritesRefreshingEvent only on a real change, so repeated calls with the same value
     * post nothing.
     */
    private void setLoading(boolean loading) {
        if (loading != this.loading) {
            this.loading = loading;
            Application.post(new FavoritesRefreshingEvent());
        }
    }

    /**
     * Does nothing until a fuel type is chosen, because the request URL needs it.
     */
    private void refreshFavorites() {
        String fuelType = Application.getInstance(FuelTypeSelector.class).getFuelType();
        if (fuelType == null) {
            return;
        }
        // With no favorite IDs, any in-flight refresh with the same tag is cancelled and the list
        // is cleared. The adapter is notified only if the list was not already empty.
        if (this.favoriteIds.getFavorites().size() == 0) {
            Application.getInstance(RequestManager.class).cancel("favorites:TAG:REFRESH");
            setLoading(false);
            if (this.favorites.size() != 0) {
                lock.writeLock().lock();
                try {
                    this.favorites.clear();
                } finally {
                    lock.writeLock().unlock();
                }
                this.adapter.notifyDataSetChanged();
                return;
            }
            return;
        }
        setLoading(true);
        lock.readLock().lock();
        String body;
        try {
            // The IDs go out as one plain-text body separated by semicolons; for example, IDs a
            // and b give "a;b".
            body = Joiner.on(";").join(this.favoriteIds.getFavorites());
        } finally {
            lock.readLock().unlock();
        }
        // The fixed tag makes RequestManager cancel an older refresh when a new one starts, so
        // only the latest response reaches onSuccess.
        ListenableFuture<GasStation[]> request = Application.getInstance(RequestManager.class).request(new Request.Builder()
                        .url(String.format("https://api.fuel-prices.example/api/v1/favorites/0.0%%200.0/%s", fuelType))
                        .post(RequestBody.create(PLAIN_TEXT_TYPE, body))
                        .tag("favorites:TAG:REFRESH")
                        .build()
                , GasStation[].class);
        Futures.addCallback(request, new FutureCallback<GasStation[]>() {
            @Override public void onSuccess(GasStation[] stations) {
                setLoading(false);
                // Sorts the response array before taking the lock, which keeps the write-locked
                // section short.
                Arrays.sort(stations, sortOrder == SortOrder.Price ? StationViews.PRICE_COMPARATOR : StationViews.DISTANCE_COMPARATOR);
                lock.writeLock().lock();
                try {
                    favorites.clear();
                    favorites.addAll(Arrays.asList(stations));
                    // Starts at +infinity and skips NaN prices. For example, 1.50, NaN and 1.45
                    // give 1.45. If every price is NaN, infinity remains and is turned back into
                    // NaN below.
                    minPrice = Double.POSITIVE_INFINITY;
                    for (GasStation gasStation : stations) {
                        if (!Double.isNaN(gasStation.getPrice())) {
                            minPrice = Math.min(minPrice, gasStation.getPrice());
                        }
                    }
                    minPrice = minPrice == Double.POSITIVE_INFINITY ? Double.NaN : minPrice;
                } finally {
                    lock.writeLock().unlock();
                }
                adapter.notifyDataSetChanged();
            }

            @Override public void onFailure(Throwable throwable) {

            }
        }, AddressResolver.MAIN_THREAD_EXECUTOR);
    }

    /**
     * Posts the whole FavoriteIds object as JSON under its group ID. The read lock keeps the IDs
     * from changing while Gson serializes them.
     */
    private void saveFavorites() {
        lock.readLock().lock();
        try {
            ListenableFuture<FavoriteIds> request = Application.getInstance(RequestManager.class).request(new Request.Builder()
                            .url(String.format("https://api.fuel-prices.example/api/v1/favorites/%s", favoriteIds.getGroupId()))
                            .post(RequestBody.create(JSON_TYPE, Application.gson.toJson(favoriteIds)))
                            .tag("favorites:TAG:SAVE")
                            .build()
                    , FavoriteIds.class);
            Futures.addCallback(request, new FutureCallback<FavoriteIds>() {
                @Override public void onSuccess(FavoriteIds favoriteIds) {
                    Log.d("FavoritesService", "Successfully saved favorites with GroupId: " + favoriteIds.getGroupId());
                }

                @Override public void onFailure(Throwable throwable) {

                }
            });
        } finally {
            lock.readLock().unlock();
        }
    }

    public StationViews getAdapter() {
        return adapter;
    }

    /**
     * Checks the ID set, not the loaded station list, so the answer is right even before a refresh
     * completes.
     */
    public boolean isFavorite(GasStation station) {
        lock.readLock().lock();
        try {
            return favoriteIds.getFavorites().contains(station.getOuid());
        } finally {
            lock.readLock().unlock();
        }
    }

    public double getMinPrice() {
        return minPrice;
    }

    /**
     * Returns the new state. remove returns false when the ID was absent, so value becomes true
     * and the station is added; toggling a non-favorite therefore adds it and returns true. On
     * add, the list is resorted to keep the current order.
     */
    public boolean toggleFavorite(GasStation station) {
        boolean value;
        lock.writeLock().lock();
        try {
            value = !favoriteIds.getFavorites().remove(station.getOuid());
            if (value) {
                favoriteIds.getFavorites().add(station.getOuid());
                favorites.add(station);
                Collections.sort(favorites, sortOrder == SortOrder.Price ? StationViews.PRICE_COMPARATOR : StationViews.DISTANCE_COMPARATOR);
            } else {
                favorites.remove(station);
            }
            Application.post(new SearchRadius(1));
            // Persists locally and remotely while the write lock is still held, so both see the
            // same ID set.
            AppSettings.setFavoriteItems(favoriteIds.getFavorites());
            saveFavorites();
        } finally {
            lock.writeLock().unlock();
        }
        // Notifying and refreshing happen after the write lock is released. refreshFavorites takes
        // the locks itself, and its response replaces the locally added station with server data.
        adapter.notifyDataSetChanged();
        refreshFavorites();
        return value;
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock.
     */
    @Override public GasStation[] getStations() {
        lock.readLock().lock();
        try {
            return favorites.toArray(new GasStation[favorites.size()]);
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    /**
     * Saves the new order and resorts in place; the next refresh also sorts with it.
     */
    public void toggleSortOrder() {
        sortOrder = sortOrder == SortOrder.Price ? SortOrder.Distance : SortOrder.Price;
        AppSettings.setFavoritesSort(sortOrder);
        // resort favorites.
        lock.writeLock().lock();
        try {
            Collections.sort(favorites, sortOrder == SortOrder.Price ? StationViews.PRICE_COMPARATOR : StationViews.DISTANCE_COMPARATOR);
        } finally {
            lock.writeLock().unlock();
        }
        adapter.notifyDataSetChanged();
    }

    public ListenableFuture<String> getLocationStatus() {
        return Application.getInstance(LocationTracker.class).getGpsAddress();
    }

    /**
     * Priority is: missing fuel type first, then loading, then a count-based plural of the loaded
     * list.
     */
    public String getTitle() {
        if (Application.getInstance(FuelTypeSelector.class).getFuelType() == null) {
            return StringResources.getString(R.string.missing_fuel_type);
        }
        if (isLoading()) {
            return StringResources.getString(R.string.loading_favorites);
        }
        return StringResources.getPlural(R.plurals.favorites, favorites.size());
    }

    /**
     * A first GPS fix only redraws the list; nothing is refetched.
     */
    @Subscribe public void on(FirstGpsFixEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe public void onFuelTypeChangedEvent(FuelTypeChangedEvent event) {
        refreshFavorites();
    }

    @Subscribe public void onInitializeEvent(ActivityHolder event) {
        refreshFavorites();
    }

    @Subscribe public void onRefreshFavoritesAction(FavoritesRefreshRequest event) {
        refreshFavorites();
    }
}
