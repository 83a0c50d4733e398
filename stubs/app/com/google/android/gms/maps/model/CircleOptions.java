// Stand-in for Google Maps' CircleOptions (Play Services maps, not on Maven Central): the values
// for GoogleMapWrapper.addCircle; a setter called twice keeps the last value.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class CircleOptions
{
	private LatLng center;
	private double radius;
	private int strokeColor = Color.BLACK;
	private float strokeWidth = 10;
	private int fillColor;

	public CircleOptions center( LatLng center )
	{
		this.center = center;
		return this;
	}

	/** Radius in metres. */
	public CircleOptions radius( double radius )
	{
		this.radius = radius;
		return this;
	}

	/** Stroke colour (ARGB). */
	public CircleOptions strokeColor( int strokeColor )
	{
		this.strokeColor = strokeColor;
		return this;
	}

	/** Stroke width in px. */
	public CircleOptions strokeWidth( float strokeWidth )
	{
		this.strokeWidth = strokeWidth;
		return this;
	}

	/** Fill colour (ARGB). */
	public CircleOptions fillColor( int fillColor )
	{
		this.fillColor = fillColor;
		return this;
	}

	public LatLng getCenter()
	{
		return center;
	}

	public double getRadius()
	{
		return radius;
	}

	public int getStrokeColor()
	{
		return strokeColor;
	}

	public float getStrokeWidth()
	{
		return strokeWidth;
	}

	public int getFillColor()
	{
		return fillColor;
	}
}
