package unnamed;

/**
 * Posted by ConnectivityMonitor whenever the connected state changes.
 */
public class ConnectivityChangeEvent
{
}
