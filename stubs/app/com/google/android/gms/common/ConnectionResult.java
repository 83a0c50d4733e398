// Stand-in for Play Services' ConnectionResult (not on Maven Central): an error code with an
// optional resolution. The GoogleApiClient stand-in never fails, so only tests make these.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult
{
	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult( int errorCode, PendingIntent resolution )
	{
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean hasResolution()
	{
		return resolution != null;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void startResolutionForResult( Activity activity, int requestCode ) throws IntentSender.SendIntentException
	{
		if ( resolution != null )
			activity.startIntentSenderForResult( resolution.getIntentSender(), requestCode, null, 0, 0, 0 );
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
	}
}
