package unnamed;

/**
 * Order of a station list; AppSettings stores it as a boolean (true = Price).
 */
public enum SortOrder
{
	/**
	 * Only Price is stored as true; any other value is stored as false.
	 */
	Price,
	Distance
}
