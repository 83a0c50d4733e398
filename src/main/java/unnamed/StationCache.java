/*
 * Caches station lookups by ID as futures, filled from the station and favorites adapters. A
 * lookup for an unknown ID returns a pending SettableFuture. Whenever either adapter reports a
 * data change, each of its stations is put in, which completes any pending future for that ID and
 * replaces it with a completed one. At most 1000 IDs are kept.
 */
package unnamed;

import android.database.DataSetObserver;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.jallebex.richtigtanken.Application;

public class StationCache {
    private final LoadingCache<String, ListenableFuture<GasStation>> cache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<String, ListenableFuture<GasStation>>() {
                // An unknown ID gets a future that is not completed here. It is filled when an
                // adapter refresh brings that ID.
                @Override public SettableFuture<GasStation> load(String key) // no checked exception
                {
                    // The result is discarded; the loader only creates the pending future.
                    Application.getInstance(FuelTypeSelector.class).getFuelType();
                    return SettableFuture.create();
                }
            });

    /**
     * Both observers fire on every notifyDataSetChanged, so each refresh re-puts all the stations
     * that adapter holds.
     */
    public StationCache() {
        {
            final StationViews stationAdapter = Application.getInstance(StationService.class).getAdapter();
            stationAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() {
                    super.onChanged();
                    for (GasStation station : stationAdapter.getStations()) {
                        put(station);
                    }
                }
            });
        }
        {
            final StationViews favoritesAdapter = Application.getInstance(FavoritesService.class).getAdapter();
            favoritesAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() {
                    super.onChanged();
                    for (GasStation station : favoritesAdapter.getStations()) {
                        put(station);
                    }
                }
            });
        }
    }

    /**
     * Completes the task that a caller may already wait on before putting the station.
     */
    private void put(GasStation station) {
        // getIfPresent does not run the loader, so a miss creates no pending entry. Completed
        // entries are immediate futures, not SettableFuture, so re-puts skip the set call.
        ListenableFuture<GasStation> waiting = cache.getIfPresent(station.getOuid());
        if (waiting instanceof SettableFuture) {
            ((SettableFuture<GasStation>) waiting).set(station);
        }
        cache.put(station.getOuid(), Futures.<GasStation>immediateFuture(station));
    }

    public ListenableFuture<GasStation> get(String ouid) {
        return cache.getUnchecked(ouid);
    }
}
