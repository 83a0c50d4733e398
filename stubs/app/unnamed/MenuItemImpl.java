// Stand-in for appcompat's internal MenuItemImpl: a plain data holder for one item of a
// MenuBuilder. Changes of title, icon or state notify the owning menu.
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

public class MenuItemImpl implements MenuItem
{
	private final MenuBuilder menu;
	private final int groupId;
	private final int itemId;
	private final int order;
	private CharSequence title;
	private CharSequence titleCondensed;
	private Drawable icon;
	private Intent intent;
	private char numericShortcut;
	private char alphabeticShortcut;
	private boolean checkable;
	private boolean checked;
	private boolean visible = true;
	private boolean enabled = true;
	private View actionView;

	MenuItemImpl( MenuBuilder menu, int groupId, int itemId, int order, CharSequence title )
	{
		this.menu = menu;
		this.groupId = groupId;
		this.itemId = itemId;
		this.order = order;
		this.title = title;
	}

	private MenuItem changed()
	{
		menu.onItemsChanged();
		return this;
	}

	@Override
	public int getItemId()
	{
		return itemId;
	}

	@Override
	public int getGroupId()
	{
		return groupId;
	}

	@Override
	public int getOrder()
	{
		return order;
	}

	@Override
	public MenuItem setTitle( CharSequence title )
	{
		this.title = title;
		return changed();
	}

	@Override
	public MenuItem setTitle( int titleRes )
	{
		return setTitle( menu.getContext().getString( titleRes ) );
	}

	@Override
	public CharSequence getTitle()
	{
		return title;
	}

	@Override
	public MenuItem setTitleCondensed( CharSequence title )
	{
		titleCondensed = title;
		return changed();
	}

	@Override
	public CharSequence getTitleCondensed()
	{
		return titleCondensed != null ? titleCondensed : title;
	}

	@Override
	public MenuItem setIcon( Drawable icon )
	{
		this.icon = icon;
		return changed();
	}

	/** Resource 0 means no icon. */
	@Override
	public MenuItem setIcon( int iconRes )
	{
		return setIcon( iconRes != 0 ? menu.getContext().getDrawable( iconRes ) : null );
	}

	@Override
	public Drawable getIcon()
	{
		return icon;
	}

	@Override
	public MenuItem setIntent( Intent intent )
	{
		this.intent = intent;
		return this;
	}

	@Override
	public Intent getIntent()
	{
		return intent;
	}

	@Override
	public MenuItem setShortcut( char numericChar, char alphaChar )
	{
		numericShortcut = numericChar;
		alphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public MenuItem setNumericShortcut( char numericChar )
	{
		numericShortcut = numericChar;
		return this;
	}

	@Override
	public char getNumericShortcut()
	{
		return numericShortcut;
	}

	@Override
	public MenuItem setAlphabeticShortcut( char alphaChar )
	{
		alphabeticShortcut = alphaChar;
		return this;
	}

	@Override
	public char getAlphabeticShortcut()
	{
		return alphabeticShortcut;
	}

	@Override
	public MenuItem setCheckable( boolean checkable )
	{
		this.checkable = checkable;
		return changed();
	}

	@Override
	public boolean isCheckable()
	{
		return checkable;
	}

	@Override
	public MenuItem setChecked( boolean checked )
	{
		// Only this item's flag changes, unlike appcompat's MenuItemImpl, where checking an
		// exclusive item unchecks the others in its group.
		this.checked = checked;
		return changed();
	}

	@Override
	public boolean isChecked()
	{
		return checked;
	}

	@Override
	public MenuItem setVisible( boolean visible )
	{
		this.visible = visible;
		return changed();
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public MenuItem setEnabled( boolean enabled )
	{
		this.enabled = enabled;
		return changed();
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public boolean hasSubMenu()
	{
		return false;
	}

	@Override
	public SubMenu getSubMenu()
	{
		return null;
	}

	@Override
	public MenuItem setOnMenuItemClickListener( OnMenuItemClickListener listener )
	{
		// The listener is dropped, so it is never called, unlike appcompat's MenuItemImpl, which
		// keeps it and calls it on a click.
		return this;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo()
	{
		return null;
	}

	@Override
	public void setShowAsAction( int actionEnum )
	{
	}

	@Override
	public MenuItem setShowAsActionFlags( int actionEnum )
	{
		return this;
	}

	@Override
	public MenuItem setActionView( View view )
	{
		actionView = view;
		return this;
	}

	/** Inflates the layout with the menu's context, keeping its root layout parameters. */
	@Override
	public MenuItem setActionView( int layoutRes )
	{
		final LinearLayout parent = new LinearLayout( menu.getContext() );
		return setActionView( LayoutInflater.from( menu.getContext() ).inflate( layoutRes, parent, false ) );
	}

	@Override
	public View getActionView()
	{
		return actionView;
	}

	@Override
	public MenuItem setActionProvider( ActionProvider actionProvider )
	{
		// The provider is dropped and getActionProvider gives null, unlike appcompat's
		// MenuItemImpl, which keeps it.
		return this;
	}

	@Override
	public ActionProvider getActionProvider()
	{
		return null;
	}

	@Override
	public boolean expandActionView()
	{
		// Action views never expand here and no expand listener is kept, unlike appcompat's
		// MenuItemImpl, which can expand an item that has an action view.
		return false;
	}

	@Override
	public boolean collapseActionView()
	{
		return false;
	}

	@Override
	public boolean isActionViewExpanded()
	{
		return false;
	}

	@Override
	public MenuItem setOnActionExpandListener( OnActionExpandListener listener )
	{
		return this;
	}
}
