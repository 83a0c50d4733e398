package unnamed;

/**
 * Asks the map to move to the device location.
 */
public class ManualLocationEvent
{
}
