package unnamed;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * A pattern formatter and parser (see DateFormats.create); zone-less text is local time.
 */
public final class DateFormatter
{
	final DateTimeFormatter formatter;

	DateFormatter( DateTimeFormatter formatter )
	{
		this.formatter = formatter;
	}

	public TimeOfDay parseTime( String text )
	{
		// Throws DateTimeParseException when the text does not match the pattern.
		return new TimeOfDay( LocalTime.parse( text, formatter ) );
	}

	public Calendars parseDateTime( String text )
	{
		// The zone is read at each call, so a change of device zone applies to later parses.
		return new Calendars( LocalDateTime.parse( text, formatter ).atZone( ZoneId.systemDefault() ) );
	}
}
