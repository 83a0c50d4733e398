package unnamed;

/**
 * Asks the active search to take more stations and reload.
 */
public class MoreStationsEvent
{
}
