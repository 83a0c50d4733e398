// Stand-in for Play Services' LocationRequest (not on Maven Central): a value holder; the fused
// stand-in uses only the interval.
package com.google.android.gms.location;

public final class LocationRequest
{
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
	/**
	 * Both start at 0 here, while Play Services starts them at one hour and ten minutes.
	 */
	private long interval, fastestInterval;

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	public LocationRequest setPriority( int priority )
	{
		this.priority = priority;
		return this;
	}

	/** In ms. */
	public LocationRequest setInterval( long interval )
	{
		this.interval = interval;
		return this;
	}

	/** In ms. */
	public LocationRequest setFastestInterval( long fastestInterval )
	{
		this.fastestInterval = fastestInterval;
		return this;
	}

	public long getInterval()
	{
		return interval;
	}

	@Override
	public String toString()
	{
		return "LocationRequest{priority=" + priority + ", interval=" + interval + ", fastestInterval=" + fastestInterval + "}";
	}
}
