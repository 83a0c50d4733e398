/*
 * Hosts a two-page ViewPager, with location search on page 0 and route planning on page 1, under a
 * toolbar whose first two menu items select those pages and whose icons are tinted to show which
 * page is active. The pager adapter creates the page fragments and hands an optional destination
 * from the intent to the route page. A destination, or the boolean "route" extra on a fresh start,
 * opens the route page first. Back, the toolbar's navigation button and the window action all
 * close the activity without a transition animation, and the window action also posts a
 * WindowSearchEvent on the application bus.
 */
package com.jallebex.richtigtanken.search;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;

import java.util.Locale;

import unnamed.ActionBarHost;
import unnamed.FragmentPagerBase;
import unnamed.MenuIconTinter;
import unnamed.RouteFragment;
import unnamed.StringResources;
import unnamed.WindowSearchEvent;

/**
 * Activity with two pages: searching a location and planning a route. The route page is
 * shown first when a destination or the "route" extra is passed.
 */
public class LocationRouteActivity extends ActionBarHost {
    private ViewPager pager;
    /**
     * Toolbar items at index 0 and 1 of the inflated search menu; their icons are replaced on
     * every page change.
     */
    private MenuItem routeItem;
    private MenuItem nearestItem;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_route);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.search);
        routeItem = toolbar.getMenu().getItem(0);
        // Each icon is mutated so later tinting affects only this item.
        routeItem.setIcon(routeItem.getIcon().mutate());
        nearestItem = toolbar.getMenu().getItem(1);
        nearestItem.setIcon(nearestItem.getIcon().mutate());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_location:
                        pager.setCurrentItem(0);
                        break;
                    case R.id.action_route:
                        pager.setCurrentItem(1);
                        break;
                    case R.id.action_window:
                        // Closes the activity first, then posts the event on the application bus.
                        onBackPressed();
                        Application.post(new WindowSearchEvent());
                        break;
                }
                // After the switch, the pager ends on page 0 for the location action and on page 1
                // for any other item, including the window action.
                pager.setCurrentItem(item.getItemId() == R.id.action_location ? 0 : 1);
                return true;
            }
        });

        // Null when the intent carries no destination.
        LatLng destination = getIntent().getParcelableExtra("destination");
        SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getFragmentManager(), destination);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On page 0 the route icon gets the toolbarIcons colour and the nearest icon the
                // inactive colour; on page 1 the colours swap. Each call builds fresh tinted
                // drawables.
                switch (position) {
                    case 0:
                        routeItem.setIcon(MenuIconTinter.tintedDrawable(LocationRouteActivity.this, R.drawable.ic_drawer_route, R.color.toolbarIcons));
                        nearestItem.setIcon(MenuIconTinter.tintedDrawable(LocationRouteActivity.this, R.drawable.ic_drawer_nearest, R.color.toolbarIconsInactive));
                        break;
                    case 1:
                        routeItem.setIcon(MenuIconTinter.tintedDrawable(LocationRouteActivity.this, R.drawable.ic_drawer_route, R.color.toolbarIconsInactive));
                        nearestItem.setIcon(MenuIconTinter.tintedDrawable(LocationRouteActivity.this, R.drawable.ic_drawer_nearest, R.color.toolbarIcons));
                        break;
                }
            }
        });

        // && binds tighter than ||, so this reads destination != null || (savedInstanceState ==
        // null && route extra). A destination always opens page 1, while the route extra counts
        // only on a fresh start. Example: a recreated activity with route=true and no destination
        // skips both branches and leaves the page as it is.
        if (destination != null || savedInstanceState == null && getIntent().getBooleanExtra("route", false)) {
            // Moving off page 0 fires onPageSelected, which tints the icons.
            pager.setCurrentItem(1);
        } else if (savedInstanceState == null) {
            // Staying on the default page 0 is not a change, so no onPageSelected call tints the
            // icons; they get page 0's colours here.
            routeItem.setIcon(MenuIconTinter.tintedDrawable(this, R.drawable.ic_drawer_route, R.color.toolbarIcons));
            nearestItem.setIcon(MenuIconTinter.tintedDrawable(this, R.drawable.ic_drawer_nearest, R.color.toolbarIconsInactive));
        }
    }

    /**
     * Returning false shows no options menu; the toolbar carries its own menu, inflated in
     * onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing to do here.
        return false;
    }

    /**
     * Pager adapter for the location and route pages.
     */
    public class SearchPagerAdapter extends FragmentPagerBase {
        /**
         * May be null; it is applied to the route page only when set.
         */
        private final LatLng destination;

        public SearchPagerAdapter(FragmentManager fm, LatLng destination) {
            super(fm);
            this.destination = destination;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LocationFragment();
                case 1:
                    RouteFragment fragment = new RouteFragment();
                    if (destination != null) {
                        fragment.setCurrentPosition(destination);
                    }
                    return fragment;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        @Override
        public int getCount() {
            // Must match the pages handled in getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale so that language-specific case rules
            // apply; positions other than 0 and 1 get null.
            Locale locale = Locale.getDefault();
            switch (position) {
                case 0:
                    return StringResources.getString(R.string.search_mode_location).toUpperCase(locale);
                case 1:
                    return StringResources.getString(R.string.search_mode_route).toUpperCase(locale);
            }
            return null;
        }
    }
}
