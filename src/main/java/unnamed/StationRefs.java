/*
 * Holds the ids of one or several stations, an index into them and an optional view. The noView
 * flag is static and so shared by every instance.
 */
package unnamed;

import android.view.View;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;

/**
 * Link to station id and the list position and view.
 */
public class StationRefs {
    private final View view;
    private final String[] stationIds;
    private final int index;
    /**
     * Written by the three-argument constructor and by setNoView; the last write holds for all
     * instances.
     */
    private static boolean noView;

    public StationRefs(GasStation station) {
        this.stationIds = new String[] { station.getOuid() };
        this.index = 0;
        this.view = null;
    }

    public StationRefs(GasStation[] stations, int index, View view) {
        // Ids are copied out of the transformed list in array order, so index refers to the
        // station at stations[index].
        this.stationIds = Lists.transform(Arrays.asList(stations), new Function<GasStation, String>() {
            @Override
            public String apply(GasStation station) {
                return station.getOuid();
            }
        }).toArray(new String[stations.length]);
        this.index = index;

        noView = view == null;

        this.view = view;
    }

    public static void setNoView(boolean noView) {
        StationRefs.noView = noView;
    }

    public static boolean getNoView() {
        return noView;
    }

    public View getView() {
        return view;
    }

    public String[] getStationIds() {
        return stationIds;
    }

    public int getIndex() {
        return index;
    }
}
