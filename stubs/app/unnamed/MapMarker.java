// Stand-in for Google Maps' Marker (Play Services maps, not on Maven Central): a marker on a
// GoogleMapWrapper holding its position, icon, anchor and visibility. Equality is identity.
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapMarker
{
	private final GoogleMapWrapper map;
	/**
	 * Position is fixed here; the Maps Marker also has setPosition.
	 */
	private final LatLng position;
	private final MarkerIcon icon;
	private volatile float anchorU, anchorV;
	private volatile boolean visible = true;

	MapMarker( GoogleMapWrapper map, MarkerOptions options )
	{
		this.map = map;
		position = options.getPosition();
		icon = options.getIcon();
		anchorU = options.getAnchorU();
		anchorV = options.getAnchorV();
	}

	public LatLng getPosition()
	{
		return position;
	}

	public void setAnchor( float u, float v )
	{
		anchorU = u;
		anchorV = v;
		map.invalidate();
	}

	public void setVisible( boolean visible )
	{
		this.visible = visible;
		map.invalidate();
	}

	/** Takes the marker off the map. */
	public void remove()
	{
		map.remove( this );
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

	public boolean isVisible()
	{
		return visible;
	}
}
