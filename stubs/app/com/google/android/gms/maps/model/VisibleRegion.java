// Stand-in for Google Maps' VisibleRegion (Play Services maps, not on Maven Central): the
// rectangle the map shows inside its padding (no tilt or bearing).
package com.google.android.gms.maps.model;

public final class VisibleRegion
{
	public final LatLngBounds latLngBounds;

	public VisibleRegion( LatLngBounds bounds )
	{
		latLngBounds = bounds;
	}
}
