package jallebex.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jallebex.richtigtanken.R;

import unnamed.MenuBuilder;
import unnamed.MenuItemImpl;
import unnamed.MenuItemView;

/**
 * The navigation drawer: shows the menu named by its {@code menu} attribute as a scrolling list
 * of rows, one per item. Each row is the item's action view (its actionLayout, else a
 * navigation_badge_item), so callers reach a row through {@link MenuItem#getActionView()}. A
 * click on a row goes to the listener; when the listener takes it, a checkable item becomes the
 * checked one. Any change of an item (visibility, check, title, icon) re-initialises the rows.
 */
public class NavigationView extends FrameLayout
{
	public interface OnNavigationItemSelectedListener
	{
		/** @return true to show the item as the selected (checked) one */
		boolean onNavigationItemSelected( MenuItem item );
	}

	private final MenuBuilder menu;
	private final LinearLayout rows;
	private OnNavigationItemSelectedListener listener;

	public NavigationView( Context context )
	{
		this( context, null );
	}

	public NavigationView( Context context, AttributeSet attrs )
	{
		this( context, attrs, 0 );
	}

	public NavigationView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );

		// Without a background of its own the drawer takes the theme's, so the content beneath
		// does not show through.
		if ( getBackground() == null )
		{
			final TypedArray background = context.obtainStyledAttributes( new int[] { android.R.attr.colorBackground } );
			// Falls back to white when the theme defines no colorBackground.
			setBackgroundColor( background.getColor( 0, 0xFFFFFFFF ) );
			background.recycle();
		}

		final ScrollView scrollView = new ScrollView( context );
		rows = new LinearLayout( context );
		rows.setOrientation( LinearLayout.VERTICAL );
		scrollView.addView( rows, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
		addView( scrollView, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );

		menu = new MenuBuilder( context );
		final TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.NavigationView, defStyleAttr, 0 );
		final int menuRes = a.getResourceId( R.styleable.NavigationView_menu, 0 );
		a.recycle();
		// Resource id 0 means no menu attribute, and the drawer starts empty.
		if ( menuRes != 0 )
			new MenuInflater( context ).inflate( menuRes, menu );

		// Rows are built once for the inflated items. After that, every menu change rebuilds them
		// through the listener.
		updateRows();
		menu.setItemsChangedListener( this::updateRows );
	}

	public Menu getMenu()
	{
		return menu;
	}

	public void setNavigationItemSelectedListener( OnNavigationItemSelectedListener listener )
	{
		this.listener = listener;
	}

	/** Checks the item with this id and unchecks every other item; a non-checkable item is ignored. */
	public void setCheckedItem( int id )
	{
		final MenuItem checked = menu.findItem( id );
		if ( checked == null || !checked.isCheckable() )
			return;

		// Only top-level items are walked, so checked items inside submenus are not cleared.
		for ( int i = 0; i < menu.size(); i++ )
		{
			final MenuItem item = menu.getItem( i );
			if ( item != checked && item.isChecked() )
				item.setChecked( false );
		}
		checked.setChecked( true );
	}

	private void onRowClicked( MenuItem item )
	{
		// A listener that returns false leaves every check state as it was.
		if ( listener != null && listener.onNavigationItemSelected( item ) )
			setCheckedItem( item.getItemId() );
	}

	/** Adds a row for each item that has none yet and brings every row up to date. */
	private void updateRows()
	{
		for ( int i = 0; i < menu.size(); i++ )
		{
			final MenuItemImpl item = (MenuItemImpl) menu.getItem( i );
			View row = item.getActionView();
			// Any other action view, or none, is replaced, so every row is a MenuItemView.
			if ( !( row instanceof MenuItemView ) )
			{
				row = LayoutInflater.from( getContext() ).inflate( R.layout.navigation_badge_item, rows, false );
				item.setActionView( row );
			}
			// A row without a parent is new, so its click listener is attached only once.
			if ( row.getParent() == null )
			{
				// The row goes in at the item's index, clamped to the current row count. For
				// example, item 5 with 3 rows goes in at position 3.
				rows.addView( row, Math.min( i, rows.getChildCount() ) );
				row.setOnClickListener( v -> onRowClicked( item ) );
			}
			( (MenuItemView) row ).initialize( item, 0 );
		}
	}
}
