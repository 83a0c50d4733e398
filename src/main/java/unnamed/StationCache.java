package unnamed;

import android.database.DataSetObserver;

import com.jallebex.richtigtanken.Application;

/**
 * Maps station IDs to station tasks, holding at most 1000 entries.
 */
public class StationCache {
    private final LoadingCache<String, ListenableTask<GasStation>> cache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .build(new CacheLoader<String, ListenableTask<GasStation>>() {
                // An unknown ID gets a future that is never completed here. It is only filled when
                // an adapter refresh puts a completed task for that ID.
                @Override public SettableFuture<GasStation> load(String key) // no checked exception
                {
                    Application.getInstance(FuelTypeSelector.class).getFuelType();
                    return SettableFuture.create();
                }
            });

    public StationCache() {
        {
            final StationViews stationAdapter = Application.getInstance(StationService.class).getAdapter();
            // On every change of the adapters, the cache is overwritten with the latest station
            // objects.
            stationAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() {
                    super.onChanged();
                    for (GasStation station : stationAdapter.getStations()) {
                        cache.put(station.getOuid(), Tasks.<GasStation>forResult(station));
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
                        cache.put(station.getOuid(), Tasks.<GasStation>forResult(station));
                    }
                }
            });
        }
    }

    public ListenableTask<GasStation> get(String ouid) {
        return cache.getUnchecked(ouid);
    }
}
