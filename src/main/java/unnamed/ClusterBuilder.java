/*
 * Groups gas stations into map markers on a background thread. clusterAsync passes stations and a
 * screen projection to a single-thread executor. There ClusterTask builds one MapCluster per
 * station, indexes the marker rectangles in a ClusterIndex, and then, as the settings allow,
 * either shifts one marker of an overlapping pair (split) or folds every overlapping marker into
 * one (merge). The returned array keeps one slot per input station, with null in each slot whose
 * cluster was merged into another. Display flags are computed last, against the service's overall
 * minimum price.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.Projection;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import gnu.trove.procedure.TIntProcedure;

import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

class ClusterBuilder {

    private final Context context;
    /**
     * Template views inflated once and shared by every MapCluster to measure marker sizes.
     */
    private final View stationMarkerView;
    private final View clusterMarkerView;
    /**
     * A single thread runs one clustering pass at a time, so the pending fields and removeCount
     * are never used by two passes at once.
     */
    private final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
    private final ClusterTask clusterTask = new ClusterTask();

    /**
     * Shared empty result returned at once for null or empty input, without using the executor.
     */
    private final MapCluster[] noClusters = new MapCluster[0];
    private GasStation[] pendingStations;
    private Projection pendingProjection;

    public ClusterBuilder(Context context) {
        this.context = context;
        stationMarkerView = ListItemBuilder.create(context, null, null, R.layout.station_marker).build();
        clusterMarkerView = ListItemBuilder.create(context, null, null, R.layout.cluster_marker).build();
    }

    public ListenableFuture<MapCluster[]> clusterAsync(GasStation[] stations, Projection projection) {
        if (stations == null || stations.length == 0) {
            return Futures.immediateFuture(noClusters);
        }
        // The fields are set on the executor's one thread just before its pass, so a second call
        // before the first pass has finished neither replaces nor clears the input of another.
        return executor.submit(new Callable<MapCluster[]>() {
            @Override
            public MapCluster[] call() {
                pendingStations = stations;
                pendingProjection = projection;
                return clusterTask.call();
            }
        });
    }

    class ClusterTask implements Callable<MapCluster[]> {

        private int removeCount;

        /**
         * Reports whether any indexed marker other than the one at index intersects the given
         * rectangle. The procedure returns false to stop the search as soon as one is found, and
         * the one-element array lets the anonymous class write the answer.
         */
        private boolean hasOtherStation(ClusterIndex clusterIndex, ScreenRect boundsRect, final int index) {
            final boolean[] result = { false };
            clusterIndex.search(boundsRect, new TIntProcedure() {
                @Override
                public boolean execute(int value) {
                    if (index != value) {
                        result[0] = true;
                    }
                    return !result[0];
                }
            });
            return result[0];
        }

        public MapCluster[] cluster() {
            boolean mergeEnabled = AppSettings.isCluster();
            boolean splitEnabled = AppSettings.isFlip();
            ClusterIndex clusterIndex = new ClusterIndex();
            // Slot i holds the cluster for pendingStations[i], and the same i is its key in the
            // index.
            final MapCluster[] result = new MapCluster[pendingStations.length];
            for (int i = 0; i < result.length; ++i) {
                result[i] = new MapCluster(context, stationMarkerView, clusterMarkerView, pendingStations[i], pendingProjection);
                clusterIndex.insert(result[i].getBounds(), i);
            }
            if (mergeEnabled || splitEnabled) {
                // Sized for the worst case, in which every other marker overlaps the current one.
                final int[] removedClusterIndex = new int[result.length];
                for (int i = 0; i < result.length; ++i) {
                    final MapCluster cluster = result[i];
                    // Slots emptied by an earlier merge are skipped.
                    if (cluster == null) {
                        continue;
                    }
                    final ScreenRect rect = cluster.getBounds();
                    removeCount = 0;
                    // Collects every other live marker whose rectangle intersects this one; the
                    // marker itself is excluded by identity.
                    clusterIndex.search(cluster.getBounds(), new TIntProcedure() {
                        @Override
                        public boolean execute(int value) {
                            if (cluster != result[value]) {
                                removedClusterIndex[removeCount++] = value;
                            }
                            return true;
                        }
                    });
                    // With exactly one overlapping neighbour, the marker whose bottom edge is
                    // lower on screen (larger maxY, since screen y grows downward) is chosen. For
                    // example, maxY 220 beats 200. If its rectangle shifted by shiftY hits nothing
                    // else, markDirty re-anchors it with its top edge at the point, and it is
                    // re-indexed under its new bounds. Setting removeCount to -1 then skips the
                    // merge.
                    if (splitEnabled && removeCount == 1) {
                        int index = (result[removedClusterIndex[0]].getBounds().maxY > result[i].getBounds().maxY
                                ? removedClusterIndex[0] : i);
                        if (!hasOtherStation(clusterIndex, result[index].getBounds().copy().shiftY(), index)) {
                            clusterIndex.remove(result[index].getBounds(), index);
                            result[index].markDirty();
                            clusterIndex.insert(result[index].getBounds(), index);
                            removeCount = -1;
                        }
                    }
                    // Each neighbour is taken out of the index, its stations are absorbed, and its
                    // slot is nulled. rect was captured before merging because getBounds now
                    // returns the recomputed rectangle, and the old entry must be removed under
                    // its old bounds.
                    if (mergeEnabled && removeCount > 0) {
                        for (int k = 0; k < removeCount; ++k) {
                            int index = removedClusterIndex[k];
                            clusterIndex.remove(result[index].getBounds(), index);
                            cluster.merge(result[index]);
                            result[index] = null;
                        }
                        clusterIndex.remove(rect, i);
                        clusterIndex.insert(result[i].getBounds(), i);
                    }
                }
            }
            // Clears the inputs once the pass no longer needs them.
            pendingStations = null;
            pendingProjection = null;
            double windowMinPrice = Application.getInstance(StationService.class).getMinPrice();
            FavoritesService favoritesService = Application.getInstance(FavoritesService.class);
            for (MapCluster cluster : result) {
                if (cluster == null) {
                    continue;
                }
                cluster.updateFlags(windowMinPrice, favoritesService);
            }
            return result;
        }

        @Override
        public MapCluster[] call() {
            return cluster();
        }
    }
}
