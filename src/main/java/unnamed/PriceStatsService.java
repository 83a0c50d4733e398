/*
 * Loads price statistics for all fuel types once, on the first ActivityHolder event, and serves
 * the entry for the current fuel type. Callers that ask before the response arrives share one
 * pending SettableFuture, which is completed when it lands; later calls get an immediate future.
 * All state is guarded by the instance monitor.
 */
package unnamed;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.jallebex.richtigtanken.Application;
import com.squareup.okhttp.Request;

import java.util.Arrays;

public class PriceStatsService {
    private final FuelTypeSelector fuelSettings;
    private PriceStats[] stats;
    private SettableFuture<PriceStats> pendingStats;

    public PriceStatsService() {
        Application.register(this);
        fuelSettings = Application.getInstance(FuelTypeSelector.class);
    }

    /**
     * Matches against the fuel type read at call time and yields a future of null when no entry
     * matches. The result is wrapped so a cancelling caller cannot cancel the shared pending
     * future.
     */
    public synchronized ListenableFuture<PriceStats> getStats() {
        ListenableFuture<PriceStats> ref;
        if (stats != null) {
            ref = Futures.immediateFuture(Iterables.find(Arrays.asList(stats), new Predicate<PriceStats>() {
                final String fuelType = fuelSettings.getFuelType();
                @Override public boolean apply(PriceStats priceStats) {
                    return priceStats.getFuelType().equals(fuelType);
                }
            }, null));
        } else {
            if (pendingStats == null) {
                pendingStats = SettableFuture.create();
            }
            ref = pendingStats;
        }
        return Futures.nonCancellationPropagating(ref);
    }

    /**
     * Unregisters first, so the stats are requested only once even if more init events are posted.
     */
    @Subscribe public synchronized void onInitEvent(ActivityHolder initEvent) {
        Application.unregister(this);
        ListenableFuture<PriceStats[]> task = Application.getInstance(RequestManager.class).request(new Request.Builder()
                .url("https://api.fuel-prices.example/api/v1/metadata/price/stats")
                .tag(PriceStatsService.class.getSimpleName())
                .build(), PriceStats[].class);
        Futures.addCallback(task, new FutureCallback<PriceStats[]>() {
            @Override public void onSuccess(PriceStats[] stats) {
                synchronized (PriceStatsService.this) {
                    PriceStatsService.this.stats = stats;
                    // The pending future resolves with the fuel type current at response time,
                    // which may differ from the one when callers asked.
                    if (pendingStats != null) {
                        PriceStats priceStats = Iterables.find(Arrays.asList(PriceStatsService.this.stats), new Predicate<PriceStats>() {
                            final String fuelType = fuelSettings.getFuelType();
                            @Override public boolean apply(PriceStats priceStats) {
                                return priceStats.getFuelType().equals(fuelType);
                            }
                        }, null);
                        pendingStats.set(priceStats);
                        // Cleared so that later calls take the cached branch.
                        pendingStats = null;
                    }
                }
            }

            @Override public void onFailure(Throwable throwable) {
            }
        });
    }
}
