package unnamed;

/**
 * Asks FavoritesService to fetch the favorites again.
 */
public class FavoritesRefreshRequest
{
}
