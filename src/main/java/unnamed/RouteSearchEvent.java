package unnamed;

/**
 * Asks the map to plan a route for a route search.
 */
public class RouteSearchEvent
{
}
