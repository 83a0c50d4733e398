// Stand-in for support-v4's TextViewCompat: relative compound drawables, bounds set by the caller.
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public final class TextViewDrawables
{
	private TextViewDrawables()
	{
	}

	public static void setCompoundDrawablesRelative( TextView textView, Drawable start, Drawable top, Drawable end, Drawable bottom )
	{
		textView.setCompoundDrawablesRelative( start, top, end, bottom );
	}
}
