// Stand-in for Play Services' LocationSettingsResult (not on Maven Central).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult
{
	private final Status status;

	public LocationSettingsResult( Status status )
	{
		this.status = status;
	}

	public Status getStatus()
	{
		return status;
	}
}
