/*
 * Wraps a LocalTime so callers can parse, compare, format and read hours and minutes without using
 * java.time themselves. Equality and hashing go to the wrapped value, so two instances built from
 * the same time are interchangeable as map keys.
 */
package unnamed;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * An immutable time of day without date; a thin wrapper over LocalTime.
 */
public final class TimeOfDay
{
	public static final TimeOfDay MIDNIGHT = new TimeOfDay( LocalTime.MIDNIGHT );

	final LocalTime value;

	TimeOfDay( LocalTime value )
	{
		this.value = value;
	}

	/**
	 * Reads "HH:mm" or "HH:mm:ss".
	 */
	public static TimeOfDay parse( String text )
	{
		// LocalTime.parse needs two-digit fields, so "7:30" throws DateTimeParseException while
		// "07:30" parses.
		return new TimeOfDay( LocalTime.parse( text ) );
	}

	public int getHour()
	{
		return value.getHour();
	}

	public int getMinute()
	{
		return value.getMinute();
	}

	public boolean isBefore( TimeOfDay other )
	{
		// Strict: equal times give false.
		return value.isBefore( other.value );
	}

	public String format( String pattern )
	{
		return DateTimeFormatter.ofPattern( pattern ).format( value );
	}

	@Override
	public boolean equals( Object o )
	{
		return o instanceof TimeOfDay && value.equals( ( (TimeOfDay) o ).value );
	}

	@Override
	public int hashCode()
	{
		return value.hashCode();
	}

	@Override
	public String toString()
	{
		return value.toString();
	}
}
