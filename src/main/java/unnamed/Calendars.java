package unnamed;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.WeekFields;
import java.util.Locale;

/**
 * An immutable date and time in the device's time zone; a thin wrapper over ZonedDateTime.
 */
public final class Calendars
{
	/**
	 * Month and weekday names are always German, whatever the device locale.
	 */
	private static final DateTimeFormatter MONTH_LABEL = DateTimeFormatter.ofPattern( "MMM", Locale.GERMAN );
	private static final DateTimeFormatter DAY_LABEL = DateTimeFormatter.ofPattern( "EE d.", Locale.GERMAN );

	final ZonedDateTime value;

	Calendars( ZonedDateTime value )
	{
		this.value = value;
	}

	public static Calendars now()
	{
		// The default zone is read on each call, so a zone change only affects values made
		// afterwards.
		return new Calendars( ZonedDateTime.now( ZoneId.systemDefault() ) );
	}

	/**
	 * Reads a zone-less ISO date and time such as "2025-01-31T08:15:00" as local time.
	 */
	public static Calendars parse( String text )
	{
		// Throws DateTimeParseException for text with an offset or zone. A time in a
		// daylight-saving gap moves forward by the length of the gap; in an overlap the earlier
		// offset wins.
		return new Calendars( LocalDateTime.parse( text ).atZone( ZoneId.systemDefault() ) );
	}

	public Instant toInstant()
	{
		return value.toInstant();
	}

	public Timestamp toTimestamp()
	{
		return new Timestamp( value.toInstant().toEpochMilli() );
	}

	/**
	 * The same instant in the device's time zone, for showing its time of day.
	 */
	public Calendars toDisplayTimestamp()
	{
		// This also moves a value made before a change of the device zone into the current zone.
		return new Calendars( value.withZoneSameInstant( ZoneId.systemDefault() ) );
	}

	public Calendars plusMonths( int months )
	{
		// The day is clamped to the month's length, so 31 January plus one month gives 28 or 29
		// February.
		return new Calendars( value.plusMonths( months ) );
	}

	public Calendars minusMonths( int months )
	{
		return new Calendars( value.minusMonths( months ) );
	}

	public Calendars plusDays( long days )
	{
		// Days keep the local time of day, so across a daylight-saving change a day lasts 23 or 25
		// hours.
		return new Calendars( value.plusDays( days ) );
	}

	public Calendars minusDays( long days )
	{
		return new Calendars( value.minusDays( days ) );
	}

	public Calendars plusHours( int hours )
	{
		// Hours move the instant. Across the spring change, 01:30 plus one hour gives 03:30.
		return new Calendars( value.plusHours( hours ) );
	}

	public Calendars minusHours( int hours )
	{
		return new Calendars( value.minusHours( hours ) );
	}

	public Calendars plusMinutes( int minutes )
	{
		return new Calendars( value.plusMinutes( minutes ) );
	}

	public Calendars withHour( int hour )
	{
		return new Calendars( value.withHour( hour ) );
	}

	public Calendars withMinute( int minute )
	{
		return new Calendars( value.withMinute( minute ) );
	}

	public Calendars withSecond( int second )
	{
		return new Calendars( value.withSecond( second ) );
	}

	public int getHour()
	{
		return value.getHour();
	}

	public int getMinute()
	{
		return value.getMinute();
	}

	public int getDayOfMonth()
	{
		return value.getDayOfMonth();
	}

	/**
	 * 1 = Monday ... 7 = Sunday.
	 */
	public int getDayOfWeek()
	{
		return value.getDayOfWeek().getValue();
	}

	/**
	 * The locale's first day of the week, 1 = Monday ... 7 = Sunday.
	 */
	public int getFirstDayOfWeek()
	{
		// This uses the device locale, unlike the German labels. For example, the US locale gives
		// 7 (Sunday).
		return WeekFields.of( Locale.getDefault() ).getFirstDayOfWeek().getValue();
	}

	/**
	 * Midnight at the start of this day.
	 */
	public Calendars getDayStart()
	{
		// atStartOfDay picks the earliest valid time, which is later than 00:00 when midnight
		// falls in a daylight-saving gap.
		return new Calendars( value.toLocalDate().atStartOfDay( value.getZone() ) );
	}

	/**
	 * This day at the given time of day.
	 */
	public Calendars atTime( TimeOfDay time )
	{
		// A time of day inside a gap is moved forward by the length of the gap, as in parse.
		return new Calendars( ZonedDateTime.of( value.toLocalDate(), time.value, value.getZone() ) );
	}

	public LocalDate getDate()
	{
		return value.toLocalDate();
	}

	public TimeOfDay getTime()
	{
		return new TimeOfDay( value.toLocalTime() );
	}

	/**
	 * The month, labelled with its short name (e.g. "März").
	 */
	public DateField getMonthField()
	{
		// The period is a YearMonth, so every day of one month gives equal fields.
		return new DateField( YearMonth.from( value ), MONTH_LABEL.format( value ) );
	}

	/**
	 * The day, labelled with weekday and day of month (e.g. "Mo. 3.").
	 */
	public DateField getDayField()
	{
		return new DateField( value.toLocalDate(), DAY_LABEL.format( value ) );
	}

	public boolean isBefore( Calendars other )
	{
		return value.isBefore( other.value );
	}

	public boolean isAfter( Calendars other )
	{
		return value.isAfter( other.value );
	}

	public String format( String pattern )
	{
		// The pattern is compiled on each call, and names come from the default locale.
		return DateTimeFormatter.ofPattern( pattern ).format( value );
	}

	public String format( DateFormatter formatter )
	{
		return formatter.formatter.format( value );
	}

	@Override
	public boolean equals( Object o )
	{
		// Equal only for the same instant in the same zone; the same instant in two zones is
		// unequal.
		return o instanceof Calendars && value.equals( ( (Calendars) o ).value );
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

	/**
	 * A calendar period (a month, a day) with its axis label; equal when the period is the same.
	 */
	public static final class DateField
	{
		private final Object period;
		private final String label;

		DateField( Object period, String label )
		{
			this.period = period;
			this.label = label;
		}

		public String getLabel()
		{
			return label;
		}

		@Override
		public boolean equals( Object o )
		{
			// The label is ignored. A month field never equals a day field, because YearMonth and
			// LocalDate never compare equal.
			return o instanceof DateField && period.equals( ( (DateField) o ).period );
		}

		@Override
		public int hashCode()
		{
			return period.hashCode();
		}
	}
}
