/*
 * Immutable pair of start and end locations from one history row, plus that row's database id,
 * which is used when deleting it.
 */
package unnamed;

import com.jallebex.richtigtanken.search.locations.ILocation;

class RouteHistoryItem {
    private final ILocation startLocation;
    private final ILocation endLocation;
    private final int id;

    public RouteHistoryItem(ILocation startLocation, ILocation endLocation, int id) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.id = id;
    }

    public ILocation getStartLocation() {
        return startLocation;
    }

    public ILocation getEndLocation() {
        return endLocation;
    }

    public int getId() {
        return id;
    }
}
