/*
 * Immutable event that pairs a location with a Context; both are set once and read through
 * getters.
 */
package unnamed;

import android.content.Context;

import com.jallebex.richtigtanken.search.locations.ILocation;

public class LocationSearchEvent {
    private final Context context;
    private final ILocation location;

    public LocationSearchEvent(ILocation location, Context context) {
        this.location = location;
        this.context = context;
    }

    public ILocation getLocation() {
        return location;
    }

    public Context getContext() {
        return context;
    }
}
