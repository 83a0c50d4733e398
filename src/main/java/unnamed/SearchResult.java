package unnamed;

/**
 * One row of the place search: a stored search (icon ic_search_result_history, which can be
 * deleted) or a fresh suggestion.
 */
public class SearchResult
{
	/**
	 * Key of the history table and of the de-duplication of suggestions.
	 */
	public final String placeId;
	public final String description;
	public final int iconRes;

	public SearchResult( String placeId, String description, int iconRes )
	{
		this.placeId = placeId;
		this.description = description;
		this.iconRes = iconRes;
	}
}
