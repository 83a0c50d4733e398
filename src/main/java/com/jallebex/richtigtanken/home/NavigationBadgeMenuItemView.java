/*
 * Renders one navigation drawer menu entry, driven by a MenuItemImpl, as a title with a leading
 * icon and an optional badge. initialize copies the item's visibility, checked, enabled, title and
 * icon into the view. Checked status is not stored here but read back from itemData in
 * onCreateDrawableState, so every change goes through refreshDrawableState. The background
 * highlight is a state list keyed on the checked state. Icons are copied, sized and tinted with
 * the current tint list, which setIconTintList reapplies to the bound item's icon.
 */
package com.jallebex.richtigtanken.home;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallebex.richtigtanken.R;

import unnamed.MenuBuilder;
import unnamed.MenuIconTinter;
import unnamed.MenuItemImpl;
import unnamed.MenuItemView;

/**
 * Drawer menu item, modelled on the design support library's navigation items, with an
 * optional badge next to the title.
 */
public class NavigationBadgeMenuItemView extends RelativeLayout implements MenuItemView, MenuBuilder.ItemInvoker {
    /**
     * Single-entry state set, used both as the key for the highlight colour and as the extra state
     * merged into the drawable state.
     */
    private static final int[] checkedState = {android.R.attr.state_checked};
    /**
     * Side length in pixels for both icon bounds, read once from resources.
     */
    private final int iconSize;
    private ColorStateList iconTintList;
    /**
     * Item bound by initialize; null until then, which onCreateDrawableState and setIconTintList
     * check for.
     */
    private MenuItemImpl itemData;
    private TextView titleView;
    private TextView badgeView;

    public NavigationBadgeMenuItemView(Context context) {
        this(context, null);
    }

    public NavigationBadgeMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBadgeMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = context.getResources();
        iconSize = resources.getDimensionPixelSize(R.dimen.design_navigation_icon_size);
    }

    /**
     * Returns a drawable that shows the theme's highlight colour when checked and is transparent
     * otherwise, or null when the theme does not resolve colorControlHighlight. The checked entry
     * is added first because a StateListDrawable uses the first state set that matches, and the
     * empty set matches every state.
     */
    private StateListDrawable createHighlightDrawable() {
        final TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(R.attr.colorControlHighlight, value, true)) {
            final StateListDrawable drawable = new StateListDrawable();
            drawable.addState(checkedState, new ColorDrawable(value.data));
            drawable.addState(EMPTY_STATE_SET, new ColorDrawable(Color.TRANSPARENT));
            return drawable;
        }

        return null;
    }

    @Override
    public MenuItemImpl getItemData() {
        return itemData;
    }

    @Override
    public void initialize(MenuItemImpl item, int menuType) {
        itemData = item;
        setVisibility(item.isVisible() ? VISIBLE : GONE);

        // A background already set, for example from the layout, is kept; only a missing one gets
        // the highlight.
        if (getBackground() == null) {
            MenuIconTinter.setBackground(this, createHighlightDrawable());
        }

        // These calls only refresh the drawable state, and the checked look comes from itemData,
        // so the assignment above must come before them.
        setCheckable(item.isCheckable());
        setChecked(item.isChecked());
        setEnabled(item.isEnabled());
        setTitle(item.getTitle());
        setIcon(item.getIcon());
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so the checked state can be merged into the array without
        // growing it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (itemData != null && itemData.isCheckable() && itemData.isChecked()) {
            mergeDrawableStates(drawableState, checkedState);
        }

        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before setTitle, setIcon, setBadge and the text setters, which all use these
        // views.
        badgeView = (TextView) findViewById(R.id.drawer_item_badge);
        titleView = (TextView) findViewById(R.id.navigation_menu_item_view);
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    public void setBadge(String badgeText) {
        // Null or empty text hides the badge as GONE, so it takes no room; any other text shows
        // it.
        badgeView.setVisibility(TextUtils.isEmpty(badgeText) ? GONE : VISIBLE);
        badgeView.setText(badgeText);
    }

    public void setCheckable(boolean checkable) {
        refreshDrawableState();
    }

    public void setChecked(boolean checked) {
        refreshDrawableState();
    }

    public void setIcon(Drawable icon) {
        if (icon != null) {
            // The icon is rebuilt from its constant state and mutated so that bounds and tint
            // apply to this copy only, not to the drawable the menu item shares.
            Drawable.ConstantState state = icon.getConstantState();
            icon = state.newDrawable().mutate();
            // Bounds are set explicitly because setCompoundDrawablesRelative draws with the
            // drawable's existing bounds.
            icon.setBounds(0, 0, iconSize, iconSize);
            icon.setTintList(iconTintList);
        }

        // A null icon clears the start drawable.
        titleView.setCompoundDrawablesRelative(icon, null, null, null);
    }

    @Override
    public void setIconTintList(ColorStateList tintList) {
        // Stored for later setIcon calls; an already bound item is redrawn at once with the new
        // tint.
        iconTintList = tintList;
        if (itemData != null) {
            setIcon(itemData.getIcon());
        }
    }

    @Override
    public void setTextAppearance(int textAppearance) {
        MenuIconTinter.setTextAppearance(titleView, textAppearance);
    }

    @Override
    public void setTextColor(ColorStateList textColor) {
        titleView.setTextColor(textColor);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
