package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Letter tiles standing for a station's logo: the first letter of the vendor, or of the name
 * when the vendor is empty.
 */
public final class MapIcons
{
	public static Bitmap getIcon( Context context, GasStation station )
	{
		return of( context, station.getVendor(), station.getName() );
	}

	/**
	 * Each call returns a new bitmap that the caller owns.
	 */
	public static Bitmap of( Context context, String vendor, String name )
	{
		// Falls back to the name only when the vendor is null or empty. A new renderer is made on
		// every call.
		return new LetterTileRenderer( context ).createLetterTile( TextUtils.isEmpty( vendor ) ? name : vendor );
	}
}
