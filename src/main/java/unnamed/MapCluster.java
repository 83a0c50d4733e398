/*
 * One map marker holding one or more stations, together with its geographic position, screen point
 * and screen rectangle. The rectangle comes from filling a shared template view: the
 * single-station layout for one station, the cluster layout for several. It is measured around the
 * screen point. merge and markDirty recompute the position and rectangle. updateFlags packs the
 * marker's display state into one int: price in bits 0 to 15, count in 16 to 23, and the flag bits
 * above.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapCluster {
    private final List<GasStation> stations;

    private ScreenRect bounds;
    private LatLng position;
    private Point screenPoint;
    private final Context context;
    private final View clusterView;
    private final View stationView;
    private final Projection projection;
    private boolean dirty;
    private int flags;

    private final int singleFlag = 0x01000000;
    private final int selectedFlag = 0x10000000;
    private final int dirtyFlag = 0x20000000;
    private final int favoriteFlag = 0x40000000;
    private final int clockFlag = 0x80000000;
    private final int priceMask = 0x0000FFFF;
    private final int countMask = 0x00FF0000;

    /**
     * Measures the view at its natural size and centres it horizontally on the point. Vertically,
     * a cluster view is centred on the point, while a single-station view has its bottom edge on
     * the point, or its top edge when anchorAtBottom is set. For example, an 80 by 40 view at
     * (100,300) gives (60,260,140,300) for a single station, (60,300,140,340) when anchored at the
     * bottom, and (60,280,140,320) for a cluster.
     */
    private static ScreenRect measureBounds(View view, Point position, boolean lineView, boolean anchorAtBottom) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        int l = position.x - (w / 2);
        int t = position.y - (lineView ? (h / 2) : (anchorAtBottom ? 0 : h));
        int r = l + w;
        int b = t + h;
        return new ScreenRect(l, t, r, b);
    }

    /**
     * Static and synchronized because every MapCluster refills the same two template views; the
     * lock keeps one fill-and-measure from mixing with another. The selected argument becomes
     * measureBounds' anchorAtBottom.
     */
    private static synchronized ScreenRect buildMarkerBounds(View stationView, View clusterView, Context context, MapCluster cluster,
        Point screenPoint, boolean selected) {
        List<GasStation> stations = cluster.getStations();
        final ListItemBuilder builder;
        int size = stations.size();
        if (size == 1) {
            GasStation station = stations.get(0);
            // The clock shows when closing is between 1 and 59 units away, the same test
            // updateFlags uses for clockFlag.
            builder = ListItemBuilder.create(context, stationView, null, R.layout.station_marker)
                    .set(R.id.clock, station.getClosesIn() > 0 && station.getClosesIn() < 60)
                    .set(R.id.add_to_fav, Application.getInstance(FavoritesService.class).isFavorite(station))
                    .set(R.id.price, station.getPrice());
        } else {
            builder = ListItemBuilder.create(context, clusterView, null, R.layout.cluster_marker)
                    .set(R.id.price, cluster.getMinPrice())
                    .setText(R.id.count, cluster.getCount() + "");
        }
        return measureBounds(builder.build(), screenPoint, size > 1, selected);
    }

    public MapCluster(Context context, View stationView, View clusterView, GasStation station, Projection projection) {
        stations = new ArrayList<>();
        stations.add(station);
        this.context = context;
        this.stationView = stationView;
        this.clusterView = clusterView;
        this.projection = projection;
        // A new cluster holds one station and sits exactly on its coordinates, with bounds in the
        // normal bottom-anchored form.
        position = station.getCoordinates();
        screenPoint = this.projection.toScreenLocation(position);
        bounds = buildMarkerBounds(stationView, clusterView, context, this, screenPoint, false);
    }

    public Context getContext() {
        return context;
    }

    /**
     * The new position is the centre of the stations' bounding box, not their average. For
     * example, latitudes 50.0, 50.05 and 50.2 give 50.1. Passing dirty keeps a shifted marker
     * shifted after a merge.
     */
    private void recompute() {
        LatLngBounds.Builder bBuilder = new LatLngBounds.Builder();
        for (GasStation station : stations) {
            bBuilder.include(station.getCoordinates());
        }
        position = bBuilder.build().getCenter();
        screenPoint = projection.toScreenLocation(position);
        bounds = buildMarkerBounds(stationView, clusterView, context, this, screenPoint, dirty);
    }

    public LatLng getPosition() {
        return position;
    }

    public ScreenRect getBounds() {
        return bounds;
    }

    public int getCount() {
        return stations.size();
    }

    public double getMinPrice() {
        // Collections.min throws on an empty list. Within this class the list starts with one
        // station and only grows.
        return Collections.min(stations, new Comparator<GasStation>() {
            @Override
            public int compare(GasStation station, GasStation station2) {
                return Double.compare(station.getPrice(), station2.getPrice());
            }
        }).getPrice();
    }

    public List<GasStation> getStations() {
        return stations;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        MapCluster cluster = (MapCluster) object;
        if (stations.size() != cluster.stations.size()) return false;
        // Positions are compared exactly, and stations by their order in the list, so the same
        // stations merged in a different order compare unequal.
        if (position.latitude != cluster.position.latitude || position.longitude != cluster.position.longitude) {
            return false;
        }
        if (isDirty() != cluster.isDirty()) {
            return false;
        }
        for (int i = 0; i < stations.size(); ++i) {
            if (!stations.get(i).equals(cluster.stations.get(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Only the split step in ClusterBuilder calls this. The marker's rectangle is rebuilt with its
     * top edge at the screen point.
     */
    public void markDirty() {
        dirty = true;
        recompute();
    }

    @Override
    public int hashCode() {
        // Only the stations feed the hash. That stays consistent with equals, because equal
        // clusters always have equal station lists.
        int result = stations.size();
        for (GasStation station : stations) {
            result = 31 * result + station.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        return "Cluster" +
                "{Rect=" + bounds +
                ", Point=" + screenPoint +
                '}';
    }

    public int getFlags() {
        return flags;
    }

    public void updateFlags(double windowMinPrice, FavoritesService favoritesService) {
        double clusterMinPrice = getMinPrice();
        List<GasStation> stations = getStations();
        int result = 0x00000000;
        // The selected flag needs an exact match with the overall minimum, so a cluster holding
        // the cheapest station is marked.
        if (!Double.isNaN(clusterMinPrice) && clusterMinPrice == windowMinPrice) {
            result |= selectedFlag;
        }
        if (!Double.isNaN(clusterMinPrice)) {
            // The price is kept in thousandths; 1.459 becomes 1459, and 2.002 (a double slightly
            // below it) 2002. Values over 65535 are cut by the mask.
            int price = (int) (clusterMinPrice * 1000.0 + 1e-6);
            result |= price & priceMask;
        }
        // The count takes bits 16 to 23; a count of 256 or more loses its upper bits, so 256 is
        // stored as 0. For example, one favourite station at 1.459 that is not shifted gives
        // 0x40000000 | 0x01000000 | 0x00010000 | 0x05B3 = 0x410105B3.
        result |= (getCount() << 16) & countMask;
        // The single, dirty, favourite and clock bits are set only for one-station markers.
        if (stations.size() == 1) {
            GasStation station = stations.get(0);
            result |= singleFlag;
            if (isDirty()) {
                result |= dirtyFlag;
            }
            if (favoritesService.isFavorite(station)) {
                result |= favoriteFlag;
            }
            if (station.getClosesIn() > 0 && station.getClosesIn() < 60) {
                result |= clockFlag;
            }
        }
        flags = result;
    }

    /**
     * The other cluster's stations are appended after this one's, and the position and rectangle
     * are rebuilt around all of them.
     */
    public void merge(MapCluster mapCluster) {
        stations.addAll(mapCluster.stations);
        recompute();
    }
}
