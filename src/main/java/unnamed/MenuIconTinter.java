package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Tints menu and toolbar icons with a colour resource, and sets backgrounds and text
 * appearances on views.
 */
public final class MenuIconTinter
{
	private MenuIconTinter()
	{
	}

	/** A mutated copy of the drawable, tinted with the colour. */
	public static Drawable tintedDrawable( Context context, int drawableRes, int colorRes )
	{
		// mutate() so the tint does not spread to other users of this resource, which share the
		// drawable's state.
		final Drawable drawable = context.getDrawable( drawableRes ).mutate();
		drawable.setTint( ContextColors.getColor( context, colorRes ) );
		return drawable;
	}

	/** Tints the item's current icon and sets it back; a missing item or icon is skipped. */
	public static void tint( Context context, MenuItem item, int colorRes )
	{
		if ( item == null || item.getIcon() == null )
			return;

		// Mutated before tinting for the same reason, so other places showing this icon keep their
		// colour.
		final Drawable icon = item.getIcon().mutate();
		icon.setTint( ContextColors.getColor( context, colorRes ) );
		item.setIcon( icon );
	}

	public static void setBackground( View view, Drawable background )
	{
		view.setBackground( background );
	}

	public static void setTextAppearance( TextView textView, int styleRes )
	{
		textView.setTextAppearance( styleRes );
	}
}
