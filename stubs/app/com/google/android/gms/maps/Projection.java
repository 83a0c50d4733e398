// Stand-in for Google Maps' Projection (Play Services maps, not on Maven Central): an immutable
// Web-Mercator snapshot of the camera, view size, map padding and density. The world is
// 256 * density * 2^zoom px wide; the camera target sits at the centre of the padded area.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection
{
	private static final double MAX_LATITUDE = 85.0511;

	final float density;
	final double worldSize, areaWidth, areaHeight;
	private final double targetX, targetY, centerX, centerY, left, top;

	/**
	 * @param padding left, top, right and bottom map padding in px
	 */
	public Projection( CameraPosition camera, int width, int height, int[] padding, float density )
	{
		this.density = density;
		worldSize = 256 * density * Math.pow( 2, camera.zoom );
		areaWidth = Math.max( 0, width - padding[0] - padding[2] );
		areaHeight = Math.max( 0, height - padding[1] - padding[3] );
		left = padding[0];
		top = padding[1];
		centerX = left + areaWidth / 2;
		centerY = top + areaHeight / 2;
		targetX = unitX( camera.target.longitude );
		targetY = unitY( camera.target.latitude );
	}

	/** Longitude as a fraction of the world's width from the 180th meridian eastwards. */
	static double unitX( double longitude )
	{
		return ( longitude + 180 ) / 360;
	}

	/** Latitude as a fraction of the world's height from the top (north). */
	static double unitY( double latitude )
	{
		double sin = Math.sin( Math.toRadians( Math.max( -MAX_LATITUDE, Math.min( MAX_LATITUDE, latitude ) ) ) );
		return 0.5 - Math.log( ( 1 + sin ) / ( 1 - sin ) ) / ( 4 * Math.PI );
	}

	static LatLng fromUnit( double x, double y )
	{
		y = Math.max( 0, Math.min( 1, y ) );
		return new LatLng( Math.toDegrees( Math.atan( Math.sinh( Math.PI * ( 1 - 2 * y ) ) ) ), x * 360 - 180 );
	}

	public Point toScreenLocation( LatLng point )
	{
		double dx = unitX( point.longitude ) - targetX;
		// The nearer copy of the world is the one shown.
		dx -= Math.floor( dx + 0.5 );
		double dy = unitY( point.latitude ) - targetY;
		return new Point( (int) Math.round( centerX + dx * worldSize ), (int) Math.round( centerY + dy * worldSize ) );
	}

	private LatLng fromScreen( double x, double y )
	{
		return fromUnit( targetX + ( x - centerX ) / worldSize, targetY + ( y - centerY ) / worldSize );
	}

	/**
	 * The padded area's corners, mapped back to latitude and longitude; an area wider than the
	 * world covers every longitude.
	 */
	public VisibleRegion getVisibleRegion()
	{
		LatLng sw = fromScreen( left, top + areaHeight );
		LatLng ne = fromScreen( left + areaWidth, top );
		if ( areaWidth >= worldSize )
		{
			sw = new LatLng( sw.latitude, -180 );
			ne = new LatLng( ne.latitude, Math.nextDown( 180.0 ) );
		}
		return new VisibleRegion( new LatLngBounds( sw, ne ) );
	}
}
