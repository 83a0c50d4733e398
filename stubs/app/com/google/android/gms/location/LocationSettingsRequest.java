// Stand-in for Play Services' LocationSettingsRequest (not on Maven Central): the settings check
// of the stand-in only asks whether location is enabled, whatever the requests.
package com.google.android.gms.location;

public final class LocationSettingsRequest
{
	public static final class Builder
	{
		public Builder addLocationRequest( LocationRequest request )
		{
			return this;
		}

		public LocationSettingsRequest build()
		{
			return new LocationSettingsRequest();
		}
	}
}
