// Stand-in for Google Maps' StreetViewPanorama (Play Services maps, not on Maven Central): it
// renders nothing and only records the position it was given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama
{
	private LatLng position;

	public void setPosition( LatLng position )
	{
		this.position = position;
	}

	/** The last position set, or null. */
	public LatLng getPosition()
	{
		return position;
	}
}
