// Stand-in for Google Maps' MapView (Play Services maps, not on Maven Central): a plain view that
// owns a GoogleMapWrapper and draws its overlays; its size feeds the map's projection. It has no
// lifecycle of its own.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapFragmentHolder extends FrameLayout
{
	private final GoogleMapWrapper map;

	/** The initial camera comes from the options, else 0, 0 at zoom 2. */
	public MapFragmentHolder( Context context, GoogleMapOptions options )
	{
		super( context );
		CameraPosition camera = options == null ? null : options.getCamera();
		map = new GoogleMapWrapper( this, camera != null ? camera : CameraPosition.fromLatLngZoom( new LatLng( 0, 0 ), 2 ) );
		// Plain land colour, so the map area shows.
		setBackgroundColor( 0xFFE8E4D8 );
		setWillNotDraw( false );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		map.draw( canvas );
	}

	public GoogleMapWrapper getMap()
	{
		return map;
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom )
	{
		super.onLayout( changed, left, top, right, bottom );
		map.onViewLaidOut();
	}

	/**
	 * Empty, like those below; MapView needs these lifecycle calls forwarded to work.
	 */
	public void onCreate( Bundle savedInstanceState )
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}
}
