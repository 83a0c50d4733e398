// Stand-in for Google Maps' PolylineOptions (Play Services maps, not on Maven Central): the
// points, colour and width for GoogleMapWrapper.addPolyline.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions
{
	private final List<LatLng> points = new ArrayList<>();
	private int color = Color.BLACK;
	private float width = 10;

	/** Line colour (ARGB). */
	public PolylineOptions color( int color )
	{
		this.color = color;
		return this;
	}

	/** Line width in px. */
	public PolylineOptions width( float width )
	{
		this.width = width;
		return this;
	}

	/** Appends the points. */
	public PolylineOptions add( LatLng... points )
	{
		Collections.addAll( this.points, points );
		return this;
	}

	/** Appends the points. */
	public PolylineOptions addAll( Iterable<LatLng> points )
	{
		for ( LatLng point : points )
			this.points.add( point );
		return this;
	}

	public List<LatLng> getPoints()
	{
		return points;
	}

	public int getColor()
	{
		return color;
	}

	public float getWidth()
	{
		return width;
	}
}
