// Stand-in for Google Maps' CameraUpdate (Play Services maps, not on Maven Central): an
// immutable camera move (a position, a new target, or bounds with padding) that the map resolves
// against its current Projection when it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate
{
	private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

	private final CameraPosition position;
	private final LatLng target;
	private final LatLngBounds bounds;
	private final int padding;

	/** Exactly one of position, target and bounds is set; padding (px) goes with bounds. */
	public CameraUpdate( CameraPosition position, LatLng target, LatLngBounds bounds, int padding )
	{
		this.position = position;
		this.target = target;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The camera after this update. A new target keeps the zoom; bounds are centred on their
	 * Mercator centre at the largest zoom that fits them into the padded area less the padding on
	 * each side, within [2, 21].
	 */
	public CameraPosition resolve( CameraPosition current, Projection map )
	{
		if ( position != null )
			return position;
		if ( bounds == null )
			return new CameraPosition( target, current.zoom );
		double west = Projection.unitX( bounds.southwest.longitude );
		double east = Projection.unitX( bounds.northeast.longitude );
		if ( east < west )
			east += 1;
		double north = Projection.unitY( bounds.northeast.latitude );
		double south = Projection.unitY( bounds.southwest.latitude );
		double zoom = MAX_ZOOM;
		double base = 256 * map.density;
		double width = Math.max( 1, map.areaWidth - 2 * padding );
		double height = Math.max( 1, map.areaHeight - 2 * padding );
		if ( east > west )
			zoom = Math.min( zoom, Math.log( width / ( ( east - west ) * base ) ) / Math.log( 2 ) );
		if ( south > north )
			zoom = Math.min( zoom, Math.log( height / ( ( south - north ) * base ) ) / Math.log( 2 ) );
		zoom = Math.max( MIN_ZOOM, Math.min( MAX_ZOOM, zoom ) );
		return new CameraPosition( Projection.fromUnit( ( west + east ) / 2, ( north + south ) / 2 ), (float) zoom );
	}

	@Override
	public String toString()
	{
		return position != null ? "CameraUpdate{" + position + "}"
				: bounds != null ? "CameraUpdate{" + bounds + ", padding=" + padding + "}" : "CameraUpdate{target=" + target + "}";
	}
}
