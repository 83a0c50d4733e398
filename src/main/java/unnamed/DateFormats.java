package unnamed;

import java.time.format.DateTimeFormatter;

/**
 * Creates date/time formatters from patterns.
 */
public final class DateFormats
{
	private DateFormats()
	{
	}

	/**
	 * A formatter and parser for the given java.time pattern (e.g. "HH:mm:ss").
	 */
	public static DateFormatter create( String pattern )
	{
		// ofPattern throws IllegalArgumentException for a malformed pattern.
		return new DateFormatter( DateTimeFormatter.ofPattern( pattern ) );
	}
}
