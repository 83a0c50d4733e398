package unnamed;

import android.content.res.ColorStateList;

/**
 * A row of the navigation drawer that shows one menu item; NavigationView initialises it with
 * its item and again whenever the menu's items change.
 */
public interface MenuItemView
{
	MenuItemImpl getItemData();

	/**
	 * Called again on the same view when the menu changes, so an implementation takes all its
	 * state from the item each time.
	 */
	void initialize( MenuItemImpl item, int menuType );

	boolean prefersCondensedTitle();

	void setIconTintList( ColorStateList tintList );

	void setTextAppearance( int textAppearance );

	void setTextColor( ColorStateList textColor );
}
