// Stand-in for support-v4's ContextCompat: colour resources resolved with the context's theme.
package unnamed;

import android.content.Context;

public final class ContextColors
{
	private ContextColors()
	{
	}

	public static int getColor( Context context, int colorRes )
	{
		return context.getColor( colorRes );
	}
}
