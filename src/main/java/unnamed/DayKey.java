package unnamed;

import java.time.LocalDate;

/**
 * The day key of the price-alert pause ("disable for one day"): the stored key is the day on
 * which alerts stay off, and today() gives the current day.
 */
public final class DayKey
{
	private final LocalDate day;

	private DayKey( LocalDate day )
	{
		this.day = day;
	}

	/**
	 * Reads a key written by getKey() ("2025-01-31").
	 */
	public static DayKey fromKey( String key )
	{
		// Expects ISO form; other text throws DateTimeParseException.
		return new DayKey( LocalDate.parse( key ) );
	}

	/**
	 * Today.
	 */
	public static DayKey today()
	{
		// Uses the default zone, so the day turns at local midnight.
		return new DayKey( LocalDate.now() );
	}

	/**
	 * The key to store for this day.
	 */
	public String getKey()
	{
		// ISO yyyy-MM-dd form, which fromKey reads back to an equal key.
		return day.toString();
	}

	@Override
	public boolean equals( Object o )
	{
		return o instanceof DayKey && day.equals( ( (DayKey) o ).day );
	}

	@Override
	public int hashCode()
	{
		return day.hashCode();
	}

	@Override
	public String toString()
	{
		return getKey();
	}
}
