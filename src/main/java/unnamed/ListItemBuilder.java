package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fluent binder for one row or marker view: each setter looks its child up by id and fills it,
 * build() returns the bound view.
 */
public class ListItemBuilder
{
	/**
	 * Root searched by every setter; with the public constructor it is the container itself, so
	 * every id must lie inside it. A setter throws when no child has that id or the child has
	 * another type.
	 */
	private final View view;

	/**
	 * Wraps an existing row container, e.g. the station row inside R.id.container.
	 */
	public ListItemBuilder( ViewGroup container )
	{
		this.view = container;
	}

	private ListItemBuilder( View view )
	{
		this.view = view;
	}

	/**
	 * Rebinds convertView when there is one, otherwise inflates the layout without attaching it
	 * (parent may be null).
	 */
	public static ListItemBuilder create( Context context, View convertView, ViewGroup parent, int layout )
	{
		if (convertView != null)
			return new ListItemBuilder( convertView );
		// Passing parent with attachToRoot false gives the row its layout params without adding
		// it; the list attaches it.
		return new ListItemBuilder( LayoutInflater.from( context ).inflate( layout, parent, false ) );
	}

	/**
	 * Shows or hides an indicator, e.g. the favorite star or the closing-soon clock.
	 */
	public ListItemBuilder set( int id, boolean visible )
	{
		// GONE rather than INVISIBLE, so a hidden indicator takes no space in the row.
		view.findViewById( id ).setVisibility( visible ? View.VISIBLE : View.GONE );
		return this;
	}

	/**
	 * Hands the raw price to a PriceDisplay, which formats it itself.
	 */
	public ListItemBuilder set( int id, double price )
	{
		((PriceDisplay) view.findViewById( id )).setPrice( price );
		return this;
	}

	public ListItemBuilder setText( int id, String text )
	{
		((TextView) view.findViewById( id )).setText( text );
		return this;
	}

	public ListItemBuilder setImage( int id, int resId )
	{
		((ImageView) view.findViewById( id )).setImageResource( resId );
		return this;
	}

	public View build()
	{
		return view;
	}
}
