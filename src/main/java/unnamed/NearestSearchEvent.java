package unnamed;

/**
 * Asks the map to pick a location for a nearest search.
 */
public class NearestSearchEvent
{
}
