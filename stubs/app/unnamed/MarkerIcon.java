// Stand-in for Google Maps' BitmapDescriptor (Play Services maps, not on Maven Central): a marker
// icon wrapping its bitmap.
package unnamed;

import android.graphics.Bitmap;

public class MarkerIcon
{
	private final Bitmap bitmap;

	MarkerIcon( Bitmap bitmap )
	{
		this.bitmap = bitmap;
	}

	/**
	 * BitmapDescriptor has no public bitmap getter.
	 */
	public Bitmap getBitmap()
	{
		return bitmap;
	}
}
