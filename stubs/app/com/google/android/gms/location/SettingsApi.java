// Stand-in for Play Services' SettingsApi (not on Maven Central): location settings are
// satisfied when the platform's location is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi
{
	/** SUCCESS while LocationManager.isLocationEnabled(), otherwise RESOLUTION_REQUIRED. */
	public PendingResult<LocationSettingsResult> checkLocationSettings( GoogleApiClient client, LocationSettingsRequest request )
	{
		LocationManager manager = (LocationManager) client.getContext().getSystemService( Context.LOCATION_SERVICE );
		int code = manager.isLocationEnabled() ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
		return new PendingResult<>( new LocationSettingsResult( new Status( code ) ) );
	}
}
