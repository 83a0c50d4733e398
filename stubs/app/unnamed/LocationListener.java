// Stand-in for Google Maps' LocationSource (Play Services maps, not on Maven Central): the source
// of the map's my-location. Not the fused-location listener of the same name.
package unnamed;

import android.location.Location;

public interface LocationListener
{
	/** The map starts using this source and takes its locations through the callback. */
	void onFound( Callback callback );

	/** The map stops using this source. */
	void onLost();

	interface Callback
	{
		/** The new my-location; null is allowed. */
		void onLocation( Location location );
	}
}
