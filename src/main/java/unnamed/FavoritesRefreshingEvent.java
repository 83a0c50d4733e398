package unnamed;

/**
 * Posted by FavoritesService when its loading state changes; read FavoritesService.isLoading().
 */
public class FavoritesRefreshingEvent
{
}
