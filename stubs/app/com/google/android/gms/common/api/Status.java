// Stand-in for Play Services' Status (not on Maven Central): a status code; a location settings
// resolution opens the platform's location settings.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

import com.google.android.gms.location.LocationSettingsStatusCodes;

public final class Status
{
	private final int statusCode;

	public Status( int statusCode )
	{
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public void startResolutionForResult( Activity activity, int requestCode ) throws IntentSender.SendIntentException
	{
		if ( statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED )
			activity.startActivityForResult( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ), requestCode );
	}

	@Override
	public String toString()
	{
		return "Status{statusCode=" + statusCode + "}";
	}
}
