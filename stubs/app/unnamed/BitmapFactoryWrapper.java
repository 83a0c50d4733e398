// Stand-in for Google Maps' BitmapDescriptorFactory (Play Services maps, not on Maven Central).
package unnamed;

import android.graphics.Bitmap;

public final class BitmapFactoryWrapper
{
	private BitmapFactoryWrapper()
	{
	}

	public static MarkerIcon fromBitmap( Bitmap bitmap )
	{
		return new MarkerIcon( bitmap );
	}
}
