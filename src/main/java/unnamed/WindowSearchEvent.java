package unnamed;

/**
 * Asks the map to search the visible region.
 */
public class WindowSearchEvent
{
}
