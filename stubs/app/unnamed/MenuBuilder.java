// Stand-in for appcompat's internal MenuBuilder: the Menu that MenuInflater fills for the
// navigation drawer. Items keep their insertion order; item changes call the items-changed hook.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder implements Menu
{
	/** Marks a view that invokes menu items; the drawer's rows are clicked by their owner. */
	public interface ItemInvoker
	{
	}

	private final Context context;
	private final List<MenuItemImpl> items = new ArrayList<>();
	private Runnable itemsChangedListener;

	public MenuBuilder( Context context )
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	/** The hook runs whenever an item's title, icon or state changes. */
	public void setItemsChangedListener( Runnable listener )
	{
		itemsChangedListener = listener;
	}

	void onItemsChanged()
	{
		if ( itemsChangedListener != null )
			itemsChangedListener.run();
	}

	@Override
	public MenuItem add( CharSequence title )
	{
		return add( NONE, NONE, NONE, title );
	}

	@Override
	public MenuItem add( int titleRes )
	{
		return add( NONE, NONE, NONE, context.getString( titleRes ) );
	}

	@Override
	public MenuItem add( int groupId, int itemId, int order, CharSequence title )
	{
		final MenuItemImpl item = new MenuItemImpl( this, groupId, itemId, order, title );
		// Each item is appended at the end, so the order argument never changes its position,
		// unlike appcompat's MenuBuilder, which inserts each item by its order value.
		items.add( item );
		onItemsChanged();
		return item;
	}

	@Override
	public MenuItem add( int groupId, int itemId, int order, int titleRes )
	{
		return add( groupId, itemId, order, context.getString( titleRes ) );
	}

	@Override
	public SubMenu addSubMenu( CharSequence title )
	{
		throw new UnsupportedOperationException( "The drawer menu uses groups, not sub-menus" );
	}

	@Override
	public SubMenu addSubMenu( int titleRes )
	{
		return addSubMenu( NONE, NONE, NONE, titleRes );
	}

	@Override
	public SubMenu addSubMenu( int groupId, int itemId, int order, CharSequence title )
	{
		return addSubMenu( title );
	}

	@Override
	public SubMenu addSubMenu( int groupId, int itemId, int order, int titleRes )
	{
		return addSubMenu( context.getString( titleRes ) );
	}

	@Override
	public int addIntentOptions( int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems )
	{
		return 0;
	}

	@Override
	public void removeItem( int id )
	{
		items.remove( findItem( id ) );
		onItemsChanged();
	}

	@Override
	public void removeGroup( int groupId )
	{
		items.removeIf( item -> item.getGroupId() == groupId );
		onItemsChanged();
	}

	@Override
	public void clear()
	{
		items.clear();
		onItemsChanged();
	}

	@Override
	public void setGroupCheckable( int group, boolean checkable, boolean exclusive )
	{
		// The exclusive argument is ignored, unlike appcompat's MenuBuilder, which also marks the
		// group's items as exclusively checkable.
		for ( MenuItemImpl item : items )
			if ( item.getGroupId() == group )
				item.setCheckable( checkable );
	}

	@Override
	public void setGroupVisible( int group, boolean visible )
	{
		for ( MenuItemImpl item : items )
			if ( item.getGroupId() == group )
				item.setVisible( visible );
	}

	@Override
	public void setGroupEnabled( int group, boolean enabled )
	{
		for ( MenuItemImpl item : items )
			if ( item.getGroupId() == group )
				item.setEnabled( enabled );
	}

	@Override
	public boolean hasVisibleItems()
	{
		for ( MenuItemImpl item : items )
			if ( item.isVisible() )
				return true;
		return false;
	}

	@Override
	public MenuItem findItem( int id )
	{
		for ( MenuItemImpl item : items )
			if ( item.getItemId() == id )
				return item;
		return null;
	}

	@Override
	public int size()
	{
		return items.size();
	}

	@Override
	public MenuItem getItem( int index )
	{
		return items.get( index );
	}

	@Override
	public void close()
	{
	}

	@Override
	public boolean performShortcut( int keyCode, KeyEvent event, int flags )
	{
		return false;
	}

	@Override
	public boolean isShortcutKey( int keyCode, KeyEvent event )
	{
		return false;
	}

	@Override
	public boolean performIdentifierAction( int id, int flags )
	{
		// Nothing is invoked and false is returned, unlike appcompat's MenuBuilder, which finds
		// the item and performs its action.
		return false;
	}

	@Override
	public void setQwertyMode( boolean isQwerty )
	{
	}
}
