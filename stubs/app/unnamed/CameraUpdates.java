// Stand-in for Google Maps' CameraUpdateFactory (Play Services maps, not on Maven Central).
package unnamed;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdates
{
	private CameraUpdates()
	{
	}

	public static CameraUpdate newCameraPosition( CameraPosition position )
	{
		return new CameraUpdate( position, null, null, 0 );
	}

	/** Keeps the zoom. */
	public static CameraUpdate newLatLng( LatLng target )
	{
		return new CameraUpdate( null, target, null, 0 );
	}

	/** Fits the bounds into the map, leaving padding px free on each side. */
	public static CameraUpdate newLatLngBounds( LatLngBounds bounds, int padding )
	{
		return new CameraUpdate( null, null, bounds, padding );
	}
}
