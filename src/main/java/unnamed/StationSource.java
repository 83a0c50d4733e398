/*
 * Read access to a station list, implemented by StationService and FavoritesService and handed to
 * StationViews by both.
 */
package unnamed;

public interface StationSource {
    GasStation[] getStations();
}
