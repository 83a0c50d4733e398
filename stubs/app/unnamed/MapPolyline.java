// Stand-in for Google Maps' Polyline (Play Services maps, not on Maven Central): a line on a
// GoogleMapWrapper holding its points, colour and width.
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MapPolyline
{
	private final GoogleMapWrapper map;
	/**
	 * Colour and width are fixed; Polyline also has setColor and setWidth.
	 */
	private final int color;
	private final float width;
	private volatile List<LatLng> points;

	MapPolyline( GoogleMapWrapper map, PolylineOptions options )
	{
		this.map = map;
		points = new ArrayList<>( options.getPoints() );
		color = options.getColor();
		width = options.getWidth();
	}

	/** Replaces the points with a copy of the given ones. */
	public void setPoints( List<LatLng> points )
	{
		this.points = new ArrayList<>( points );
		map.invalidate();
	}

	/** Takes the line off the map. */
	public void remove()
	{
		map.remove( this );
	}

	public List<LatLng> getPoints()
	{
		return new ArrayList<>( points );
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
