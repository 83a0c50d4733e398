package unnamed;

/**
 * Posted when the app comes to the foreground, so the active search reloads.
 */
public class LocationRequested
{
}
