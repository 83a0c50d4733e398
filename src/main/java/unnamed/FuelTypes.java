package unnamed;

import java.time.LocalDate;

/**
 * The day key of the price-alert pause ("disable for one day"): the stored key is the day on
 * which alerts stay off, and getDefault() is today.
 */
public final class FuelTypes
{
	private final LocalDate day;

	private FuelTypes( LocalDate day )
	{
		this.day = day;
	}

	/**
	 * Reads a key written by getKey() ("2025-01-31").
	 */
	public static FuelTypes fromKey( String key )
	{
		return new FuelTypes( LocalDate.parse( key ) );
	}

	/**
	 * Today.
	 */
	public static FuelTypes getDefault()
	{
		return new FuelTypes( LocalDate.now() );
	}

	/**
	 * The key to store for this day.
	 */
	public String getKey()
	{
		return day.toString();
	}

	@Override
	public boolean equals( Object o )
	{
		return o instanceof FuelTypes && day.equals( ( (FuelTypes) o ).day );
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
