// Stand-in for Google Maps' MarkerOptions (Play Services maps, not on Maven Central): a mutable
// holder of position, icon and anchor; GoogleMapWrapper.addMarker copies the values.
package com.google.android.gms.maps.model;

import unnamed.MarkerIcon;

public final class MarkerOptions
{
	private LatLng position;
	private MarkerIcon icon;
	private float anchorU = 0.5f, anchorV = 1;

	public MarkerOptions position( LatLng position )
	{
		this.position = position;
		return this;
	}

	public MarkerOptions icon( MarkerIcon icon )
	{
		this.icon = icon;
		return this;
	}

	/** Anchor, as fractions of the icon's width and height. */
	public MarkerOptions anchor( float u, float v )
	{
		anchorU = u;
		anchorV = v;
		return this;
	}

	public LatLng getPosition()
	{
		return position;
	}

	public MarkerIcon getIcon()
	{
		return icon;
	}

	public float getAnchorU()
	{
		return anchorU;
	}

	public float getAnchorV()
	{
		return anchorV;
	}
}
