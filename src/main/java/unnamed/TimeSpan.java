package unnamed;

/**
 * The time between two instants.
 */
public final class TimeSpan
{
	/**
	 * A float, so the division below keeps fractions: 90 minutes is 5,400,000 ms, which gives 1.5.
	 */
	private static final float MILLIS_PER_HOUR = 60 * 60 * 1000;

	private final long millis;

	private TimeSpan( long millis )
	{
		this.millis = millis;
	}

	public static TimeSpan between( Timestamp start, Timestamp end )
	{
		// Negative when end lies before start.
		return new TimeSpan( end.millis - start.millis );
	}

	/**
	 * The length in hours (fractional).
	 */
	public float getDuration()
	{
		return millis / MILLIS_PER_HOUR;
	}
}
