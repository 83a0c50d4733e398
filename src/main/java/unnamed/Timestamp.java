package unnamed;

import java.time.Instant;
import java.time.ZoneId;

/**
 * An instant as epoch milliseconds (the chart's x unit).
 */
public final class Timestamp
{
	final long millis;

	public Timestamp( long millis )
	{
		this.millis = millis;
	}

	public Calendars toCalendars()
	{
		// Uses the device's default zone, so the result follows its time-zone setting.
		return new Calendars( Instant.ofEpochMilli( millis ).atZone( ZoneId.systemDefault() ) );
	}

	/**
	 * Epoch milliseconds as a chart x value.
	 */
	public float asFloat()
	{
		// A float holds 24 significant bits, so epoch ms near 1.7e12 round to steps of 131,072 ms,
		// about 2 minutes.
		return millis;
	}

	/**
	 * The same local time the given number of days later.
	 */
	public Timestamp plus( int days )
	{
		return toCalendars().plusDays( days ).toTimestamp();
	}
}
