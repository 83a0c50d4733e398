package unnamed;

import java.time.temporal.ChronoUnit;

/**
 * The calendar distance between two local date-times.
 */
public final class DurationCalc
{
	private final int days;

	private DurationCalc( int days )
	{
		this.days = days;
	}

	public static DurationCalc between( Calendars start, Calendars end )
	{
		// Only whole days count, so 23 hours gives 0. The result is negative when end precedes
		// start.
		return new DurationCalc( (int) ChronoUnit.DAYS.between( start.value, end.value ) );
	}

	/**
	 * Whole days between the two.
	 */
	public int getDays()
	{
		return days;
	}
}
