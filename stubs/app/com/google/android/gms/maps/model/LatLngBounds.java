// Stand-in for Google Maps' LatLngBounds (Play Services maps, not on Maven Central): a
// latitude/longitude rectangle between its south-west and north-east corners. A rectangle whose
// west edge lies east of its east edge crosses the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * No check here; Maps throws IllegalArgumentException when the north-east latitude is below
	 * the south-west one.
	 */
	public LatLngBounds( LatLng southwest, LatLng northeast )
	{
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	/**
	 * Inclusive on every edge.
	 */
	public boolean contains( LatLng point )
	{
		return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude && containsLongitude( southwest.longitude, northeast.longitude, point.longitude );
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
		double east = northeast.longitude < southwest.longitude ? northeast.longitude + 360 : northeast.longitude;
		return new LatLng( ( southwest.latitude + northeast.latitude ) / 2, ( southwest.longitude + east ) / 2 );
	}

	@Override
	public boolean equals( Object o )
	{
		return o instanceof LatLngBounds && southwest.equals( ( (LatLngBounds) o ).southwest ) && northeast.equals( ( (LatLngBounds) o ).northeast );
	}

	@Override
	public int hashCode()
	{
		return 31 * southwest.hashCode() + northeast.hashCode();
	}

	@Override
	public String toString()
	{
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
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
