package unnamed;

import com.jallebex.richtigtanken.R;

/**
 * Styleable attribute arrays of the app's own views.
 */
public final class ResourceStyleables
{
	public static final class Attrs
	{
		/** activeFont, font, iconSize, iconTint: indices 0 to 3. */
		public static final int[] RTTextView = R.styleable.RTTextView;
	}
}
