// Stand-in for Google Maps' LocationSource (Play Services maps, not on Maven Central): the source
// of the map's my-location.
package unnamed;

import android.location.Location;

public interface LocationSource
{
	/** The map starts using this source and takes its locations through the listener. */
	void activate( OnLocationChangedListener listener );

	/** The map stops using this source. */
	void deactivate();

	interface OnLocationChangedListener
	{
		/** The new my-location; null is allowed. */
		void onLocationChanged( Location location );
	}
}
