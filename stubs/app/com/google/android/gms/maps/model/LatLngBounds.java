// Stand-in for Google Maps' LatLngBounds (Play Services maps, not on Maven Central): a
// latitude/longitude rectangle; `a` is the south-west corner, `b` the north-east corner. A
// rectangle whose west edge lies east of its east edge crosses the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
	/** South-west corner. */
	public final LatLng a;
	/** North-east corner. */
	public final LatLng b;

	public LatLngBounds( LatLng southwest, LatLng northeast )
	{
		a = southwest;
		b = northeast;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	/**
	 * Contains: inclusive on every edge.
	 */
	public boolean a( LatLng point )
	{
		return point.latitude >= a.latitude && point.latitude <= b.latitude && containsLongitude( a.longitude, b.longitude, point.longitude );
	}

	static boolean containsLongitude( double west, double east, double lng )
	{
		return west <= east ? lng >= west && lng <= east : lng >= west || lng <= east;
	}

	/**
	 * Midpoint of the latitudes and of the longitude span from the west to the east edge.
	 */
	public LatLng getCenter()
	{
		double east = b.longitude < a.longitude ? b.longitude + 360 : b.longitude;
		return new LatLng( ( a.latitude + b.latitude ) / 2, ( a.longitude + east ) / 2 );
	}

	@Override
	public boolean equals( Object o )
	{
		return o instanceof LatLngBounds && a.equals( ( (LatLngBounds) o ).a ) && b.equals( ( (LatLngBounds) o ).b );
	}

	@Override
	public int hashCode()
	{
		return 31 * a.hashCode() + b.hashCode();
	}

	@Override
	public String toString()
	{
		return "LatLngBounds{southwest=" + a + ", northeast=" + b + "}";
	}

	/**
	 * Grows the smallest rectangle around the included points; in longitude it grows on the side
	 * that adds the shorter arc.
	 */
	public static final class Builder
	{
		private double south = Double.NaN, north = Double.NaN, west = Double.NaN, east = Double.NaN;

		public Builder include( LatLng point )
		{
			if ( Double.isNaN( south ) )
			{
				south = north = point.latitude;
				west = east = point.longitude;
				return this;
			}
			south = Math.min( south, point.latitude );
			north = Math.max( north, point.latitude );
			double lng = point.longitude;
			if ( !containsLongitude( west, east, lng ) )
			{
				if ( ( west - lng + 360 ) % 360 < ( lng - east + 360 ) % 360 )
					west = lng;
				else
					east = lng;
			}
			return this;
		}

		/**
		 * @throws IllegalStateException when no point was included
		 */
		public LatLngBounds build()
		{
			if ( Double.isNaN( south ) )
				throw new IllegalStateException( "no included points" );
			return new LatLngBounds( new LatLng( south, west ), new LatLng( north, east ) );
		}
	}
}
