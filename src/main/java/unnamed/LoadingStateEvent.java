package unnamed;

/**
 * Posted by StationService when its loading state changes; read StationService.isLoading().
 */
public class LoadingStateEvent
{
}
