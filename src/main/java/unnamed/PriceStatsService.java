package unnamed;

import com.jallebex.richtigtanken.Application;

import java.util.Arrays;

/**
 * Fetches price stats for all fuel types once. It then answers for whichever fuel type is selected
 * when asked.
 */
public class PriceStatsService {
    private final FuelTypeSelector fuelSettings;
    private PriceStats[] stats;
    private SettableFuture<PriceStats> pendingStats;

    public PriceStatsService() {
        Application.register(this);
        fuelSettings = Application.getInstance(FuelTypeSelector.class);
    }

    public synchronized ListenableTask<PriceStats> getStats() {
        ListenableTask<PriceStats> ref;
        if (stats != null) {
            // Once loaded, the stats are filtered for the current fuel type. The result is null if
            // that fuel type has no entry.
            ref = Tasks.forResult(ArrayUtils.find(Arrays.asList(stats), new StationPredicate<PriceStats>() {
                final String fuelType = fuelSettings.getFuelType();
                @Override public boolean matches(PriceStats priceStats) {
                    return priceStats.getFuelType().equals(fuelType);
                }
            }, null));
        } else {
            // Callers that ask before the load completes share one pending future.
            if (pendingStats == null) {
                pendingStats = SettableFuture.create();
            }
            ref = pendingStats;
        }
        return Tasks.wrap(ref);
    }

    @Subscribe public synchronized void onInitEvent(ActivityHolder initEvent) {
        // Unregistering makes the fetch happen only on the first event. If it fails, waiting
        // callers stay pending and are not retried.
        Application.unregister(this);
        ListenableTask<PriceStats[]> task = Application.getInstance(RequestManager.class).request(new ApiRequest.HttpRequestBuilder()
                .url("https://api.fuel-prices.example/api/v1/metadata/price/stats")
                .tag(PriceStatsService.class.getSimpleName())
                .build(), PriceStats[].class);
        Tasks.addListener(task, new ResultCallback<PriceStats[]>() {
            @Override public void onSuccess(PriceStats[] stats) {
                synchronized (PriceStatsService.this) {
                    PriceStatsService.this.stats = stats;
                    if (pendingStats != null) {
                        PriceStats priceStats = ArrayUtils.find(Arrays.asList(PriceStatsService.this.stats), new StationPredicate<PriceStats>() {
                            // A caller that was waiting gets the stats for the fuel type selected
                            // at arrival time, not the one selected when it asked.
                            final String fuelType = fuelSettings.getFuelType();
                            @Override public boolean matches(PriceStats priceStats) {
                                return priceStats.getFuelType().equals(fuelType);
                            }
                        }, null);
                        pendingStats.set(priceStats);
                        pendingStats = null;
                    }
                }
            }

            @Override public void onFailure(Throwable throwable) {
            }
        });
    }
}
