// Stand-in for support-v4's DrawableCompat: on API 21+ drawables tint themselves.
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class DrawableTint
{
	private DrawableTint()
	{
	}

	/** Returns the drawable itself; callers mutate() it before tinting. */
	public static Drawable wrap( Drawable drawable )
	{
		return drawable;
	}

	public static void setTint( Drawable drawable, int color )
	{
		drawable.setTint( color );
	}

	/** A null list clears the tint. */
	public static void setTintList( Drawable drawable, ColorStateList tint )
	{
		drawable.setTintList( tint );
	}
}
