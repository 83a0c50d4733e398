/*
 * Drives a main screen's side drawer and its three-page pager, keeping the drawer's checked item,
 * item visibility and badges in step with the shown page and with station, favorites, fuel type,
 * vendor and search-source state. setUp must run first: it looks up the views and menu items,
 * wires the drawer toggle and pager, applies the configured start screen and then any start
 * intent. register and unregister attach and detach the event bus subscription and the two adapter
 * observers, and register rebuilds the badges. Drawer taps end in navigateToItem, which switches
 * page, posts a search event, opens a selector dialog or starts settings.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.google.common.eventbus.Subscribe;
import com.jallebex.richtigtanken.Application;
import com.jallebex.richtigtanken.R;
import com.jallebex.richtigtanken.home.NavigationBadgeMenuItemView;
import com.jallebex.richtigtanken.settings.SettingsActivity;

import jallebex.support.design.widget.NavigationView;

public class MainNavigationController implements
        ViewPager.OnPageChangeListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Bound to the looper of the thread that builds the controller; used only to delay navigation
     * after a drawer tap.
     */
    private final Handler handler = new Handler();
    private final FuelTypeSelector fuelTypeSelector;
    private final VendorSelector vendorSelector;
    private final RouteServiceManager routeServiceManager;
    private final StationService stationService;
    private final FavoritesService favoritesService;
    private final AppLifecycleTracker lifecycleTracker;
    private final StationDetailsFragment.SuperscriptFormatter superscriptFormatter;
    private final Activity activity;

    /**
     * Attached to the station adapter only between register and unregister; each change rebuilds
     * the list badge and then the search-type check and badges.
     */
    private final DataSetObserver listObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateListBadge();
            updateCheckedItem();
        }
    };

    /**
     * Attached to the favorites adapter only between register and unregister; each change rebuilds
     * the favorites badge and then the search-type check and badges.
     */
    private final DataSetObserver favoritesObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFavoritesBadge();
            updateCheckedItem();
        }
    };

    /**
     * These view and menu fields stay null until setUp runs, so every method that reads them needs
     * setUp first.
     */
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private MenuItem mapItem;
    private MenuItem listItem;
    private MenuItem favoritesItem;
    private MenuItem nearestItem;
    private MenuItem windowItem;
    private MenuItem routeItem;
    private MenuItem fuelTypeItem;
    private MenuItem vendorItem;

    /**
     * Only fetches the shared services from Application; views are looked up later in setUp.
     */
    public MainNavigationController(Activity activity) {
        this.fuelTypeSelector = Application.getInstance(FuelTypeSelector.class);
        this.vendorSelector = Application.getInstance(VendorSelector.class);
        this.routeServiceManager = Application.getInstance(RouteServiceManager.class);
        this.stationService = Application.getInstance(StationService.class);
        this.favoritesService = Application.getInstance(FavoritesService.class);
        this.lifecycleTracker = Application.getInstance(AppLifecycleTracker.class);
        this.superscriptFormatter = new StationDetailsFragment.SuperscriptFormatter();
        this.activity = activity;
    }

    // region Navigation

    private void navigateToItem(int id) {
        // Page indices 0, 1 and 2 match the order in which MainPagerAdapter builds map, list and
        // favorites. Nearest and route only post events and leave the page as it is, while window
        // first moves to the map page. Ids not listed here do nothing.
        switch (id) {
            case R.id.navigation_item_map:
                viewPager.setCurrentItem(0);
                break;
            case R.id.navigation_item_list:
                viewPager.setCurrentItem(1);
                break;
            case R.id.navigation_item_favorites:
                viewPager.setCurrentItem(2);
                break;
            case R.id.navigation_item_nearest:
                Application.post(new NearestSearchEvent());
                break;
            case R.id.navigation_item_window:
                viewPager.setCurrentItem(0);
                Application.post(new WindowSearchEvent());
                break;
            case R.id.navigation_item_route:
                Application.post(new RouteSearchEvent());
                break;
            case R.id.navigation_item_fuel_type:
                fuelTypeSelector.showDialog(activity);
                break;
            case R.id.navigation_item_vendor:
                vendorSelector.showVendorDialog(activity);
                break;
            case R.id.navigation_item_settings:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
        }
    }

    private void handleStartIntent(Intent intent) {
        // Only the START_TYPE values PRICE_ALERT and WIDGET_CLICK act; a missing extra or any
        // other value leaves the intent unchanged. The extra is removed after handling, so a later
        // pass over the same intent does nothing.
        final String type = intent.getStringExtra("START_TYPE");

        if (type != null) {
            switch (type) {
                case "PRICE_ALERT":
                case "WIDGET_CLICK":
                    Application.register(this);

                    navigateToItem(R.id.navigation_item_favorites);

                    Application.post(new FavoritesRefreshRequest());

                    intent.removeExtra("START_TYPE");
                    break;
            }
        }
    }

    // endregion

    // region UI

    private void updateFuelTypeBadge() {
        // Each badged item's action view is cast to NavigationBadgeMenuItemView, so the menu must
        // supply that view for it or the cast throws.
        final NavigationBadgeMenuItemView itemView = (NavigationBadgeMenuItemView) fuelTypeItem.getActionView();

        itemView.setBadge(fuelTypeSelector.getFuelType());
    }

    private void updateVendorBadge() {
        final NavigationBadgeMenuItemView itemView = (NavigationBadgeMenuItemView) vendorItem.getActionView();

        itemView.setBadge(vendorSelector.getVendor());
    }

    private void updateListBadge() {
        // The badge reads, for example, "12 ab 1.39 €/l" with the lowest price, or just "12" when
        // the price is NaN. It is empty when there are no stations.
        final double minPrice = stationService.getMinPrice();
        final int length = stationService.getStations().length;
        final String badge = length > 0
                ? (length + (!Double.isNaN(minPrice) ? " ab " + superscriptFormatter.getFormattedValue((float) minPrice) + " €/l" : ""))
                : "";

        final NavigationBadgeMenuItemView itemView = (NavigationBadgeMenuItemView) listItem.getActionView();

        itemView.setBadge(badge);
    }

    private void updateFavoritesBadge() {
        // Uses the list badge's format with favorites data. For example, 3 favorites with a finite
        // minimum give "3 ab ", the formatted price and " €/l"; a NaN minimum gives just "3", and
        // no favorites give an empty badge.
        final double minPrice = favoritesService.getMinPrice();
        final int length = favoritesService.getStations().length;
        final String badge = length > 0
                ? (length + (!Double.isNaN(minPrice) ? " ab " + superscriptFormatter.getFormattedValue((float) minPrice) + " €/l" : ""))
                : "";

        final NavigationBadgeMenuItemView itemView = (NavigationBadgeMenuItemView) favoritesItem.getActionView();

        itemView.setBadge(badge);
    }

    private void updateCheckedItem() {
        // Checks the drawer item for the current search-source type and puts the source's distance
        // text on that item alone, clearing the other two, so at most one search item shows a
        // distance. A type value outside the three cases leaves the check and the badges
        // unchanged.
        SearchSource service = routeServiceManager.getRouteService();

        switch (service.getType()) {
            case NEAREST:
                navigationView.setCheckedItem(nearestItem.getItemId());

                ((NavigationBadgeMenuItemView) nearestItem.getActionView()).setBadge(service.getDistanceText());
                ((NavigationBadgeMenuItemView) windowItem.getActionView()).setBadge(null);
                ((NavigationBadgeMenuItemView) routeItem.getActionView()).setBadge(null);
                break;
            case WINDOW:
                navigationView.setCheckedItem(windowItem.getItemId());

                ((NavigationBadgeMenuItemView) nearestItem.getActionView()).setBadge(null);
                ((NavigationBadgeMenuItemView) windowItem.getActionView()).setBadge(service.getDistanceText());
                ((NavigationBadgeMenuItemView) routeItem.getActionView()).setBadge(null);
                break;
            case ROUTE:
                navigationView.setCheckedItem(routeItem.getItemId());

                ((NavigationBadgeMenuItemView) nearestItem.getActionView()).setBadge(null);
                ((NavigationBadgeMenuItemView) windowItem.getActionView()).setBadge(null);
                ((NavigationBadgeMenuItemView) routeItem.getActionView()).setBadge(service.getDistanceText());
                break;
        }
    }

    // endregion

    public void setUp() {
        // API 21 only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            // setStatusBarColor only takes effect when translucent status is off and the window
            // draws system bar backgrounds, so both flags are set before the color.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int color = ContextColors.getColor(activity, android.R.color.transparent);
            window.setStatusBarColor(color);
        }

        // Navigation
        navigationView = (NavigationView) activity.findViewById(R.id.navigation);

        // The items are kept so that later badge, check and visibility updates need no lookup;
        // findItem gives null for an id the menu lacks, and the update methods would then fail.
        final Menu menu = navigationView.getMenu();
        mapItem = menu.findItem(R.id.navigation_item_map);
        listItem = menu.findItem(R.id.navigation_item_list);
        favoritesItem = menu.findItem(R.id.navigation_item_favorites);
        nearestItem = menu.findItem(R.id.navigation_item_nearest);
        windowItem = menu.findItem(R.id.navigation_item_window);
        routeItem = menu.findItem(R.id.navigation_item_route);
        fuelTypeItem = menu.findItem(R.id.navigation_item_fuel_type);
        vendorItem = menu.findItem(R.id.navigation_item_vendor);

        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                (Toolbar) activity.findViewById(R.id.toolbar),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        // Syncing right after the listener is attached aligns the toolbar indicator with the
        // drawer's current open or closed state.
        drawerToggle.syncState();

        // Pager
        viewPager = (ViewPager) activity.findViewById(R.id.pager);
        viewPager.setAdapter(new MainPagerAdapter(activity.getFragmentManager()));
        viewPager.setOnPageChangeListener(this);
        // With three pages and a limit of 2, the other two pages stay attached from any position,
        // so switching pages never rebuilds a page.
        viewPager.setOffscreenPageLimit(2);

        // Defaults
        switch (AppSettings.getStartScreen()) {
            case "0":
                navigateToItem(R.id.navigation_item_map);
                onPageSelected(0);
                break;
            case "1":
                navigateToItem(R.id.navigation_item_list);
                break;
            case "2":
                navigateToItem(R.id.navigation_item_favorites);
                break;
        }

        // Runs after the start screen default, so a price alert or widget start overrides the
        // configured screen.
        handleStartIntent(activity.getIntent());
    }

    /**
     * Gives an intent delivered to the running activity the same favorites handling as the start
     * intent; needs setUp first.
     */
    public void onNewIntent(Intent intent) {
        handleStartIntent(intent);
    }

    public void onConfigurationChanged(Configuration config) {
        // The drawer toggle must see configuration changes to keep its indicator in step.
        drawerToggle.onConfigurationChanged(config);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // The drawer starts closing at once and navigation follows 250 ms later on the handler, so
        // the page switch, dialog or activity start happens after the close has begun.
        drawerLayout.closeDrawer(GravityCompat.START);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToItem(item.getItemId());
            }
        }, 250);

        return true;
    }

    /**
     * Badges are rebuilt on every call because adapter changes and bus events were not observed
     * while unregistered. The tracker gets the pager's current index, so it matches the shown page
     * before any swipe.
     */
    public void register() {
        Application.register(this);

        lifecycleTracker.setScreen(viewPager.getCurrentItem());
        stationService.getAdapter().registerDataSetObserver(listObserver);
        favoritesService.getAdapter().registerDataSetObserver(favoritesObserver);

        updateFuelTypeBadge();
        updateVendorBadge();
        updateListBadge();
        updateFavoritesBadge();
        updateCheckedItem();
    }

    /**
     * After this no bus event or adapter change updates the drawer, and the tracker reports no
     * screen until register runs again.
     */
    public void unregister() {
        Application.unregister(this);

        lifecycleTracker.setScreen(AppLifecycleTracker.Screen.NONE);
        stationService.getAdapter().unregisterDataSetObserver(listObserver);
        favoritesService.getAdapter().unregisterDataSetObserver(favoritesObserver);
    }

    /**
     * The return value tells the caller whether the drawer was open and has consumed the action;
     * false means nothing changed.
     */
    public boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    // region Events

    @Subscribe
    public void on(final FuelTypeChangedEvent event) {
        // The event bus calls this only while the controller is registered; the event's content is
        // not read, and the badge is rebuilt from the selector's current fuel type.
        updateFuelTypeBadge();
    }

    @Subscribe
    public void on(final VendorChangedEvent event) {
        // Like the fuel type handler, the badge comes from the selector's current vendor rather
        // than from the event.
        updateVendorBadge();
    }

    @Subscribe
    public void on(final RouteServiceChangedEvent event) {
        // A changed search source moves the check and the distance badge to the matching search
        // item.
        updateCheckedItem();
    }

    // endregion

    // region OnPageChangeListener

    @Override
    public void onPageSelected(int position) {
        // For example, swiping from list to favorites passes 2: the favorites item is checked and
        // the nearest, window, route and vendor items are hidden. Positions 0 and 1 show them
        // again.
        lifecycleTracker.setScreen(position);

        boolean isFavorites = false;

        switch (position) {
            case 0:
                navigationView.setCheckedItem(mapItem.getItemId());
                break;
            case 1:
                navigationView.setCheckedItem(listItem.getItemId());
                break;
            case 2:
                navigationView.setCheckedItem(favoritesItem.getItemId());
                isFavorites = true;
                break;
        }

        nearestItem.setVisible(!isFavorites);
        windowItem.setVisible(!isFavorites);
        routeItem.setVisible(!isFavorites);
        vendorItem.setVisible(!isFavorites);
    }

    // endregion

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Scroll offsets and scroll states are not needed; only finished selections in onPageSelected
     * affect the drawer.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Builds a new fragment for each position the base pager asks for; getCount limits positions
     * to 0 through 2, and any other position throws ArrayIndexOutOfBoundsException.
     */
    public class MainPagerAdapter extends FragmentPagerBase {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new BaseMapScreen();
                case 1:
                    return new StationListFragment();
                case 2:
                    return new FavoritesFragment();
            }

            throw new ArrayIndexOutOfBoundsException();
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
