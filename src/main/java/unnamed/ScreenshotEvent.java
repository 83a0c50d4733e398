package unnamed;

/**
 * Asks the map to take a snapshot for feedback.
 */
public class ScreenshotEvent
{
}
