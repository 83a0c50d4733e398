// Stand-in for Google Maps' Circle (Play Services maps, not on Maven Central): a circle on a
// GoogleMapWrapper holding its center, radius (metres) and colours.
package unnamed;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public class MapCircle
{
	private final GoogleMapWrapper map;
	private final int strokeColor, fillColor;
	private final float strokeWidth;
	private volatile LatLng center;
	private volatile double radius;

	MapCircle( GoogleMapWrapper map, CircleOptions options )
	{
		this.map = map;
		center = options.getCenter();
		radius = options.getRadius();
		strokeColor = options.getStrokeColor();
		strokeWidth = options.getStrokeWidth();
		fillColor = options.getFillColor();
	}

	public void setRadius( double radius )
	{
		this.radius = radius;
		map.invalidate();
	}

	public void setCenter( LatLng center )
	{
		this.center = center;
		map.invalidate();
	}

	/** Takes the circle off the map. */
	public void remove()
	{
		map.remove( this );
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
